package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startOpensMainScreen() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        TextView title = a.getCurrentViewAction().getView().findViewById(R.id.nav_center_tv);
        assertEquals("首页", title.getText().toString());
        assertEquals(a, MainActivity.instance);
    }
}
