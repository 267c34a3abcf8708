/*
 * Builds the main screen from three tab handlers, stacks their views in one container and shows
 * one at a time: a home browser at the API root, a message list, and a "my" browser at the
 * settings URL. onCreate first resolves the API root from preferences, falling back to the
 * default, and this must happen before the home tab loads that root. showTab records the current
 * index, which routes nav-bar clicks, and points the inherited progress bar and web view fields at
 * the visible tab. The unread count is read through SqliteDbHelper and shown on the tab badge on
 * the UI thread, and quitLogin clears login data, disconnects IM and closes pages.
 */
package cn.drasatia.jiaxiaotong.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.MyApplication;
import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.action.HomeIndexViewAction;
import cn.drasatia.jiaxiaotong.action.HomeMessageViewAction;
import cn.drasatia.jiaxiaotong.action.HomeMyViewAction;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.IViewAction;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;
import cn.drasatia.jiaxiaotong.db.SqliteDbHelper;
import cn.drasatia.jiaxiaotong.view.MyWebView;

/**
 * 主页：首页、消息、我的三个标签，导航栏按钮交给当前标签处理
 */
public class MainActivity extends BaseActivity implements Loading {

    /**
     * Set in onCreate and cleared in quitLogin, so it is null before the screen exists and after
     * logout.
     */
    public static MainActivity instance;

    /**
     * Order is home, message, my, and it must match tabViews because showTab and onTabClick pair
     * the two arrays by position.
     */
    private IViewAction[] viewActions;
    private TextView[] tabViews;
    private TextView tabMessageNum;
    private int currentTab;
    private int unreadMessageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_activity);

        PreferencesService pre = PreferencesService.instance(this);
        // A saved root wins over AppConfig.defaultApiUrl, and the next line records whichever
        // value was chosen under the same key.
        URLConfig.DEFUALT_SERVICE_IP = pre.getString(PreferencesService.KEY_SERVICE_IP, AppConfig.defaultApiUrl);
        pre.put(PreferencesService.KEY_SERVICE_IP, URLConfig.DEFUALT_SERVICE_IP);

        HomeIndexViewAction homeIndex = new HomeIndexViewAction(this, this, this);
        homeIndex.initBrowser(this, URLConfig.DEFUALT_SERVICE_IP, "首页");
        HomeMessageViewAction homeMessage = new HomeMessageViewAction(this, this, this);
        homeMessage.initView(null);
        homeMessage.initData(this);
        HomeMyViewAction homeMy = new HomeMyViewAction(this, this, this);
        homeMy.initBrowser(this, AppConfig.SettingUrl, "我的");
        // Only the message tab gets its title here; the two browser tabs receive theirs through
        // initBrowser.
        homeMessage.setTitleText("消息");
        viewActions = new IViewAction[]{homeIndex, homeMessage, homeMy};

        ViewGroup content = (ViewGroup) findViewById(R.id.main_content);
        for (IViewAction action : viewActions) {
            // All three views stay in the container for the screen's life, and showTab only
            // toggles their visibility.
            content.addView(action.getView());
        }
        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_my)};
        tabMessageNum = (TextView) findViewById(R.id.tab_message_num);
        // Must follow the tabViews lookup, since showTab indexes that array.
        showTab(0);
        reCountUnreadMessageNum();

        MyApplication.instance().rongIMConnect(AppConfig.rongYunToken);
    }

    /**
     * 底部标签点击
     */
    public void onTabClick(View view) {
        // Matches by identity, so a view that is none of the three tab views leaves the current
        // tab unchanged.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == view) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        currentTab = index;
        for (int i = 0; i < viewActions.length; i++) {
            viewActions[i].getView().setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabViews[i].setSelected(i == index);
        }
        // Looked up inside the shown tab's view, so a tab without these ids leaves the inherited
        // fields null.
        loading_progress_bar = (ProgressBar) viewActions[index].getView().findViewById(R.id.loading_progress_bar);
        webView = (MyWebView) viewActions[index].getView().findViewById(R.id.webview);
    }

    public IViewAction getCurrentViewAction() {
        return viewActions[currentTab];
    }

    @Override
    public void onNavLeftBtnClick(View view) {
        getCurrentViewAction().onNavLeftBtnClick(view);
    }

    @Override
    public void onNavRightBtnClick(View view) {
        getCurrentViewAction().onNavRightBtnClick(view);
    }

    /**
     * 重新统计未读消息数并显示，可在任意线程调用
     */
    public void reCountUnreadMessageNum() {
        // The query runs on the caller's thread, and try-with-resources closes the helper; only
        // the badge update is posted to the UI thread.
        try (SqliteDbHelper helper = new SqliteDbHelper(this)) {
            unreadMessageNum = helper.getUnreadMessageCount();
        }
        refreshUnreadMessageNum();
    }

    /**
     * 在消息标签上显示未读数，可在任意线程调用
     */
    public void refreshUnreadMessageNum() {
        // The field is read when the posted code runs, so a later recount can replace the value
        // before it is shown.
        runOnUiThread(() -> {
            tabMessageNum.setText(String.valueOf(unreadMessageNum));
            // A count of 0 hides the badge; 3 shows "3".
            tabMessageNum.setVisibility(unreadMessageNum > 0 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * 退出登录：清除保存的登录信息，断开消息服务，关闭应用
     */
    public void quitLogin() {
        PreferencesService pre = PreferencesService.instance(this);
        pre.clearLogin();
        // Runs after clearLogin so that the removal reaches the stored preferences.
        pre.saveAll();
        MyApplication.instance().rongIMDisConnect();
        instance = null;
        WebviewActivity.closeAllPages();
        finish();
    }
}
