/*
 * Web page screen that loads a MyWebView and keeps a static list of live instances in the order
 * they were opened, so pages can be found by page id and the pages above one can be closed. Each
 * instance is added to the list at the end of onCreate and removed in onDestroy, so the list holds
 * pages that have been created but not yet destroyed.
 */
package cn.drasatia.jiaxiaotong.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.view.MyWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a MyWebView; BaseActivity turns results from other activities into calls back into the page.
 */
public class WebviewActivity extends BaseActivity implements Loading {

	/** 打开中的页面，按打开顺序 */
	private static final List<WebviewActivity> openPages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.webview_main_view);
		this.initBaseView();

		webView = (MyWebView) this.findViewById(R.id.webview);
		webView.initBrowser(this, url, html);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		this.nav_left_ll.setVisibility(View.VISIBLE);
		openPages.add(this);
	}

	/**
	 * 点击左边返回按钮
	 */
	@Override
	public void onNavLeftBtnClick(View view) {
		this.onBackPressed();
	}

	/**
	 * 点击右边按钮，执行 invokeJS
	 */
	@Override
	public void onNavRightBtnClick(View view) {
		webView.loadUrl(invokeJS);
	}

	@Override
	protected void onDestroy() {
		openPages.remove(this);
		super.onDestroy();
	}

	/**
	 * 最近打开的pageid页面，没有时返回null
	 */
	public static WebviewActivity findPage(String pageId) {
		// Walks from the end of the list so the most recently opened match wins; a null pageId
		// throws NullPointerException.
		for (int i = openPages.size() - 1; i >= 0; i--) {
			if (pageId.equals(openPages.get(i).pageid)) {
				return openPages.get(i);
			}
		}
		return null;
	}

	/**
	 * 关闭pageid页面之上打开的页面
	 */
	public static void backToPage(String pageId) {
		WebviewActivity page = findPage(pageId);
		if (page != null) {
			// Iterates over a copy so that later removals in onDestroy cannot disturb the loop;
			// with A, B and C open and target A, both B and C are finished.
			for (WebviewActivity above : new ArrayList<>(openPages.subList(openPages.indexOf(page) + 1, openPages.size()))) {
				above.finish();
			}
		}
	}

	/**
	 * 关闭所有打开的页面
	 */
	public static void closeAllPages() {
		for (WebviewActivity page : new ArrayList<>(openPages)) {
			page.finish();
		}
	}
}
