/*
 * Robolectric tests of the launch path, where TestSupport starts the app and MainActivity and the
 * checks then walk the three tabs and the IM connection. setUp resets shared state before each
 * test, so a saved API root or a static instance cannot leak from one test into the next. The
 * second test plants an API root in the LOGIN_INFO preferences before start, showing that onCreate
 * prefers the saved value over the default.
 */
package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.drasatia.jiaxiaotong.action.HomeIndexViewAction;
import cn.drasatia.jiaxiaotong.action.HomeMessageViewAction;
import cn.drasatia.jiaxiaotong.action.HomeMyViewAction;
import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: MyApplication then MainActivity with its three tabs (job 1). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startOpensMainScreenWithThreeTabs() throws Exception {
        MainActivity activity = TestSupport.start();
        assertSame(activity, MainActivity.instance);
        View home = activity.getCurrentViewAction().getView();
        assertTrue(activity.getCurrentViewAction() instanceof HomeIndexViewAction);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals("首页", ((TextView) home.findViewById(R.id.nav_center_tv)).getText().toString());
        // The home browser loads the API root itself, which is the default here because setUp left
        // no saved value.
        assertEquals(AppConfig.defaultApiUrl, TestSupport.loadedUrl(home));

        activity.onTabClick(activity.findViewById(R.id.tab_message));
        assertTrue(activity.getCurrentViewAction() instanceof HomeMessageViewAction);
        // Switching tabs hides the previous view instead of removing it, so the same home view
        // object is now GONE.
        assertEquals(View.GONE, home.getVisibility());
        activity.onTabClick(activity.findViewById(R.id.tab_my));
        View my = activity.getCurrentViewAction().getView();
        assertTrue(activity.getCurrentViewAction() instanceof HomeMyViewAction);
        assertEquals("我的", ((TextView) my.findViewById(R.id.nav_center_tv)).getText().toString());
        assertEquals(AppConfig.SettingUrl, TestSupport.loadedUrl(my));

        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        // The expected toast joins a fixed prefix with the token passed to rongIMConnect.
        assertTrue(ShadowToast.showedToast("成功连接到消息服务:" + AppConfig.rongYunToken));
    }

    @Test
    public void apiRootIsSeededFromTheSavedSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before start reads it.
        context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).edit()
                .putString(PreferencesService.KEY_SERVICE_IP, "http://127.0.0.1:8080/api/").commit();
        MainActivity activity = TestSupport.start();
        assertEquals("http://127.0.0.1:8080/api/", URLConfig.DEFUALT_SERVICE_IP);
        assertEquals("http://127.0.0.1:8080/api/", TestSupport.loadedUrl(activity.getCurrentViewAction().getView()));
    }
}
