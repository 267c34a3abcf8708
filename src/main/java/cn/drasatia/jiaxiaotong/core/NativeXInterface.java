/*
 * Exposes a small native API to JavaScript in web views: it reads and changes the service root,
 * shows a toast, and reports app, device and build details as JSON or text. One shared instance is
 * created lazily and reused.
 */
package cn.drasatia.jiaxiaotong.core;

import android.os.Build;
import android.webkit.JavascriptInterface;

import cn.drasatia.jiaxiaotong.MyApplication;
import cn.drasatia.jiaxiaotong.activity.MainActivity;

import com.alibaba.fastjson.JSON;

import hdz.android.util.SystemUtil;
import hdz.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeXInterface {

    static NativeXInterface it;

    public static NativeXInterface instance()
    {
        if(it == null)it = new NativeXInterface();
        return it;
    }

    @JavascriptInterface
    public String getApiUrl() {
        // Returns the stored service root as text, read from the preference map, not from
        // URLConfig.
        return PreferencesService.instance(MyApplication.instance()).get(
                PreferencesService.KEY_SERVICE_IP).toString();
    }

    @JavascriptInterface
    public void setApiUrl(String url) {
        url = url.trim();
        if (!url.endsWith("/"))
            url = url + "/";
        PreferencesService pre = PreferencesService.instance(MyApplication
                .instance());
        pre.put(PreferencesService.KEY_SERVICE_IP, url);
        pre.saveAll();
        URLConfig.DEFUALT_SERVICE_IP = url;
    }


    @JavascriptInterface
    public void alert(String text) {
        // Toasts through the main activity instance, whichever page called.
        ToastUtil.showText(MainActivity.instance, text);
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Builds a JSON array of {key, appSignature} objects in this order. Each key is a Chinese
        // label, and each value is read from SystemUtil or Build.
        List<InfoBean> infoBeans = new ArrayList<InfoBean>();
        infoBeans.add(new InfoBean("app的名称", SystemUtil.AppName()));
        infoBeans.add(new InfoBean("app的版本名", SystemUtil.VersionName()));
        infoBeans.add(new InfoBean("系统国家", SystemUtil.Country()));
        infoBeans.add(new InfoBean("系统语言", SystemUtil.Language()));
        infoBeans.add(new InfoBean("屏幕的高", SystemUtil.Height() + ""));
        infoBeans.add(new InfoBean("屏幕的宽", SystemUtil.Width() + ""));
        infoBeans.add(new InfoBean("系统版本名", android.os.Build.VERSION.RELEASE));
        infoBeans.add(new InfoBean("系统版本号", android.os.Build.VERSION.SDK_INT + ""));
        infoBeans.add(new InfoBean("系统型号", android.os.Build.MODEL));
        infoBeans.add(new InfoBean("系统定制商", android.os.Build.BRAND));
        infoBeans.add(new InfoBean("系统的主板", android.os.Build.BOARD));
        infoBeans.add(new InfoBean("手机制造商", android.os.Build.PRODUCT));
        infoBeans.add(new InfoBean("系统USER", android.os.Build.USER));
        infoBeans.add(new InfoBean("系统HOST", android.os.Build.HOST));
        infoBeans.add(new InfoBean("系统硬件执照商", android.os.Build.MANUFACTURER));
        infoBeans.add(new InfoBean("builder类型", android.os.Build.TYPE));
        return JSON.toJSONString(infoBeans);
    }

    private void newInfoBean(String key, String appSignature) {


    }

    @JavascriptInterface
    public String getDeriveFingerprint() {
        // Returns the device's build fingerprint string.
        return android.os.Build.FINGERPRINT;

    }
}
