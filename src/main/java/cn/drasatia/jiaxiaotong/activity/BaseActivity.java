/*
 * Base activity for pages that show a web page. It fills the shared nav bar and progress bar, and
 * it turns the intent extras into page state. initBaseView looks views up by id, so it must run
 * after the subclass sets its layout. It also decodes url and title and chooses the right button's
 * look and its invokeJS. onActivityResult sends each result by request code to one of several
 * handlers: gallery and camera images, page callbacks that run as JavaScript in webView, a
 * picked-image upload, or a QR scan result. Subclasses override the nav button handlers and must
 * set webView before any result calls into it.
 */
package cn.drasatia.jiaxiaotong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.http.HttpCallback;
import cn.drasatia.jiaxiaotong.http.HttpUtils;
import cn.drasatia.jiaxiaotong.view.MyWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;

import hdz.base.DataMap;
import hdz.base.MutilPost;
import hdz.base.NetIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    protected ProgressBar loading_progress_bar;
    //navbar
    public ImageView nav_left_ll;//左边按钮
    public ImageView nav_right_ll;//右边按钮
    public TextView nav_center_tv;
    protected String url;//需要加载的地址
    protected String html;//需要加载的html
    /**
     * Stays a no-op JavaScript URL unless setRightButton recognises the button type and content.
     */
    protected String invokeJS = "javascript:;";//默认js
    protected String pageid;//页面id
    protected String title;
    protected String rightBtnType;//右边按钮类型,img text
    protected String rightBtnContent;//右边按钮内容
    /**
     * Scan, page-function and upload results call this directly, so it must be assigned before
     * those results arrive.
     */
    protected MyWebView webView;//页面，接收其它activity返回的结果

    /**
     * 初始化导航栏，和进度条
     */
    protected void initBaseView() {
        // A missing id gives null; the progress and title code checks for that, but setRightButton
        // needs nav_right_btn whenever the type is img or text.
        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        nav_left_ll = (ImageView) findViewById(R.id.nav_left_btn);
        nav_center_tv = (TextView) findViewById(R.id.nav_center_tv);
        nav_right_ll = (ImageView) findViewById(R.id.nav_right_btn);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        html = intent.getStringExtra("html");
        title = intent.getStringExtra("title");
        // A missing url falls back to a blank page rather than staying null.
        if(url==null){
            url = "about://blank";
        }else{
            try {
                // Decodes URL encoding as UTF-8, so "a%20b" becomes "a b" and "+" becomes a space.
                // A malformed escape throws, and url then keeps its encoded form.
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        if(title!=null){
            try {
                title = URLDecoder.decode(title, "utf-8");
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        if(nav_center_tv!=null) {
            nav_center_tv.setText(title == null ? "" : title);
        }

        pageid = intent.getStringExtra("pageid");
        rightBtnType = intent.getStringExtra("rightBtnType");
        rightBtnContent = intent.getStringExtra("rightBtnContent");

        // With both extras missing, no equals check matches, so the button and invokeJS stay
        // unchanged.
        setRightButton(rightBtnType,rightBtnContent);
    }

    /**
     * 显示加载进度条
     */
    public void showLoadingProgressBar() {
        if (loading_progress_bar != null)
            loading_progress_bar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载进度条
     */
    public void hiddenLoadingProgressBar() {
        if (loading_progress_bar != null)
            loading_progress_bar.setVisibility(View.GONE);
    }

    /**
     * 设置右边按钮
     */
    private void setRightButton(String type,String res){
        // Each of the four known img names sets a drawable and a matching JavaScript function. An
        // unknown name leaves the button hidden state and the default invokeJS as they were.
        if("img".equals(type)){
            if("addBtn".equals(res)){
                invokeJS = "javascript:addBtn();";
                nav_right_ll.setBackgroundResource(R.drawable.add_selector);
                nav_right_ll.setVisibility(View.VISIBLE);
            }else if("searchBtn".equals(res)){
                invokeJS = "javascript:searchBtn();";
                nav_right_ll.setBackgroundResource(R.drawable.search_selector);
                nav_right_ll.setVisibility(View.VISIBLE);
            }else if("editBtn".equals(res)){
                invokeJS = "javascript:editBtn();";
                nav_right_ll.setBackgroundResource(R.drawable.edit_selector);
                nav_right_ll.setVisibility(View.VISIBLE);
            }else if("moreBtn".equals(res)){
                invokeJS = "javascript:moreBtn();";
                nav_right_ll.setBackgroundResource(R.drawable.more_selector);
                nav_right_ll.setVisibility(View.VISIBLE);
            }
        }else if("text".equals(type)){
            ViewGroup.LayoutParams rightParam =  nav_right_ll.getLayoutParams();
            // With wrap-content width, the button's width follows the width of the rendered text
            // bitmap.
            rightParam.width =ViewGroup.LayoutParams.WRAP_CONTENT;
            nav_right_ll.setLayoutParams(rightParam);
            // The button is an ImageView, so the content is drawn as a picture of white text, the
            // nav bar's title colour.
            String label = res == null ? "" : res;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
            // Width is the measured text width rounded up plus 1, and height is the font spacing
            // rounded up. A label measuring 30.2 px gives a width of 32, and an empty label still
            // gives a width of 1 rather than 0.
            Bitmap text = Bitmap.createBitmap((int) Math.ceil(paint.measureText(label)) + 1,
                    (int) Math.ceil(paint.getFontSpacing()), Bitmap.Config.ARGB_8888);
            // ascent is negative, so drawing at y = -ascent puts the top of the tallest glyphs at
            // the bitmap's top edge.
            new Canvas(text).drawText(label, 0, -paint.ascent(), paint);
            // Clears any earlier selector background so only the text image shows.
            nav_right_ll.setBackground(null);
            nav_right_ll.setImageBitmap(text);
            invokeJS = "javascript:textBtn();";
            nav_right_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AppbarButton左边按钮点击后的事件
     */
    public void onNavLeftBtnClick(View view) {
        onBackPressed();
    }

    /**
     * AppbarButton右边按钮点击后的事件
     */
    public void onNavRightBtnClick(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is routed through onBackPressed, and false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than OK and a page's RESPONSE_CODE return here, before the parent's
        // onActivityResult is called.
        if (resultCode != RESULT_OK && resultCode != AppConfig.RESPONSE_CODE) {
            return;
        }
        switch (requestCode) {
        // data must be non-null here, because getData is called on it directly. try-with-resources
        // closes the stream even when decoding fails.
        case 100:
            // 从相册返回的数据
            // 得到图片的 Uri
            Uri uri = data.getData();

            try (InputStream in = this.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                System.out.println(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            break;
        case 101:
            // 从相机返回的数据
            Uri fileUri = Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), "fileImg.jpg"));
            try (InputStream in = this.getContentResolver().openInputStream(fileUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                System.out.println(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        case AppConfig.REQUEST_CODE:
            // Only RESPONSE_CODE carries a function name and argument from the returning page. A
            // plain RESULT_OK for this request does nothing.
            if (resultCode == AppConfig.RESPONSE_CODE) {
                String function = data.getStringExtra("function");
                String arg = data.getStringExtra("pars");
                invokePageFunction(function, arg);
            }
            break;
        case AppConfig.popImageSelect_start:
            onActivityResult_popImageSelect(requestCode, resultCode, data);
            break;
        case AppConfig.scanCode_start:
            onActivityResult_scanCode(requestCode, resultCode, data);
            break;
        case 3859:
            if (resultCode == AppConfig.RESPONSE_CODE) {
                data.getStringExtra("pars");
            }
            break;
        }

        // Also passes every accepted result to the parent's own onActivityResult.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResult_scanCode(int requestCode, int resultCode,
            Intent data) {
        // getContents is null when the result carries no text, and then nothing runs. Otherwise
        // the scanned text reaches scanCode_ok as an escaped literal.
        String text = IntentIntegrator.parseActivityResult(resultCode, data).getContents();
        if (text != null) {
            webView.loadUrl("javascript:scanCode_ok(" + toJsStringLiteral(text) + ")");
        }
    }

    /**
     * Runs function(pars) in this activity's page.
     */
    public void invokePageFunction(String function, String arg) {
        // Only dotted identifiers such as "app.refresh" or "$cb" pass, so the name cannot bring
        // quotes, parentheses or semicolons into the javascript: URL. A null or non-matching name,
        // such as "a();b", is ignored.
        if (function != null
                && function.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            // String.valueOf turns a null argument into the text "null", so the page receives the
            // string 'null'.
            webView.loadUrl("javascript:" + function + "("
                    + toJsStringLiteral(String.valueOf(arg)) + ")");
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private void onActivityResult_popImageSelect(int requestCode,
            int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // The cache entry under "c_" plus the request code must exist when the result
                // arrives; a null map makes the get calls throw.
                Map<String, String> pars = AppConfig.getCacheData("c_" + requestCode);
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
                Uri selectedImage = data.getData();
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    // Reads the whole picked file into memory. If opening or reading fails, the
                    // error is printed and the post is still sent, without the file part.
                    byte[] bb = NetIO.readBytesFromStream(in, Integer.MAX_VALUE);
                    post.addFile("fileName", bb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parses the upload response as JSON and passes its "msg" field to the page as
                // img_url. A parse failure is printed and the page is not notified.
                HttpCallback callback = (request) -> {
                    try {
                        System.out.println("onActivityResult_popImageSelect:"
                                + request.getResponseText("UTF-8"));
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
