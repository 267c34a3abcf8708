/*
 * Holds app-wide constants and static state shared through static fields: message and request
 * codes, bundled asset page addresses, per-tab visibility flags and URLs, current user
 * identifiers, and an untyped key-value cache.
 */
package cn.drasatia.jiaxiaotong.core;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    /**
     * These values and the 2000-range values below serve as message or request codes, so a new
     * code must not reuse an existing number.
     */
    public static final int GET_DATA_SUCCESS = 1024;
    public static final int NETWORK_ERROR = 1025;
    public static final int SERVER_ERROR = 1026;
    public static final int SAVE_IMAGE_OK = 1027;

    public static boolean isTest;
    public static final String defaultApiUrl = "http://mobile.school-app.example:8600/JXT3/";

    public static final String SettingUrl = "file:///android_asset/setting_index.html";
    public static final String errorUrl = "file:///android_asset/web_exception.html";
    public static final String about_index = "file:///android_asset/about_index.html";
    public static final String message_detail = "file:///android_asset/message_detail.html";

    /**
     * The *_ok values are sent to a handler as Message.what. The *_start values are request codes
     * for startActivityForResult, and popImageSelect_start also forms the cache key "c_2101".
     */
    public static final int saveImageToAlbums_ok = 2000;
    public static final int setApiRootURL_ok = 2001;
    public static final int popImageSelect_start = 2101;
    public static final int popImageSelect_ok = 2102;
    public static final int scanCode_start = 2201;
    public static final int scanCode_ok = 2202;
    public static final int REQUEST_CODE = 3849;
    public static final int RESPONSE_CODE = 0x1961;//6497

    public static boolean home_show;
    public static boolean contact_show;
    public static boolean msg_show;
    public static boolean find_show;
    public static boolean my_show;
    public static String home_url;
    public static String contact_url;
    public static String msg_url;
    public static String find_url;
    public static String my_url;

    public static String user_id = "0";
    public static String student_id = "0";
    public static String rongYunToken = "0";


    private static Map<String, Object> cacheData = new HashMap<>();

    /**
     * The cast is unchecked: T is inferred at the call site, so a stored value of another type
     * fails with ClassCastException only where the caller uses it. A missing key gives null.
     */
    public static <T> T getCacheData(String key) {
        return (T) cacheData.get(key);
    }

    public static void setCacheData(String key, Object data) {
        cacheData.put(key, data);
    }

}
