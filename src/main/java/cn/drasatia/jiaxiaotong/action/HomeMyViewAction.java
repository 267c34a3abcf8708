/*
 * Builds a home tab page around a MyWebView and turns the nav bar's left and right buttons into
 * refresh and exit controls. initBrowser inflates the web view layout, loads the url and shows
 * both buttons. It must run before either button handler, because it sets theUrl and webview. The
 * left button shows the loading bar and reloads the stored url. The right button needs two taps
 * before NativeSevice quits the login.
 */
package cn.drasatia.jiaxiaotong.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.IViewAction;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.core.NativeSevice;
import cn.drasatia.jiaxiaotong.view.MyWebView;

import hdz.android.util.ToastUtil;

public class HomeMyViewAction extends BaseViewAction implements View.OnClickListener,IViewAction {
    private MyWebView webview;
    /**
     * Counts right-button taps with no time limit. The first tap gives 1 and shows the toast. The
     * second gives 2, which quits and resets the count to 0.
     */
    int exitCount = 0;

    public HomeMyViewAction(Context context, Activity activity, Loading loading){
        super(context,activity,loading);
    }

    private void setButtonOnClickListener(View fragmentView, int resId) {
        View myButton = fragmentView.findViewById(resId);
        if(myButton != null) {
            myButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void initBrowser(Activity activity, String url, String title){
        theUrl = url;
        rootView = View.inflate(context, R.layout.webview_main_view,null);
        initBaseView(activity,rootView);
        webview = (MyWebView) rootView.findViewById(R.id.webview);
        // The stored theUrl is what the refresh button reloads later, so the two stay in step.
        webview.initBrowser(activity,url,null);
        setTitleText(title);
        setButtonOnClickListener(rootView,R.id.btn_search);

        //刷新按钮
        Drawable leftDw = context.getDrawable(R.drawable.refresh_default);
        nav_left_ll.setBackground(leftDw);
        //退出按钮
        Drawable rightdw = context.getDrawable(R.drawable.exit_default);
        nav_right_ll.setBackground(rightdw);
        //显示左右按钮
        setViewVisible(nav_left_ll,true);
        setViewVisible(nav_right_ll,true);
    }

    @Override
    public void onNavLeftBtnClick(View view) {
        loading.showLoadingProgressBar();
        webview.loadUrl(theUrl);
    }

    @Override
    public void onNavRightBtnClick(View view) {
        exitCount ++;
        if(exitCount<2){
            ToastUtil.showText(theActivity,"再按一次退出");
            return;
        }
        NativeSevice nativeSevice = new NativeSevice(theActivity,null);
        nativeSevice.quitLogin(null);
        exitCount = 0;
    }
}
