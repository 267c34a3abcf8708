/*
 * Exercises WebviewActivity, the home tab's WebView and ImageActivity under Robolectric with
 * native graphics. Each test feeds URLs to the WebViewClient's shouldOverrideUrlLoading and then
 * checks the intents, toasts, loaded URLs, preferences and saved files that follow. setUp restarts
 * MainActivity through TestSupport and starts an HttpServer on a free loopback port. The server
 * serves a generated PNG and has an upload endpoint that records each request into a volatile
 * field. Screens started for a result answer through receiveResult, work that crosses the server
 * is awaited with TestSupport.waitFor, and tearDown stops the server.
 */
package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.drasatia.jiaxiaotong.activity.ImageActivity;
import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.activity.ScanActivity;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.NativeXInterface;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import com.google.zxing.client.android.Intents;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Web pages and their bridge: WebviewActivity, links, nativeX, native:// commands, images (jobs 12 to 17). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBridgeTest {

    private MainActivity main;
    private HttpServer server;
    private String root;
    /**
     * Written on the server's handler thread and read on the test thread. It holds the request
     * body decoded as ISO-8859-1, which maps one char to each byte so the PNG bytes survive, then
     * a pipe, then the Content-Type header.
     */
    private volatile String uploaded;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = TestSupport.start();
        byte[] png = png();
        // Port 0 lets the system pick a free port; root is built from the real port once the
        // server is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.createContext("/up", exchange -> {
            uploaded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] reply = "{\"msg\":\"http://127.0.0.1/head.png\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Granted so that images can be saved to the public Pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Produces a 4x3 blue PNG; its width of 4 is checked in the image test, and its leading
     * signature bytes are what the upload test looks for.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Extras are read in pairs as name then value, so an odd count would index past the end; setup
     * takes the activity through create, start and resume.
     */
    private static WebviewActivity page(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Calls the page's WebViewClient directly: true means the app handled the link itself, false
     * lets the WebView load it.
     */
    private static boolean link(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private WebView homeWebView() {
        return TestSupport.webView(main.getCurrentViewAction().getView());
    }

    /**
     * Counts files in the public Pictures directory, with a missing directory counting as 0, so
     * tests compare the count before and after.
     */
    private static int picturesSaved() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void pageShowsDecodedTitleAndGoesBackByButtonOrKey() {
        // Both extras arrive URL-encoded: %20 in the url and + in the title decode to spaces, and
        // the title's percent escapes decode to its Chinese text.
        WebviewActivity page = page("url", "http%3A%2F%2F127.0.0.1%3A1%2Fa%20b", "title", "%E9%80%9A%E7%9F%A5+1");
        assertEquals("通知 1", page.nav_center_tv.getText().toString());
        assertEquals("http://127.0.0.1:1/a b", lastUrl(page));
        assertEquals(R.drawable.back_default, shadowOf(page.nav_left_ll.getBackground()).getCreatedFromResId());
        page.findViewById(R.id.nav_left_btn).performClick();
        assertTrue(page.isFinishing());

        WebviewActivity other = page("url", "file:///android_asset/about_index.html");
        // On a page with no history, the back key returns false and finishes the activity.
        assertFalse(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
    }

    @Test
    public void rightButtonRunsTheTypedPageFunctionOrStaysHidden() {
        // Each image name maps to a javascript: call of the same name; the text type always calls
        // textBtn, whatever its label.
        String[][] cases = {{"img", "addBtn", "javascript:addBtn();"}, {"img", "searchBtn", "javascript:searchBtn();"},
                {"img", "editBtn", "javascript:editBtn();"}, {"img", "moreBtn", "javascript:moreBtn();"},
                {"text", "保存", "javascript:textBtn();"}};
        for (String[] c : cases) {
            WebviewActivity page = page("url", "http://127.0.0.1:1/", "rightBtnType", c[0], "rightBtnContent", c[1]);
            assertEquals(View.VISIBLE, page.nav_right_ll.getVisibility());
            page.nav_right_ll.performClick();
            assertEquals(c[2], lastUrl(page));
        }
        WebviewActivity text = page("url", "http://127.0.0.1:1/", "rightBtnType", "text", "rightBtnContent", "保存");
        // For the text type, the label is drawn into a bitmap that is set as the drawable with no
        // background; a bitmap wider than it is tall shows the text was drawn.
        Bitmap shown = ((BitmapDrawable) text.nav_right_ll.getDrawable()).getBitmap();
        assertNull(text.nav_right_ll.getBackground());
        assertTrue(shown.getWidth() > shown.getHeight());
        // An unknown image name leaves the right button INVISIBLE.
        assertEquals(View.INVISIBLE, page("rightBtnType", "img", "rightBtnContent", "other").nav_right_ll.getVisibility());
    }

    @Test
    public void linksLoadInPlaceRunCommandsOrToast() {
        // With the service root on the page's host, http and https links to that host, as well as
        // file links, return false and load in place; a foreign host returns true and goes out in
        // a view intent.
        URLConfig.DEFUALT_SERVICE_IP = "http://127.0.0.1:1/";
        WebviewActivity page = page("url", "http://127.0.0.1:1/index.html");
        WebView webView = webView(page);
        assertFalse(link(webView, "http://127.0.0.1:1/next"));
        assertFalse(link(webView, "https://127.0.0.1:1/next"));
        assertFalse(link(webView, "file:///android_asset/about_index.html"));
        assertTrue(link(webView, "https://elsewhere.example/next"));
        assertEquals("https://elsewhere.example/next", shadowOf(page).getNextStartedActivity().getDataString());

        // A weixin: link is handed to the system as an ACTION_VIEW intent carrying the whole URL.
        assertTrue(link(webView, "weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", weixin.getDataString());

        // An unhandled scheme toasts the URL cut to its first 20 characters followed by "...".
        assertTrue(link(webView, "mailto:teacher@school.example"));
        assertEquals("mailto:teacher@schoo...", ShadowToast.getTextOfLatestToast());
        // An unknown native command toasts its scheme and name with 命令不存在; a known command that
        // lacks a required url parameter toasts a message ending in 缺少url参数.
        assertTrue(link(webView, "native://nothing?a=1"));
        assertEquals("native://nothing,命令不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(link(webView, "native://pushNewPage?title=x"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("缺少url参数"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error for the stylesheet loads nothing, while an error for the page's own URL loads
        // an error page on base AppConfig.errorUrl that shows the description and the failing URL.
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:1/style.css");
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:1/index.html");
        ShadowWebView.LoadDataWithBaseURL error = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(AppConfig.errorUrl, error.baseUrl);
        assertTrue(error.data.contains("net::ERR_CONNECTION_REFUSED"));
        assertTrue(error.data.contains("http://127.0.0.1:1/index.html"));
    }

    @Test
    public void nativeXAlertsAndGivesTheFingerprint() {
        // alert shows its text as a toast, and getDeriveFingerprint returns Build.FINGERPRINT.
        NativeXInterface.instance().alert("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(Build.FINGERPRINT, NativeXInterface.instance().getDeriveFingerprint());
    }

    @Test
    public void pushedPageCallsBackTheTabThatOpenedIt() {
        // pushNewPage from the home tab starts WebviewActivity for a result with REQUEST_CODE, and
        // a url starting with a slash is resolved against the API root: /news.html becomes
        // defaultApiUrl + news.html. Type img with addBtn makes the right button visible.
        assertTrue(link(homeWebView(), "native://pushNewPage?url=%2Fnews.html&pageid=news&title=T&rightBtnType=img&content=addBtn"));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConfig.REQUEST_CODE, opened.requestCode);
        assertEquals(AppConfig.defaultApiUrl + "news.html", opened.intent.getStringExtra("url"));
        WebviewActivity news = Robolectric.buildActivity(WebviewActivity.class, opened.intent).setup().get();
        assertEquals(View.VISIBLE, news.nav_right_ll.getVisibility());

        // invokePageJSAndGoBack finishes the page with RESPONSE_CODE; once that result reaches
        // MainActivity, the home WebView runs function with pars quoted, giving app.reload('ok').
        assertTrue(link(webView(news), "native://invokePageJSAndGoBack?function=app.reload&pars=ok"));
        assertTrue(news.isFinishing());
        assertEquals(AppConfig.RESPONSE_CODE, shadowOf(news).getResultCode());
        shadowOf(main).receiveResult(opened.intent, shadowOf(news).getResultCode(), shadowOf(news).getResultIntent());
        assertEquals("javascript:app.reload('ok')", shadowOf(homeWebView()).getLastLoadedUrl());
    }

    @Test
    public void invokePageJsAndBackToPageReachTheOpenPageWithThatId() {
        // Three pages are open, each with its own pageid; invokePageJS from the third loads the
        // call only into the page whose id is first, and second keeps its URL.
        WebviewActivity first = page("url", "http://127.0.0.1:1/1", "pageid", "first");
        WebviewActivity second = page("url", "http://127.0.0.1:1/2", "pageid", "second");
        WebviewActivity third = page("url", "http://127.0.0.1:1/3", "pageid", "third");
        assertTrue(link(webView(third), "native://invokePageJS?pageid=first&function=done&pars=x1"));
        assertEquals("javascript:done('x1')", lastUrl(first));
        assertEquals("http://127.0.0.1:1/2", lastUrl(second));

        // Without a pageid the command only toasts.
        assertTrue(link(webView(third), "native://invokePageJS?function=done"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("缺少pageid参数"));

        // backToPage finishes every page above the named one and leaves that page open.
        assertTrue(link(webView(third), "native://backToPage?pageid=first"));
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void setApiRootUrlSavesAndTellsThePage() throws Exception {
        WebView home = homeWebView();
        // The value is decoded and a trailing slash is added, then it is stored both in URLConfig
        // and in the LOGIN_INFO preferences; the call back to the page arrives later, so waitFor
        // polls for it.
        assertTrue(link(home, "native://setApiRootURL?value=http%3A%2F%2F127.0.0.1%3A8%2Fr"));
        assertEquals("http://127.0.0.1:8/r/", URLConfig.DEFUALT_SERVICE_IP);
        assertEquals("http://127.0.0.1:8/r/", RuntimeEnvironment.getApplication()
                .getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString(PreferencesService.KEY_SERVICE_IP, null));
        TestSupport.waitFor(() -> "javascript:setApiRootURL_ok()".equals(shadowOf(home).getLastLoadedUrl()));
    }

    @Test
    public void commandsStartTheDevicesOwnScreens() {
        // below is opened first to show that logout also finishes pages under the current one, not
        // only MainActivity.
        WebviewActivity below = page("url", "http://127.0.0.1:1/");
        WebviewActivity page = page("url", "http://127.0.0.1:1/");
        WebView webView = webView(page);
        // openBrowser, makeCall and sendSMS become ACTION_VIEW, ACTION_DIAL with a tel: data URI,
        // and ACTION_SENDTO with an sms_body extra.
        link(webView, "native://openBrowser?url=http%3A%2F%2F127.0.0.1%3A1%2Fdoc");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:1/doc", browser.getDataString());
        link(webView, "native://makeCall?tel=10086");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        link(webView, "native://sendSMS?content=hello");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        // popImageView resolves a relative url against defaultApiUrl, as pushNewPage does, and
        // opens ImageActivity.
        link(webView, "native://popImageView?url=%2Fimg.png");
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(AppConfig.defaultApiUrl + "img.png", image.getStringExtra("url"));
        link(webView, "native://logout");
        assertTrue(main.isFinishing());
        assertTrue(below.isFinishing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void saveImageToAlbumsDownloadsAndSaves() throws Exception {
        WebviewActivity page = page("url", "http://127.0.0.1:1/");
        int before = picturesSaved();
        // The url is encoded so its own colon and slashes stay inside one parameter; the download
        // runs off the main thread, so the test waits for the success toast and then expects
        // exactly one more file.
        link(webView(page), "native://saveImageToAlbums?url=" + Uri.encode(root + "img.png"));
        TestSupport.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, picturesSaved());
    }

    @Test
    public void popImageSelectUploadsThePickedImageForTheTab() throws Exception {
        // Opens the image picker for a result with popImageSelect_start; the query's user_id,
        // school_id and uploadUrl are what the upload below sends.
        assertTrue(link(homeWebView(), "native://popImageSelect?user_id=7&school_id=3&filePath=head&uploadUrl=" + root + "up"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConfig.popImageSelect_start, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A real PNG is written to the cache and returned as the picked file; the upload posts it
        // as multipart with user_id 7, school_id 3 and the file name fileName.file, and the msg
        // field of the JSON reply goes to popImageSelect_ok.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png());
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> "javascript:popImageSelect_ok('http://127.0.0.1/head.png')"
                .equals(shadowOf(homeWebView()).getLastLoadedUrl()));
        assertTrue(uploaded.contains("name=\"user_id\"\r\n\r\n7\r\n"));
        assertTrue(uploaded.contains("name=\"school_id\"\r\n\r\n3\r\n"));
        assertTrue(uploaded.contains("filename=\"fileName.file\""));
        assertTrue(uploaded.contains("\u0089PNG"));
        // The Content-Type must carry this exact multipart boundary.
        assertTrue(uploaded.endsWith("|multipart/form-data; boundary=---------------------------FormBoundary7MA4YWxkTrZu0gW"));
    }

    @Test
    public void scanCodeOpensTheScannerAndHandsTheCodeToThePage() {
        WebviewActivity page = page("url", "http://127.0.0.1:1/");
        // scanCode opens ScanActivity for a result with scanCode_start.
        assertTrue(link(webView(page), "native://scanCode?"));
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AppConfig.scanCode_start, scan.requestCode);
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get());

        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("http://127.0.0.1:1/", lastUrl(page));
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "QR-42"));
        assertEquals("javascript:scanCode_ok('QR\\u002d42')", lastUrl(page));
    }

    @Test
    public void clearCacheEmptiesTheResponseCacheAndForgetsTheEtag() throws Exception {
        // Creates a file in the response cache directory and saves an ETag; clearCache must delete
        // the file and remove the key.
        File cached = new File(URLConfig.DATA_CACHE_PATH + "12345");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        PreferencesService pre = PreferencesService.instance(main);
        pre.put(PreferencesService.KEY_ETAG, "\"v1\"");
        pre.saveAll();
        assertTrue(link(homeWebView(), "native://clearCache?"));
        assertFalse(cached.exists());
        assertFalse(pre.contains(PreferencesService.KEY_ETAG));
    }

    @Test
    public void imageActivityShowsTheImageAndSavesIt() throws Exception {
        Intent intent = new Intent(main, ImageActivity.class).putExtra("url", root + "img.png");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.webview);
        // The image loads in the background, so the test waits for the drawable; a width of 4
        // matches the generated PNG.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        int before = picturesSaved();
        activity.findViewById(R.id.btn_save_image).performClick();
        TestSupport.waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, picturesSaved());
    }

    @Test
    public void imageActivityToastsWhenTheServerBreaksOff() throws Exception {
        // The loopback socket accepts each connection, reads one byte and closes without any HTTP
        // reply; the thread's loop ends when try-with-resources closes the socket and accept
        // fails.
        try (ServerSocket broken = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread closer = new Thread(() -> {
                while (!broken.isClosed()) {
                    try (Socket socket = broken.accept()) {
                        socket.getInputStream().read();
                    } catch (Exception ignored) {
                    }
                }
            });
            closer.start();
            Intent intent = new Intent(main, ImageActivity.class)
                    .putExtra("url", "http://127.0.0.1:" + broken.getLocalPort() + "/img.png");
            Robolectric.buildActivity(ImageActivity.class, intent).setup();
            TestSupport.waitFor(() -> "服务器发生错误".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void showNotificationPostsOneOnTheAppChannel() {
        // Two calls leave one notification: the second replaces the first, so the one left has the
        // later title and sits on the jiaxiaotong channel.
        MyApplication.instance().showNotification("家长会", "明天");
        MyApplication.instance().showNotification("作业", "今天");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("jiaxiaotong", shown.get(0).getChannelId());
        assertEquals("作业", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
