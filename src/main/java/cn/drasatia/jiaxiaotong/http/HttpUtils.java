/*
 * Sends HTTP requests with a fixed set of headers and hands the result to callbacks.
 * doRequestWithNewThread runs createRequest on a new thread. createRequest reads the stored token,
 * cookie and ETag from PreferencesService, lets the before hook adjust the request, sends GET or
 * POST depending on the body's type, and passes the same request object to the callback.
 * Successful bodies may be decoded with a key derived from a response header, and they are cached
 * in a file named by the URL's hash. getBitmap is a separate synchronous GET.
 */
package cn.drasatia.jiaxiaotong.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import cn.drasatia.jiaxiaotong.MyApplication;
import cn.drasatia.jiaxiaotong.core.PreferencesService;
import cn.drasatia.jiaxiaotong.core.URLConfig;

import hdz.android.BaseApplication;
import hdz.android.cache.FileUtilsFactory;
import hdz.android.util.CommonUtils;
import hdz.base.Function;
import hdz.base.HttpRequest;
import hdz.base.MutilPost;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    public static final String responseText = "responseText";
    private final static String private_key = "YOUR_PRIVATE_KEY";

    /**
     * Returns at once, and the callback runs on the new thread, so UI work in it must be posted to
     * the main thread. Anything that escapes createRequest reaches the callback as a null request.
     */
    public static void doRequestWithNewThread(final String url, final Object value,
                                              final HttpCallback before, final HttpCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    createRequest(url, value, before, callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) callback.invoke(null);
                }
            }
        };
        new Thread(runnable).start();
    }

    private static void createRequest(String url, Object value,
                                      HttpCallback before, HttpCallback callback) throws Exception {
        HttpRequest request = null;
        // Set once the callback has been handed the response, so an exception it throws does not
        // bring a second call from the catch below.
        boolean answered = false;
        try {
            PreferencesService service = PreferencesService.instance(BaseApplication.getContext());
            String publickey = null;
            String token = null;
            String cookie = null;
            String ctag = null;
            try {
                // The public_key header carries the current time as 14 digits in yyyyMMddHHmmss
                // form; if reading preferences fails, any value not yet read stays null.
                publickey = Function.getNowString("yyyyMMddHHmmss");
                token = service.getString("TOKEN_NUM", null);
                cookie = service.getString("COOKIE", null);
                ctag = service.getString("ETAG", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.e("访问URL", url);
            try {
                request = new HttpRequest(url);
                if (cookie != null) {
                    request.setRequestHeader("cookie", cookie);
                }
                if (token != null) {
                    request.setRequestHeader("token_num", token);
                }
                // One stored ETAG is sent for every URL, and it is replaced by whichever response
                // last carried one.
                request.setRequestHeader("If-None-Match", ctag);
                request.setRequestHeader("public_key", publickey);
                request.setRequestHeader("Accept-Encoding", "gzip");
                String apptype = "EJX";
                try {
                    apptype = URLEncoder.encode("E家校", "utf-8");
                } catch (Exception ex) {
                }
                request.setRequestHeader("apptype", apptype);
                request.setRequestHeader("devicetype", "android");
                request.setRequestHeader("usertype", "patriarch");
                request.setRequestHeader("systemvesion", Build.VERSION.RELEASE);
                request.setRequestHeader("appversion", CommonUtils.getVersionName(MyApplication.instance()));
                request.setRequestHeader("version_no", CommonUtils.getVersionCode(MyApplication.instance()));
                // A missing or failing preference drops only that one header, because the
                // exception is swallowed.
                try {
                    request.setRequestHeader("USER_ID", service.get("user_id").toString());
                } catch (Exception e) {
                }
                try {
                    request.setRequestHeader("SCHOOL_ID", service.get("school_id").toString());
                } catch (Exception e) {
                }
                try {
                    request.setRequestHeader("TO_ID", service.get("student_id").toString());
                } catch (Exception e) {
                }
                // The hook runs after the default headers, so it can override them, but before the
                // body's Content-Length and Content-Type are set.
                if (before != null) before.invoke(request);
                int responseCode = 0;
                // The body's type picks the method: null sends GET, and a String is posted in the
                // platform default charset. A byte array is posted as is, a Map as UTF-8 form data
                // and a MutilPost as multipart with its boundary. Any other type sends nothing, so
                // responseCode stays 0 and the final else branch runs.
                if (value == null) {
                    responseCode = request.sendRequest("GET", null);
                } else if (value instanceof String) {
                    byte[] bytes = value.toString().getBytes();
                    request.setRequestHeader("Content-Length", "" + bytes.length);
                    responseCode = request.sendRequest("POST", bytes);
                } else if (value instanceof byte[]) {
                    byte[] bytes = (byte[]) value;
                    request.setRequestHeader("Content-Length", "" + bytes.length);
                    responseCode = request.sendRequest("POST", bytes);
                } else if (value instanceof Map) {
                    byte[] bytes = mapToString((Map) value).getBytes("UTF-8");
                    request.setRequestHeader("Content-Length", "" + bytes.length);
                    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
                    responseCode = request.sendRequest("POST", bytes);
                } else if (value instanceof MutilPost) {
                    MutilPost mutilPost = (MutilPost) value;
                    byte[] bytes = mutilPost.getPostData();
                    request.setRequestHeader("Content-Type", "multipart/form-data; boundary=" + mutilPost.mBoundary);
                    request.setRequestHeader("Content-Length", "" + bytes.length);
                    responseCode = request.sendRequest("POST", bytes);
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Response headers are read with the body, so the body comes first.
                    byte[] result = request.getResponseData();
                    String etag = request.getResponseHeader("Etag", null);
                    if (etag != null) {
                        service.put("ETAG", etag);
                    }

                    String server_publickey = request.getResponseHeader("public_key", null);
                    if (server_publickey != null) {
                        // Responses without a public_key header are used as sent; otherwise the
                        // body is decoded with an MD5 digest of that header joined with
                        // private_key.
                        result = Function.bytesOffsetDecode(result, Function.md5GetByteS(server_publickey + private_key));
                    }
                    String valueText = new String(result, "utf-8");
                    // The file name depends on the URL only through hashCode, so two URLs with
                    // equal hashes share one cache file.
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(valueText, URLConfig.DATA_CACHE_PATH + url.hashCode());
                    answered = true;
                    if (callback != null)
                        callback.invoke(request);
                } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    String etag = request.getResponseHeader("Etag", null);
                    if (etag != null) {
                        service.put("ETAG", etag);
                    }
                    String valueText = (String) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(URLConfig.DATA_CACHE_PATH + url.hashCode());
                    answered = true;
                    if (callback != null)
                        callback.invoke(request);
                } else {
                    answered = true;
                    if (callback != null) callback.invoke(request);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                // A failure before the callback, such as a network error, still reaches it; the
                // request is null if its constructor threw.
                if (callback != null && !answered) callback.invoke(request);
            }
        } finally {
            // Disposal happens after the callback returns, so the callback must read all it needs
            // from the request before returning.
            if (request != null)
                request.dispose(1);
        }
    }

    /**
     * Joins non-null entries as key=value in the map's iteration order, URL-encoding values but
     * not keys, and trims the leading &. For example, {a=1, b=null, c=2} gives a=1&c=2. A null
     * map, an empty map or a map holding only null values gives an empty string.
     */
    private static String mapToString(Map<String, Object> map) {
        if (map != null) {
            StringBuilder sbBuffer = new StringBuilder(1024);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    sbBuffer.append("&").append(entry.getKey()).append("=").append(Function.urlEncode(entry.getValue().toString(), "utf-8"));
                }
            }
            if (sbBuffer.length() > 0) sbBuffer.deleteCharAt(0);
            return sbBuffer.toString();
        } else {
            return "";
        }
    }

    /**
     * Runs on the caller's thread and returns the decoded image for a 200 response. It returns
     * null for other statuses, for exceptions and for data BitmapFactory cannot decode.
     */
    public static Bitmap getBitmap(String url) {
        HttpRequest request = null;
        Bitmap bitmap = null;
        try {
            try {
                request = new HttpRequest(url);
                request.sendRequest("GET", null);
                int responseCode = request.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    byte[] result = request.getResponseData();
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result));
                }
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        } finally {
            if (request != null) {
                try {
                    // Errors while disposing are only printed, so they never change the returned
                    // bitmap.
                    request.dispose(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
