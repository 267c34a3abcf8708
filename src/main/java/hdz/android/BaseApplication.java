/*
 * Exposes a static application context that stays null until mBaseApplication is assigned.
 */
package hdz.android;

import android.app.Application;
import android.content.Context;

/**
 * Application基类，保存全局上下文
 */
public class BaseApplication extends Application {

    public static BaseApplication mBaseApplication;

    public static Context getContext() {
        return mBaseApplication;
    }
}
