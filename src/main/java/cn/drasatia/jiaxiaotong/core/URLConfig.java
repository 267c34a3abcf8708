/*
 * Holds the startup-set API root and a data cache folder that is resolved when the class loads.
 */
package cn.drasatia.jiaxiaotong.core;

import hdz.android.BaseApplication;

public class URLConfig {
    /** 当前接口根地址，启动时由保存的设置或默认地址填入 */
    public static String DEFUALT_SERVICE_IP = AppConfig.defaultApiUrl;
    /** 接口数据缓存目录 */
    public static final String DATA_CACHE_PATH = BaseApplication.getContext().getCacheDir() + "/data/";
}
