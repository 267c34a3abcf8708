/*
 * Receives the HttpRequest, or null, once an HttpUtils request finishes.
 */
package cn.drasatia.jiaxiaotong.http;

import hdz.base.HttpRequest;

public interface HttpCallback {
    void invoke(HttpRequest httpRequest);
}
