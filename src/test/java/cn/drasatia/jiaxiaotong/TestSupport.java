package cn.drasatia.jiaxiaotong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests and the start: each test begins with a new app as the host makes it. */
final class TestSupport {

    /** Clears what the app keeps in statics, which outlive one Robolectric application. */
    static void reset() throws Exception {
        Field it = PreferencesService.class.getDeclaredField("it");
        it.setAccessible(true);
        it.set(null, null);
        MainActivity.instance = null;
        URLConfig.DEFUALT_SERVICE_IP = AppConfig.defaultApiUrl;
        AppConfig.user_id = "0";
    }

    /** Opens MainActivity as the launcher does, once the IM client is ready, and lets it settle. */
    static MainActivity start() throws Exception {
        waitUntilImReady();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        settle();
        return activity;
    }

    /** The IM client takes messages once MyApplication's init thread has registered its listener. */
    static void waitUntilImReady() throws InterruptedException {
        Message probe = new Message("probe", "0", new MessageContent() {
        }, 0);
        for (int i = 0; i < 200 && !RongIMClient.push(probe); i++) {
            Thread.sleep(10);
        }
    }

    /** Lets background threads finish and runs what they posted to the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for work that crosses a loopback server. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    static WebView webView(View root) {
        return (WebView) root.findViewById(R.id.webview);
    }

    static String loadedUrl(View root) {
        return shadowOf(webView(root)).getLastLoadedUrl();
    }
}
