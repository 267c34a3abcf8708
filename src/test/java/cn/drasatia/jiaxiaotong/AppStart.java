package cn.drasatia.jiaxiaotong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.activity.MainActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (Robolectric is the Android host): creates MyApplication, opens
 * MainActivity as a device's launcher would, prints what the screen shows and writes
 * target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A device gives the IM init thread time before the user opens the screen.
        waitUntilImReady();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        settle();
        View tab = activity.getCurrentViewAction().getView();
        System.out.println("tab: " + activity.getCurrentViewAction().getClass().getSimpleName());
        System.out.println("title: " + ((TextView) tab.findViewById(R.id.nav_center_tv)).getText());
        System.out.println("url loaded: " + shadowOf((WebView) tab.findViewById(R.id.webview)).getLastLoadedUrl());
        System.out.println("unread: " + ((TextView) activity.findViewById(R.id.tab_message_num)).getText());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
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
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
