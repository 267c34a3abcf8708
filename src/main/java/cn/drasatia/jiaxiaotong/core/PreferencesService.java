/*
 * Caches the "LOGIN_INFO" shared preferences in memory and writes them back on request. The single
 * instance loads every stored value into a DataMap when it is first created. get, put, remove and
 * clearLogin then work only on that map, and nothing reaches storage until saveAll rewrites the
 * file from it. Callers therefore change values and then call saveAll, as clearCache and
 * setApiRootURL do.
 */
package cn.drasatia.jiaxiaotong.core;

import android.content.Context;
import android.content.SharedPreferences;

import hdz.base.DataMap;

import java.util.Map;

public class PreferencesService {
    SharedPreferences xSharedPreferences = null;
    private DataMap xDataMap;
    public static final String KEY_SERVICE_IP = "DEFUALT_SERVICE_IP";
    public final static String KEY_TOKEN_NUM = "TOKEN_NUM";
    public final static String KEY_COOKIE = "COOKIE";
    public final static String KEY_QUICK_LOGIN = "QUICK_LOGIN";
    public final static String KEY_ETAG = "ETAG";


    static public final String school_id = "school_id";
    static public final String login_name = "login_name";
    static public final String pwd = "pwd";
    static public final String isGou = "isGou";

    static public final String login_type = "login_type";
    static public final String KEY_HOME_STYTLE = "HOME_STYTLE";

    static PreferencesService it;

    /**
     * The context is used only by the first call; later calls return the same instance whatever
     * they pass.
     */
    public static PreferencesService instance(Context context) {
        if (it == null)
            it = new PreferencesService(context, "LOGIN_INFO");
        return it;
    }

    private PreferencesService(Context context, String name) {
        xSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        xDataMap = new DataMap();
        xDataMap.putAll(xSharedPreferences.getAll());
    }

    public Object get(String key) {
        return xDataMap.get(key);
    }

    public String getString(String key, String defau) {
        return xDataMap.getString(key, defau);
    }

    public <T> T get(String key, Class<T> vt) {
        return xDataMap.getObject(key, vt);
    }

    public boolean contains(String key) {
        return xDataMap.containsKey(key);
    }

    @SuppressWarnings("rawtypes")
    public void saveAll() {
        if (xDataMap == null) return;
        SharedPreferences.Editor editor = xSharedPreferences.edit();
        // Rewrites the whole file, so keys removed from the map (clearLogin, remove) are removed too.
        editor.clear();
        for (Map.Entry<String, Object> entry : xDataMap.entrySet()) {

            if (entry.getValue() instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());

            if (entry.getValue() instanceof Float)
                editor.putFloat(entry.getKey(), (Float) entry.getValue());
            if (entry.getValue() instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            if (entry.getValue() instanceof Long)
                editor.putLong(entry.getKey(), (Long) entry.getValue());
            if (entry.getValue() instanceof String)
                editor.putString(entry.getKey(), (String) entry.getValue());
        }
        editor.commit();
    }

    public void put(String name, Object value) {
        xDataMap.put(name, value);
    }

    public void remove(String key) {
        xDataMap.remove(key);
    }

    /**
     * Drops the stored login name, password, cookie and token from memory only; call saveAll to
     * remove them from storage too.
     */
    public void clearLogin() {
        xDataMap.remove(login_name);
        xDataMap.remove(pwd);
        xDataMap.remove(KEY_COOKIE);
        xDataMap.remove(KEY_TOKEN_NUM);
    }
}
