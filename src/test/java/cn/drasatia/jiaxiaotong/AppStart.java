package cn.drasatia.jiaxiaotong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity activity = TestSupport.start();
        View tab = activity.getCurrentViewAction().getView();
        System.out.println("tab: " + activity.getCurrentViewAction().getClass().getSimpleName());
        System.out.println("title: " + ((TextView) tab.findViewById(R.id.nav_center_tv)).getText());
        System.out.println("url loaded: " + TestSupport.loadedUrl(tab));
        System.out.println("unread: " + ((TextView) activity.findViewById(R.id.tab_message_num)).getText());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
