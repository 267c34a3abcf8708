/*
 * Static Android helpers for an Activity or Context: getting the root layout view, playing the
 * notification sound, a short vibration, and reading a bundled asset file as UTF-8 text.
 */
package hdz.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import hdz.base.NetIO;

/**
 * activity的简单实用方法
 */
public final class ActivityUtil {

    /**
     * 获取activity的内容view
     */
    public static View getContentView(Activity activity) {
        ViewGroup view = activity.findViewById(android.R.id.content);
        // The content frame's first child is the layout passed to setContentView; before that call
        // the frame has no children and this returns null.
        return view.getChildAt(0);
    }

    /**
     * 播放一段响铃提示
     */
    public static void playRingTone(Context context) {
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }

    /**
     * 播放一段震动
     */
    public static void playVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 800 ms, then vibrates for 1000 ms; repeat index -1 plays it once.
        vibrator.vibrate(new long[]{800, 1000}, -1);
    }

    /**
     * 获取asset中文件的内容
     */
    public static String getAssetFileContent(Activity activity, String filePath) {
        String text;
        AssetManager assetManager = activity.getAssets();
        try {
            text = new String(NetIO.readBytesFromStream(assetManager.open(filePath), 0), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    public static void setNavigationBarStatusBarTranslucent(Activity activity) {
    }

}
