/*
 * Shows one web page in a MyWebView, with the left nav button reloading the first URL and the
 * right one opening a local about page. initBrowser must run before getView or any nav click,
 * because it creates rootView, webview and theActivity. It inflates the layout, lets the base
 * class find the title and nav views, then sets their icons and makes them visible.
 */
package cn.drasatia.jiaxiaotong.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.core.IViewAction;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.view.MyWebView;

public class HomeIndexViewAction extends BaseViewAction implements IViewAction,View.OnClickListener{
	
	private MyWebView webview;
	public HomeIndexViewAction(Context context,Activity activity, Loading loading) {
		super(context, activity,loading);
	
	}
    
    /**
     * A private copy of the base class's helper, which this class cannot call because it is
     * private there.
     */
    private void setButtonOnClickListener(View rootView,int id){
    	View view = rootView.findViewById(id);
    	if(view != null){
    		view.setOnClickListener(this);
    	}
    }

	public void initBrowser(Activity activity,String url,String title) {
		this.theUrl = url;
		rootView = View.inflate(context, R.layout.webview_main_view, null);
        // Must come after the inflate and before the nav buttons are used below, since it sets
        // nav_left_ll, nav_right_ll and theActivity.
        initBaseView(activity,rootView);
		webview = (MyWebView)rootView.findViewById(R.id.webview);
		webview.initBrowser(activity, url, null);
		setTitleText(title);
		setButtonOnClickListener(rootView,R.id.btn_search);
		Drawable leftImg = context.getDrawable(R.drawable.refresh_default);
		// Throws NullPointerException if the layout has no nav_left_btn, because initBaseView does
		// not check for it.
		nav_left_ll.setBackground(leftImg);
		Drawable rightImg = context.getDrawable(R.drawable.info_default);
		nav_right_ll.setBackground(rightImg);
		setViewVisible(nav_left_ll, true);
		setViewVisible(nav_right_ll, true);
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onNavLeftBtnClick(View v) {
		loading.showLoadingProgressBar();
		// Reloads the URL given to initBrowser, not the page currently shown.
		webview.loadUrl(theUrl);
	}

	@Override
	public void onNavRightBtnClick(View v) {
		// Uses theActivity, which initBaseView set, so this fails if initBrowser has not run.
		Intent it = new Intent(theActivity, WebviewActivity.class);
		it.putExtra("url", "file:///android_asset/about_index.html");
		it.putExtra("title", "系统信息");
		// Passed as the int 1, so the receiving activity must read it as an int extra.
		it.putExtra("disableLongClickable", 1);
		theActivity.startActivity(it);
	}
}
