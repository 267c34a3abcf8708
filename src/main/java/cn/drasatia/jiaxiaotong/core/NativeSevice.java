package cn.drasatia.jiaxiaotong.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.drasatia.jiaxiaotong.activity.ImageActivity;
import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.activity.ScanActivity;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.http.HttpUtils;

import com.google.zxing.integration.android.IntentIntegrator;

import hdz.android.util.ImageUtils;
import hdz.android.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is bound to one activity and one handler; the handler may be null, and every send
 * checks for that first.
 */
@SuppressWarnings("unchecked")
public class NativeSevice {
    Activity theActivity;
    Handler mHandler;

    public NativeSevice(Activity activity, Handler handler) {
        theActivity = activity;
        mHandler = handler;
    }

    public void nativeInvoke(String allUrl) throws Exception {
        if (AppConfig.isTest) System.out.println("nativeInvoke-allUrl:-->" + allUrl);
        // A command without a query string, such as native://logout, has no parameters.
        String nativeUrl = allUrl.indexOf("?") < 0 ? allUrl : allUrl.substring(0, allUrl.indexOf("?"));
        Map<String, String> map = new HashMap<String, String>();
        // The length check skips parsing when "?" is the last character, leaving the map empty.
        if (allUrl.indexOf("?") >= 0 && allUrl.length() > allUrl.indexOf("?") + 1) {
            String pars = allUrl.substring(allUrl.indexOf("?") + 1, allUrl.length());
            String[] pairs = pars.split("&");
            if (pairs != null && pairs.length > 0) {
                for (String p : pairs) {
                    if (p != null) {
                        // Values are not decoded here, except url below. A pair without "=" maps
                        // its key to null, and a repeated key keeps its last value. Splitting on
                        // "=" keeps only the text up to a second "=", so values must arrive
                        // encoded.
                        String[] kv = p.split("=");
                        map.put(kv[0], kv.length > 1 ? kv[1] : null);
                    }
                }
            }
        }
        String url = map.get("url");
        if (url != null) {
            // A relative path, with or without a leading "/", is resolved against the service root
            // as it is at this moment. Absolute http or https URLs are kept as decoded. Only the
            // lowercase key "url" gets this treatment.
            String _url = URLDecoder.decode(url, "UTF-8");
            if (_url.startsWith("/"))
                _url = _url.substring(1);
            map.put("url", (_url.startsWith("https://") || _url.startsWith("http://"))
                    ? _url : URLConfig.DEFUALT_SERVICE_IP + _url);
        }
        // logout and scanCode match case-sensitively; every other command name matches ignoring
        // case.
        if ("native://pushNewPage".equalsIgnoreCase(nativeUrl)) {
            pushNewPage(map);
        } else if ("native://logout".equals(nativeUrl)) {
            quitLogin(map);
        } else if ("native://scanCode".equals(nativeUrl)) {
            scanCode(map);
        } else if ("native://setApiRootURL".equalsIgnoreCase(nativeUrl)) {
            setApiRootURL(map);
        } else if ("native://backToPage".equalsIgnoreCase(nativeUrl)) {
            backToPage(map);
        } else if ("native://invokePageJS".equalsIgnoreCase(nativeUrl)) {
            invokePageJS(map);
        } else if ("native://openBrowser".equalsIgnoreCase(nativeUrl)) {
            openBrowser(map);
        } else if ("native://saveImageToAlbums".equalsIgnoreCase(nativeUrl)) {
            saveImageToAlbums(map);
        } else if ("native://popImageSelect".equalsIgnoreCase(nativeUrl)) {
            popImageSelect(map);
        } else if ("native://makeCall".equalsIgnoreCase(nativeUrl)) {
            makeCall(map);
        } else if ("native://sendSMS".equalsIgnoreCase(nativeUrl)) {
            sendSMS(map);
        } else if ("native://pushPayPage".equalsIgnoreCase(nativeUrl)) {
            pushPayPage(map);
        } else if ("native://popImageView".equalsIgnoreCase(nativeUrl)) {
            popImageView(map);
        } else if ("native://clearCache".equalsIgnoreCase(nativeUrl)) {
            clearCache(map);
        } else if ("native://invokePageJSAndGoBack".equalsIgnoreCase(nativeUrl)) {
            invokePageJSAndGoBack(map);

        } else {
            // An unknown command only shows a toast naming it; nothing is thrown.
            ToastUtil.showText(theActivity, (nativeUrl + ",命令不存在"));
        }
    }

