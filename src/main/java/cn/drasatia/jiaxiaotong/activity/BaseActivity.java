package cn.drasatia.jiaxiaotong.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.drasatia.jiaxiaotong.R;

import java.net.URLDecoder;

public abstract class BaseActivity extends AppCompatActivity {
    protected ProgressBar loading_progress_bar;
    //navbar
    public ImageView nav_left_ll;//左边按钮
    public ImageView nav_right_ll;//右边按钮
    public TextView nav_center_tv;
    protected String url;//需要加载的地址
    protected String html;//需要加载的html
    protected String invokeJS = "javascript:;";//默认js
    protected String pageid;//页面id
    protected String title;
    protected String rightBtnType;//右边按钮类型,img text
    protected String rightBtnContent;//右边按钮内容

    /**
     * 初始化导航栏，和进度条
     */
    protected void initBaseView() {
        // Any of these is null if the layout lacks the id. setRightButton needs nav_right_ll
        // present whenever rightBtnType is "img" or "text".
        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        nav_left_ll = (ImageView) findViewById(R.id.nav_left_btn);
        nav_center_tv = (TextView) findViewById(R.id.nav_center_tv);
        nav_right_ll = (ImageView) findViewById(R.id.nav_right_btn);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        html = intent.getStringExtra("html");
        title = intent.getStringExtra("title");
        if(url==null){
            // A missing url falls back to a blank page, so later loads never get null.
            url = "about://blank";
        }else{
            try {
                // Extras arrive URL-encoded, e.g. "a%20b+c" decodes to "a b c". A malformed escape
                // throws, and the raw value is kept.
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

        // Must come after the findViewById calls above, since it changes nav_right_ll.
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
        // Only the four known image names and "text" show the button and set invokeJS to the
        // matching page function. Any other value leaves the button as it was and invokeJS at the
        // no-op default.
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
            // The text button wraps its content instead of keeping the width from the layout.
            rightParam.width =ViewGroup.LayoutParams.WRAP_CONTENT;
            nav_right_ll.setLayoutParams(rightParam);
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
        // 4 is KeyEvent.KEYCODE_BACK. Back is routed through onBackPressed, and false reports the
        // key as not consumed.
        if (keyCode == 4){
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
