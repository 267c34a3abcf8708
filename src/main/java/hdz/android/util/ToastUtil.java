/*
 * Shows short toasts, either by moving onto an Activity's UI thread or by posting directly from
 * the caller's thread.
 */
package hdz.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {

    static Toast toast;
    static Handler mainHandler;


    public static void showText(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showText(Context activity, final String text) {
        // Unlike the Activity overload, this runs on the caller's thread, which must have a
        // Looper, such as the main thread.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

}
