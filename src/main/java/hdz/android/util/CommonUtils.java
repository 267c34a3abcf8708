/*
 * Reads this package's version name and code from the package manager as text, giving an empty
 * string when the lookup fails.
 */
package hdz.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 版本信息，以文本返回，供请求头使用
 */
public final class CommonUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
