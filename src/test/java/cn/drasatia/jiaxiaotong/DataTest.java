package cn.drasatia.jiaxiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.drasatia.jiaxiaotong.bean.MessageBean;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;
import cn.drasatia.jiaxiaotong.db.SqliteDbHelper;
import cn.drasatia.jiaxiaotong.http.HttpUtils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import hdz.android.cache.FileUtilsFactory;
import hdz.base.DataMap;
import hdz.base.HttpRequest;
import hdz.base.MutilPost;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpUtils, PreferencesService and SqliteDbHelper as the app joins them (jobs 18 and 19). */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private HttpServer server;
    private String root;
    private final BlockingQueue<Headers> seenHeaders = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<String> seenBodies = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", exchange -> {
            seenHeaders.add(exchange.getRequestHeaders());
            seenBodies.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = "家校数据".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("ETag", "\"v1\"");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs one request the app's way and gives the status its callback saw (-2 for a null request). */
    private static int request(String url, Object value) throws InterruptedException {
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        HttpUtils.doRequestWithNewThread(url, value, null,
                request -> status.add(request == null ? -2 : request.getResponseCode()));
        Integer code = status.poll(20, TimeUnit.SECONDS);
        assertNotNull("callback did not run", code);
        return code;
    }

    @Test
    public void getSendsAppHeadersCachesTheTextAndRevalidatesWithTheEtag() throws Exception {
        PreferencesService pre = PreferencesService.instance(RuntimeEnvironment.getApplication());
        pre.put(PreferencesService.KEY_TOKEN_NUM, "tok");
        pre.put(PreferencesService.KEY_COOKIE, "sid=1");

        assertEquals(200, request(root + "data", null));
        Headers headers = seenHeaders.take();
        assertEquals("GET ", seenBodies.take());
        assertEquals("tok", headers.getFirst("token_num"));
        assertEquals("sid=1", headers.getFirst("cookie"));
        assertEquals(BuildConfig.VERSION_NAME, headers.getFirst("appversion"));
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), headers.getFirst("version_no"));
        assertTrue(headers.getFirst("public_key").matches("\\d{14}"));
        assertEquals("家校数据", FileUtilsFactory.getFileUtilsInstance()
                .readObjectFromFile(URLConfig.DATA_CACHE_PATH + (root + "data").hashCode()));
        assertEquals("\"v1\"", pre.getString(PreferencesService.KEY_ETAG, null));

        assertEquals(304, request(root + "data", null));
        assertEquals("\"v1\"", seenHeaders.take().getFirst("If-None-Match"));
    }

    @Test
    public void postSendsStringsBytesFormsAndMultipart() throws Exception {
        request(root + "data", "a=1&b=2");
        assertEquals("POST a=1&b=2", seenBodies.take());
        request(root + "data", new byte[]{'o', 'k'});
        assertEquals("POST ok", seenBodies.take());
        seenHeaders.clear();

        request(root + "data", DataMap.create().set("name", "家 校"));
        assertEquals("POST name=%e5%ae%b6%20%e6%a0%a1", seenBodies.take());
        assertEquals("application/x-www-form-urlencoded", seenHeaders.take().getFirst("Content-Type"));

        MutilPost post = new MutilPost();
        post.addString("user_id", "7");
        post.addFile("fileName", new byte[]{1, 2});
        request(root + "data", post);
        String body = seenBodies.take();
        assertTrue(body.startsWith("POST --" + post.mBoundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n7\r\n"));
        assertTrue(body.endsWith("\r\n\u0001\u0002\r\n--" + post.mBoundary + "--"));
        assertEquals("multipart/form-data; boundary=" + post.mBoundary, seenHeaders.take().getFirst("Content-Type"));
    }

    @Test
    public void callbackRunsWhenNoServerAnswers() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals(-1, request("http://127.0.0.1:" + port + "/data", null));
        assertNull(HttpUtils.getBitmap("http://127.0.0.1:" + port + "/img.png"));
        assertNull(HttpUtils.getBitmap(root + "missing.png"));
    }

    @Test
    public void preferencesSurviveANewInstanceAndClearLoginKeepsTheRest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesService pre = PreferencesService.instance(context);
        pre.put(PreferencesService.login_name, "parent");
        pre.put(PreferencesService.pwd, "secret");
        pre.put(PreferencesService.KEY_TOKEN_NUM, "tok");
        pre.put(PreferencesService.KEY_SERVICE_IP, "http://127.0.0.1:1/");
        pre.put(PreferencesService.isGou, true);
        pre.put("count", 3);
        pre.put("size", 4L);
        pre.put("scale", 1.5f);
        pre.saveAll();

        TestSupport.reset();
        pre = PreferencesService.instance(context);
        assertEquals("parent", pre.getString(PreferencesService.login_name, null));
        assertEquals(Boolean.TRUE, pre.get(PreferencesService.isGou, Boolean.class));
        assertEquals(3, pre.get("count"));
        assertEquals(4L, pre.get("size"));
        assertEquals(1.5f, pre.get("scale"));

        pre.clearLogin();
        pre.saveAll();
        TestSupport.reset();
        pre = PreferencesService.instance(context);
        assertFalse(pre.contains(PreferencesService.login_name));
        assertFalse(pre.contains(PreferencesService.pwd));
        assertFalse(pre.contains(PreferencesService.KEY_TOKEN_NUM));
        assertEquals("http://127.0.0.1:1/", pre.get(PreferencesService.KEY_SERVICE_IP));
    }

    private static MessageBean bean(String id, String from, String isRead) {
        MessageBean bean = new MessageBean();
        bean.setId(id);
        bean.setFromUserId(from);
        bean.setToUserId("anyone");
        bean.setMsgContent("内容" + id);
        bean.setIsRead(isRead);
        bean.setMsgUri(null);
        return bean;
    }

    @Test
    public void sqliteStoresMessagesForTheUserAndCountsUnread() {
        AppConfig.user_id = "u1";
        try (SqliteDbHelper helper = new SqliteDbHelper(RuntimeEnvironment.getApplication())) {
            helper.insertMessage(bean("1", null, "0"));
            assertEquals(0, helper.getUnreadMessageCount());
            helper.insertMessage(bean("1", "t", "0"));
            helper.insertMessage(bean("2", "t", "0"));
            helper.insertMessage(bean("3", "t", "1"));
            AppConfig.user_id = "u2";
            helper.insertMessage(bean("4", "t", "0"));
            AppConfig.user_id = "u1";
            assertEquals(2, helper.getUnreadMessageCount());

            DataMap row = helper.getDataRow("select * from jxt_msg where id=?", new String[]{"1"});
            assertEquals("u1", row.getString("to_user_id"));
            assertEquals("内容1", row.getString("msg_content"));
            assertEquals("", row.getString("msg_uri"));
            assertEquals("", row.getString("msg_title"));
            assertNull(helper.getDataRow("select * from jxt_msg where id=?", new String[]{"9"}));

            helper.setMessageReaded(new MessageBean(row));
            assertEquals(1, helper.getUnreadMessageCount());
            List<DataMap> rows = helper.getDataList("select id from jxt_msg where to_user_id=? order by id desc",
                    new String[]{"u1"});
            assertEquals(3, rows.size());
            assertEquals("3", rows.get(0).getString("id"));
            assertFalse(helper.executeSql("insert into nowhere values (1)", new Object[0]));
        }
    }
}
