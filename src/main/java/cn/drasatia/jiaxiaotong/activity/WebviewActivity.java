package cn.drasatia.jiaxiaotong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.http.HttpCallback;
import cn.drasatia.jiaxiaotong.http.HttpUtils;
import cn.drasatia.jiaxiaotong.view.MyWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hdz.base.DataMap;
import hdz.base.MutilPost;
import hdz.base.NetIO;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Hosts a MyWebView and turns results from other activities into calls back into the page.
 */
public class WebviewActivity extends BaseActivity implements Loading {

	private MyWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.webview_main_view);
		this.initBaseView();

		webView = (MyWebView) this.findViewById(R.id.webview);
		webView.initBrowser(this, url, html);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		this.nav_left_ll.setVisibility(View.VISIBLE);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Non-OK results return here, before the parent's onActivityResult is called.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			// 从相册返回的数据
			// 得到图片的 Uri
			Uri uri = data.getData();

			try {
				Bitmap bitmap = BitmapFactory.decodeStream(this
						.getContentResolver().openInputStream(uri));
				System.out.println(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case 101:
			// 从相机返回的数据
			try {
				Uri fileUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "fileImg.jpg"));
				Bitmap bitmap = BitmapFactory.decodeStream(this
						.getContentResolver().openInputStream(fileUri));
				System.out.println(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3849:
			if (resultCode == 6497) {
				String function = data.getStringExtra("function");
				String arg = data.getStringExtra("pars");
				// Only a dotted JavaScript identifier path such as app.cb or _done is accepted, so
				// the extra cannot add script of its own; anything else is dropped.
				if (function != null
						&& function.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
					// String.valueOf turns a missing pars extra into the text null, passed as a
					// quoted string.
					webView.loadUrl("javascript:" + function + "("
							+ toJsStringLiteral(String.valueOf(arg)) + ")");
				}
			}
			break;
		case 2101:
			onActivityResult_popImageSelect(requestCode, resultCode, data);
			break;
		case 2201:
			onActivityResult_scanCode(requestCode, resultCode, data);
			break;
		case 3859:
			if (resultCode == 6497) {
				data.getStringExtra("pars");
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onActivityResult_scanCode(int requestCode, int resultCode,
			Intent data) {

	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// A char is at most 0xffff, so %04x always gives exactly four hex digits.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Uploads the picked image with the parameters cached under c_ plus the request code, c_2101
	 * here. The server's msg is handed back to the page as img_url.
	 */
	private void onActivityResult_popImageSelect(int requestCode,
			int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Map<String, String> pars = (Map<String, String>) AppConfig
						.getCacheData("c_" + requestCode);
				String user_id = pars.get("user_id");
				String school_id = pars.get("school_id");
				String filePath = pars.get("filePath");
				String uploadUrl = pars.get("uploadUrl");
				System.out.println(pars);

				MutilPost post = new MutilPost();
				post.addString("user_id", user_id);
				post.addString("school_id", school_id);
				post.addString("filePath", filePath);
				// 图片路径,上传处理
				try {
					Uri selectedImage = data.getData();
					byte[] bb = NetIO.readBytesFromStream(
							getContentResolver()
									.openInputStream(selectedImage),
							Integer.MAX_VALUE);
					post.addFile("fileName", bb);
				} catch (Exception e) {
					e.printStackTrace();
				}

				HttpCallback callback = (request) -> {
					try {
						System.out.println("onActivityResult_popImageSelect:"
								+ request.getResponseText("UTF-8"));
						// The reply must be JSON with the image URL in msg. Parse errors are only
						// printed, and the page then gets no callback.
						JSONObject json = JSON.parseObject(request
								.getResponseText("UTF-8"));
						String msg = json.getString("msg");
						webView.popImageSelect_ok(DataMap.create().set(
								"img_url", msg));
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
				try {
					HttpUtils.doRequestWithNewThread(uploadUrl, post, null,callback);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
