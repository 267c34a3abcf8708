/*
 * Label and value pair; getAppInfo serializes a list of these to JSON.
 */
package cn.drasatia.jiaxiaotong.core;

public class InfoBean {
    public String key; //名称
    public String appSignature;  //签名

    public InfoBean(String key, String appSignature) {
        this.key = key;
        this.appSignature = appSignature;
    }

}
