/*
 * Static readers for the app label, version name, default locale country and language, and screen
 * size in pixels. Each call resolves its value again from the global BaseApplication context.
 */
package hdz.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import hdz.android.BaseApplication;

import java.util.Locale;

/**
 * 应用和系统的基本信息
 */
public final class SystemUtil {

    public static String AppName() {
        Context context = BaseApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String VersionName() {
        // Delegates to CommonUtils, so a failed lookup gives an empty string here too.
        return CommonUtils.getVersionName(BaseApplication.getContext());
    }

    public static String Country() {
        return Locale.getDefault().getCountry();
    }

    public static String Language() {
        return Locale.getDefault().getLanguage();
    }

    public static int Height() {
        return metrics().heightPixels;
    }

    public static int Width() {
        return metrics().widthPixels;
    }

    /**
     * Shared by Height and Width and read fresh on every call, with nothing cached.
     */
    private static DisplayMetrics metrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }
}
