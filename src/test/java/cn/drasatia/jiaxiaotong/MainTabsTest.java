/*
 * Robolectric tests of the nav buttons on the home and my tabs, the about page and the settings
 * bridge. Each test starts from a reset app and a fresh MainActivity, then switches tabs through
 * onTabClick, the same path a real tab click takes. Pages opened by nav buttons are read from the
 * next started intent. The about page is built explicitly to check its title, URL and long-press
 * handling. The settings test restarts the app to show that the saved API root persists.
 */
package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.NativeXInterface;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home and my tabs, the about page and the settings page (jobs 2 to 4). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.start();
    }

    /**
     * Passes the tab's own view, which onTabClick matches by identity, and returns the tab view
     * that is now visible.
     */
    private View tab(int tabId) {
        activity.onTabClick(activity.findViewById(tabId));
        return activity.getCurrentViewAction().getView();
    }

    @Test
    public void homeLeftNavReloadsTheHomeUrlWithTheLoadingBar() {
        View home = tab(R.id.tab_home);
        // Loading another URL first means the left button must really reload the home root.
        TestSupport.webView(home).loadUrl("http://127.0.0.1:1/elsewhere");
        home.findViewById(R.id.nav_left_btn).performClick();
        assertEquals(AppConfig.defaultApiUrl, TestSupport.loadedUrl(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_progress_bar).getVisibility());
    }

    @Test
    public void homeRightNavOpensTheAboutPageWithoutLongPress() {
        tab(R.id.tab_home).findViewById(R.id.nav_right_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConfig.about_index, intent.getStringExtra("url"));

        WebviewActivity about = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("系统信息", about.nav_center_tv.getText().toString());
        WebView webView = about.findViewById(R.id.webview);
        assertEquals(AppConfig.about_index, shadowOf(webView).getLastLoadedUrl());
        // The long-click listener returns true, consuming the press.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));

        // getAppInfo returns a JSON array of key and appSignature pairs; entry 0 holds the app
        // name and entry 1 the version name.
        JSONArray info = JSON.parseArray(NativeXInterface.instance().getAppInfo());
        assertEquals("app的名称", info.getJSONObject(0).getString("key"));
        assertEquals("E家校", info.getJSONObject(0).getString("appSignature"));
        assertEquals(BuildConfig.VERSION_NAME, info.getJSONObject(1).getString("appSignature"));
    }

    @Test
    public void myTabExitNeedsTwoPressesThenQuits() throws Exception {
        // A saved login name lets the test show that the quit path removes it from the stored
        // preferences.
        PreferencesService pre = PreferencesService.instance(activity);
        pre.put(PreferencesService.login_name, "parent");
        pre.saveAll();
        View my = tab(R.id.tab_my);
        my.findViewById(R.id.nav_left_btn).performClick();
        assertEquals(AppConfig.SettingUrl, TestSupport.loadedUrl(my));

        // The first press only warns, and the activity keeps running.
        my.findViewById(R.id.nav_right_btn).performClick();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press runs the quit path: the activity finishes, instance is cleared, IM
        // disconnects and the login is removed.
        my.findViewById(R.id.nav_right_btn).performClick();
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.instance);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE)
                .contains(PreferencesService.login_name));
    }

    @Test
    public void settingsPageSavesANormalisedApiRootThatOutlivesARestart() throws Exception {
        NativeXInterface nativeX = NativeXInterface.instance();
        assertEquals(AppConfig.defaultApiUrl, nativeX.getApiUrl());
        // The padded input comes back trimmed with a trailing slash added.
        nativeX.setApiUrl(" http://127.0.0.1:9/x ");
        assertEquals("http://127.0.0.1:9/x/", nativeX.getApiUrl());
        // The setter also updates the live API root, not only the stored one.
        assertEquals("http://127.0.0.1:9/x/", URLConfig.DEFUALT_SERVICE_IP);

        // reset drops in-memory state, so the restarted activity must read the root back from
        // storage.
        TestSupport.reset();
        MainActivity restarted = TestSupport.start();
        View home = restarted.getCurrentViewAction().getView();
        assertEquals("http://127.0.0.1:9/x/", TestSupport.loadedUrl(home));
        WebView webView = TestSupport.webView(home);
        // A native pushNewPage link with a relative url is resolved against the saved root before
        // WebviewActivity is opened.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "native://pushNewPage?url=page.html&title=T");
        assertEquals("http://127.0.0.1:9/x/page.html",
                shadowOf(restarted).getNextStartedActivity().getStringExtra("url"));
    }
}
