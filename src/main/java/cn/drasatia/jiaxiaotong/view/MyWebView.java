package cn.drasatia.jiaxiaotong.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.core.NativeSevice;
import cn.drasatia.jiaxiaotong.core.NativeXInterface;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import hdz.android.util.ToastUtil;
import hdz.base.DataMap;
import hdz.base.NetIO;

import java.io.InputStream;
import java.util.Map;

public class MyWebView extends WebView {
	/**
	 * Set only by initBrowser. The error page, the toasts and the JavaScript callbacks all use it,
	 * so they need initBrowser to have run.
	 */
	Activity theActivity;
	NativeSevice nativeSevice;
	/**
	 * The main page URL. Errors are shown only when they concern exactly this URL, so sub-resource
	 * failures are ignored.
	 */
	String theUrl=null;
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*-------通道事件接口-------*/

	Handler xHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AppConfig.setApiRootURL_ok:
					setApiRootURL_ok(msg);
					break;
				case AppConfig.saveImageToAlbums_ok:
					saveImageToAlbums_ok(msg);
					break;
			}
		}
	};

	private void saveImageToAlbums_ok(Message msg) {
		// msg.obj must be a Boolean here, since it is unboxed for the success or failure toast.
		Boolean ret=(Boolean)msg.obj;
		ToastUtil.showText(this.theActivity,ret?"保存成功！":"保存失败！");
	}

	/**
	 * 获取接口地址
	 */
	private void setApiRootURL_ok( Message msg) {
		Map<String, Object> map=( Map<String, Object>)msg.obj;
		System.out.println(map);
		ToastUtil.showText(this.theActivity,"setApiRootURL_ok");
		// Posted to the UI thread because loadUrl must run there.
		this.theActivity.runOnUiThread(()-> loadUrl("javascript:setApiRootURL_ok()"));
	}

	/**
	 * 选取头像成功回调
	 */
	public void popImageSelect_ok(DataMap dataMap) {
		ToastUtil.showText(this.theActivity,"setApiRootURL_ok");
		// Builds a javascript: URL that calls the page's popImageSelect_ok with img_url as a
		// single-quoted string, e.g. popImageSelect_ok('a.jpg').
		final String jsFunction="javascript:popImageSelect_ok('"+dataMap.getString("img_url")+"')";
		this.theActivity.runOnUiThread(()->loadUrl(jsFunction));
	}


	/*-------其它-------*/

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyWebView(Context context) {
		super(context);
	}
	
	/**
	 * 载入本地异常地址页面
	 * @param msg
	 * @param url
	 */
	private void loadErrorPage(String msg,String url) {
		// Reads the template as UTF-8 and fills its ${msg} and ${url} placeholders. Using the
		// asset path as the base URL lets relative links in the template resolve inside the
		// assets.
		AssetManager am=this.theActivity.getAssets();
		InputStream is;
		try {
			is = am.open("web_exception.html");
			byte b[]=NetIO.readBytesFromStream(is, 0);
			String s=new String(b,"UTF-8");
			s=s.replace("${msg}", msg);
			s=s.replace("${url}", url);
			loadDataWithBaseURL("file:///android_asset/web_exception.html", s, "text/html", "UTF-8", null);

		} catch (Exception e) {
			// Any failure, such as a missing asset, is only logged and the current page stays.
			e.printStackTrace();
		}
	}

	public void showLoadingProgressBar(){
		// Does nothing if initBrowser has not run or the activity does not implement Loading.
		if(this.theActivity!=null && this.theActivity instanceof Loading){
			((Loading)this.theActivity).showLoadingProgressBar();
		}
	}

	public void hiddenLoadingProgressBar(){
		if(this.theActivity!=null &&  this.theActivity instanceof Loading){
			((Loading)this.theActivity).hiddenLoadingProgressBar();
		}
	}

	/**
	 * 禁止长按弹出菜单
	 */
	public void disableLongClickable(){
		this.setLongClickable(true);
		// Returning true consumes the long press, so the WebView's default long-press handling
		// does not run.
		this.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	public void initBrowser(final Activity activity,final String theUrl,final String html){
		this.nativeSevice=new NativeSevice(activity,xHandler);

		this.theActivity=activity;
		this.theUrl=theUrl;
		/*set cookie */
		String cookie=PreferencesService.instance(activity).getString("COOKIE",null);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Existing cookies are removed, then the saved COOKIE preference is set for theUrl.
		cookieManager.removeAllCookies(null);
		cookieManager.setCookie(theUrl,cookie);

		//解决5.0以上无法显示http请求的图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebSettings webSettings = getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Exposes this view to page scripts under the name wst, alongside the nativeX interface
		// added below.
		this.addJavascriptInterface(this, "wst");
		
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page caching is off, while DOM storage and an 8 MB (1024*1024*8 bytes) app cache are
		// enabled.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(1024*1024*8);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        
		this.addJavascriptInterface(NativeXInterface.instance(),"nativeX");
        
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; returning true means the
				// URL was handled here.
				if (url == null) return true;
				boolean web = url.startsWith("http:") || url.startsWith("https:");
				// If the configured API root has no parseable host, apiHost is null and every
				// http(s) link goes to the external browser.
				String apiHost = Uri.parse(URLConfig.DEFUALT_SERVICE_IP).getHost();
				// Only the app's own pages (API root host, assets) load here with the bridges;
				// other sites open in the browser.
				if (url.startsWith("file:") || (web && apiHost != null && apiHost.equalsIgnoreCase(Uri.parse(url).getHost()))) {
					return false;
				}else if(web){
					theActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}else if(url.indexOf("native://")==0){
					try{
						// A failed native call is shown as a toast with the URL and the error
						// message instead of being thrown.
						nativeSevice.nativeInvoke(url);
					}catch(Exception e){
						ToastUtil.showText(MyWebView.this.theActivity,url+e.getMessage());
					}
					return true;
				}else if(url.indexOf("weixin://")==0){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					theActivity.startActivity(intent);
					return true;
				}else {
					String str=url;
					// Unknown schemes are only shown, not opened. A URL longer than 20 characters
					// is cut to its first 20 plus "...", so a 35-character URL shows as 23
					// characters.
					if(str.length()>20){
						str=str.substring(0,20)+"...";
					}
					ToastUtil.showText(MyWebView.this.theActivity, str);
					return true;
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the loading bar that initBrowser showed.
				MyWebView.this.hiddenLoadingProgressBar();
			}
			@Override 
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// failingUrl is compared exactly with theUrl, so a redirect target that differs
				// from it does not trigger the error page.
				if(failingUrl.equals(MyWebView.this.theUrl)==false){
					return;
				}
				loadErrorPage(description,failingUrl);
				MyWebView.this.hiddenLoadingProgressBar();
		    }

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				if(request.getUrl().toString().equals(MyWebView.this.theUrl)==false){
					return;
				}
				// HTTP errors on the main URL use the status code, e.g. 404, as the message.
				loadErrorPage("错误代码："+errorResponse.getStatusCode(),request.getUrl().toString());
				MyWebView.this.hiddenLoadingProgressBar();
			}
		});
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				System.out.println("onReceivedTitle:"+title);
				super.onReceivedTitle(view, title);
				// Title-based error detection runs only below API 23, where onReceivedHttpError is
				// not delivered.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
				if (title.contains("404") || title.contains("500")  || title.contains("Error")
						|| title.contains("找不到网页") || title.contains("网页无法打开")) {
					//即可进行错误页面处理
					view.loadUrl("file:///android_asset/web_exception.html");
				}
				}
			}
		});
		if(AppConfig.isTest){
			System.out.println("loadUrl:"+theUrl);
		}
		if(html==null){
			this.loadUrl(theUrl);
		}else{
			// The given HTML is rendered with theUrl as its base, so relative links resolve
			// against theUrl.
			this.loadDataWithBaseURL(theUrl, html, "text/html;charset=UTF-8", "UTF-8",null);
		}

		// Callers disable long-press handling by putting the extra disableLongClickable = 1 on the
		// activity's intent.
		if(this.theActivity.getIntent().getIntExtra("disableLongClickable",0)==1){
			this.disableLongClickable();
		}

		// Shown after loading starts; it is hidden on page finish or on a main-URL error.
		showLoadingProgressBar();
	}
	
	public void reloadUrl(String theUrl){
	}
}