    /**
     * Opens the SMS composer with no recipient and the content parameter as the prefilled body;
     * the user still sends it.
     */
    private void sendSMS(Map<String, String> map) {
        String content = map.get("content");
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        theActivity.startActivity(intent);
    }

    /**
     * ACTION_DIAL only fills the dialer with the number; the user places the call, so no call
     * permission is needed.
     */
    private void makeCall(Map<String, String> map) {
        String tel = map.get("tel");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        theActivity.startActivity(intent);
    }

    /**
     * Opens the gallery picker with request code popImageSelect_start. The whole parameter map is
     * cached first under "c_" plus that code, so it can be fetched with AppConfig.getCacheData
     * when the result for that code arrives.
     */
    private void popImageSelect(Map<String, String> map) {
        String sUid = map.get("user_id");
        String sSchoolID = map.get("school_id");
        String filePath = map.get("filePath");
        String sImgUrl = map.get("uploadUrl");
        AppConfig.setCacheData("c_" + AppConfig.popImageSelect_start, map);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra("user_id", sUid);
        intent.putExtra("school_id", sSchoolID);
        intent.putExtra("filePath", filePath);
        intent.putExtra("uploadUrl", sImgUrl);
        theActivity.startActivityForResult(intent, AppConfig.popImageSelect_start);

    }

