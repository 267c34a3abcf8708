package cn.drasatia.jiaxiaotong;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: a device's WebView ignores a null cookie value (no login yet), Robolectric's cookie
 * store throws on it. Registered in robolectric.properties.
 */
@Implements(CookieManager.class)
public class DeviceCookieManagerShadow {
    private static final CookieManager manager = new RoboCookieManager() {
        @Override
        public void setCookie(String url, String value) {
            if (value != null) {
                super.setCookie(url, value);
            }
        }
    };

    @Implementation
    protected static CookieManager getInstance() {
        return manager;
    }
}
