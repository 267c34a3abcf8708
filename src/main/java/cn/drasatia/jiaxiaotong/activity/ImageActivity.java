/*
 * Shows one image downloaded from the url passed to the activity. onCreate sets the layout and
 * relaxes the StrictMode thread policy, then lets initBaseView read url. It then starts the
 * download, and the download callback decodes the bytes and posts the bitmap to handler. handler
 * hides the progress bar, shows the image or a toast for error and save codes. The right nav
 * button saves the decoded bitmap through NativeSevice, which is given the same handler.
 */
package cn.drasatia.jiaxiaotong.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.NativeSevice;
import cn.drasatia.jiaxiaotong.http.HttpUtils;

import hdz.android.util.ToastUtil;
import hdz.base.HttpRequest;

import java.io.ByteArrayInputStream;

public class ImageActivity extends BaseActivity {

    protected ImageView imageView;
    protected Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_view);

        // permitAll stops StrictMode from penalising disk or network work on this thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        initBaseView();

        // In this layout the ImageView carries the id webview.
        imageView = (ImageView) findViewById(R.id.webview);

        HttpUtils.doRequestWithNewThread(url,null,null, (HttpRequest request) -> {
            try{
                byte[] images = request.getResponseData();
                // Undecodable bytes give a null bitmap, which is still sent as GET_DATA_SUCCESS and
                // keeps the save button inactive. A null body throws here and is reported as
                // SERVER_ERROR.
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(images));
                Message msg = Message.obtain();
                msg.obj = bitmap;
                msg.what = AppConfig.GET_DATA_SUCCESS;
                handler.sendMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
                handler.sendEmptyMessage(AppConfig.SERVER_ERROR);
            }
        });
    }

    /**
     * Created with no Looper argument, it is bound to the thread that builds the activity, so
     * handleMessage can touch views. Each message hides the progress bar first, whatever its code.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            hiddenLoadingProgressBar();
            switch (msg.what){
                case AppConfig.GET_DATA_SUCCESS://正常
                    Bitmap bitmap = (Bitmap)msg.obj;
                    imageView.setImageBitmap(bitmap);
                    break;
                case AppConfig.NETWORK_ERROR://error1
                    ToastUtil.showText(ImageActivity.this,"网络连接失败");
                    break;
                case AppConfig.SERVER_ERROR://error2
                    ToastUtil.showText(ImageActivity.this,"服务器发生错误");
                    break;
                case AppConfig.SAVE_IMAGE_OK://保存成功
                    ToastUtil.showText(ImageActivity.this,"图片保存成功");
                    break;
            }
        }
    };

    @Override
    public void onNavRightBtnClick(View view) {
        // Only the btn_save_image id acts, and only once a bitmap has been decoded. Before the
        // download finishes, a tap does nothing.
        switch (view.getId()) {
            case R.id.btn_save_image:{
                if(bitmap!=null) {
                    NativeSevice nativeSevice = new NativeSevice(this,handler);
                    nativeSevice.saveImageToAlbums(bitmap);
                }
            }
            break;
        }
    }


}