    /**
     * Downloads the image at url and saves it to the gallery. On Android 6.0 and later it first
     * checks storage write permission. If the permission is missing, it requests it with code 101
     * and returns without saving, so the command has to be sent again once the permission is
     * granted.
     */
    private void saveImageToAlbums(Map<String, String> map) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (int i = 0; i < mPermissionList.length; i++) {
                if (theActivity.checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    theActivity.requestPermissions(mPermissionList, 101);
                    return;
                }
            }
        }
        final String imageUrl = map.get("url");
        // The download and save run off the main thread. The outcome reaches the handler as what
        // saveImageToAlbums_ok with a Boolean obj.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = HttpUtils.getBitmap(imageUrl);
                boolean bOK = ImageUtils.saveImageToGallery(theActivity, bitmap);
                if (mHandler != null)
                    mHandler.sendMessage(mHandler.obtainMessage(AppConfig.saveImageToAlbums_ok, bOK));
            }
        }).start();
    }

    /**
     * Uses the same permission check as the url variant, but saves a bitmap the caller already
     * holds. It reports with what SAVE_IMAGE_OK instead, so a handler can tell the two apart.
     */
    public void saveImageToAlbums(Bitmap bitmap) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (int i = 0; i < mPermissionList.length; i++) {
                if (theActivity.checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    theActivity.requestPermissions(mPermissionList, 101);
                    return;
                }
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean bOK = ImageUtils.saveImageToGallery(theActivity, bitmap);
                if (mHandler != null)
                    mHandler.sendMessage(mHandler.obtainMessage(AppConfig.SAVE_IMAGE_OK, bOK));
            }
        }).start();
    }

    /**
     * Prefers the main screen's own logout; without a live MainActivity instance it just closes
     * the current activity.
     */
    public void quitLogin(Map<String, String> map) {
        if (MainActivity.instance != null)
            MainActivity.instance.quitLogin();
        else
            theActivity.finish();
    }

    /**
     * Deletes the entries directly inside URLConfig.DATA_CACHE_PATH, then drops the stored ETag
     * and persists the preferences. Subfolders are not descended into, and File.delete leaves a
     * non-empty one in place. listFiles gives null when the path is missing or is not a directory,
     * and the check turns that case into a no-op.
     */
    private void clearCache(Map<String, String> map) throws Exception {
        File[] files = new File(URLConfig.DATA_CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        PreferencesService pre = PreferencesService.instance(theActivity);
        pre.remove(PreferencesService.KEY_ETAG);
        pre.saveAll();
    }

    private void setApiRootURL(final Map<String, String> map) {
        String _url = map.get("value");
        if (!TextUtils.isEmpty(_url)) {
            try {
                _url = URLDecoder.decode(_url + "/", "UTF-8");
                PreferencesService pre = PreferencesService.instance(theActivity);
                pre.put(PreferencesService.KEY_SERVICE_IP, _url);
                pre.saveAll();
                URLConfig.DEFUALT_SERVICE_IP = _url;
                // Posts setApiRootURL_ok with the parameter map as obj.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (mHandler != null)
                            mHandler.sendMessage(mHandler.obtainMessage(AppConfig.setApiRootURL_ok, map));
                    }
                }).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开新页面
     *
     * @param map
     * @throws Exception
     */

    private void pushNewPage(Map<String, String> map) throws Exception {
        // Each parameter is read in lowercase, then in uppercase, so mixed case such as "Title" is
        // not found. An uppercase URL key skips the decoding and root prefixing done in
        // nativeInvoke.
        String pageId = map.get("pageid") == null ? map.get("PAGEID") : map.get("pageid");
        String title = map.get("title") == null ? map.get("TITLE") : map.get("title");
        String url = map.get("url") == null ? map.get("URL") : map.get("url");
        String rightBtnContent = map.get("content") == null ? map.get("CONTENT") : map.get("content");
        String rightBtnType = map.get("rightBtnType") == null ? map.get("RIGHTBTNTYPE") : map.get("rightBtnType");
        if (url == null) {
            throw new Exception("缺少url参数");
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("pageid", pageId);
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("rightBtnContent", rightBtnContent);
        bundle.putString("rightBtnType", rightBtnType);

        intent.putExtras(bundle);
        intent.setClass(theActivity, WebviewActivity.class);
        // Started for a result with REQUEST_CODE, so the page opened here can hand data back, as
        // invokePageJSAndGoBack does with RESPONSE_CODE.
        theActivity.startActivityForResult(intent, AppConfig.REQUEST_CODE);
    }

    /**
     * Starts the barcode scanner with ScanActivity as the capture screen; the scan comes back to
     * the activity under request code scanCode_start.
     */
    private void scanCode(Map<String, String> map) {
        new IntentIntegrator(theActivity).setCaptureActivity(ScanActivity.class)
                .setRequestCode(AppConfig.scanCode_start).initiateScan();
    }

    /**
     * 返回到指定页面
     *
     * @param map
     */
    private void backToPage(Map<String, String> map) {
        // Reads pageid, or PAGEID when the lowercase key is absent; a null id is passed on as is.
        String pageId = map.get((map.get("pageid") == null ? "PAGEID" : "pageid"));
        WebviewActivity.backToPage(pageId);
    }

    /**
     * Calls a JavaScript function in the open page whose id matches pageid, passing pars, which
     * may be null. pageid and function are required; if no page has that id, nothing happens.
     */
    private void invokePageJS(Map<String, String> map) throws Exception {
        String pageId = map.get((map.get("pageid") == null ? "PAGEID" : "pageid"));
        String function = map.get((map.get("function") == null ? "FUNCTION" : "function"));
        String pars = map.get((map.get("pars") == null ? "PARS" : "pars"));
        if (pageId == null)
            throw new Exception("缺少pageid参数");
        if (function == null)
            throw new Exception("缺少function参数");
        WebviewActivity page = WebviewActivity.findPage(pageId);
        if (page != null)
            page.invokePageFunction(function, pars);

    }

    /**
     * 打开浏览器
     *
     * @param map
     * @throws Exception
     */
    private void openBrowser(Map<String, String> map) throws Exception {
        // File URLs go explicitly to the stock browser activity. Any other scheme uses an implicit
        // VIEW intent, and the system picks the app. NEW_TASK lets the browser run in its own
        // task.
        Uri uri = Uri.parse(map.get("url"));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = uri.getScheme();
        boolean isLocal = scheme != null && scheme.startsWith("file");
        if (isLocal) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        theActivity.startActivity(intent);

    }

    private void popImageView(Map<String, String> map) throws Exception {
        try {
            String sURL = map.get("url");

            // The url was already decoded and prefixed in nativeInvoke and is decoded once more
            // here. Any failure is printed and swallowed, so this command never throws.
            sURL = URLDecoder.decode(sURL, "utf-8");

            Intent intent = new Intent(theActivity, ImageActivity.class);
            intent.putExtra("url", sURL);
            intent.putExtra("title", " 图片预览");
            theActivity.startActivity(intent);
            theActivity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoadDialog() {

    }

    private void pushPayPage(Map<String, String> map) {


    }

    /**
     * Returns function and pars to the activity that started this one, under result code
     * RESPONSE_CODE, and closes it without animation; no JavaScript runs here.
     */
    private void invokePageJSAndGoBack(Map<String, String> map) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("function", map.get("function"));
        intent.putExtra("pars", map.get("pars"));
        theActivity.setResult(AppConfig.RESPONSE_CODE, intent);
        theActivity.finish();
        theActivity.overridePendingTransition(0, 0);
    }


    private void toPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        theActivity.startActivityForResult(intent, 100);
    }

    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fileImg.jpg")));
        theActivity.startActivityForResult(intent, 101);
    }


}
