/*
 * Wraps one HttpURLConnection for a single request. The constructor opens the connection and
 * applies the defaults, and the setters then adjust timeouts, headers and gzip flags. sendRequest
 * writes the body and picks the response stream by status code, and fecthRespose reads that stream
 * once into a byte array that the getters share. Calls must follow that order: fecthRespose reads
 * the stream that sendRequest chose, and request headers can only be set before the connection is
 * made. close, or dispose, releases the streams and disconnects, while the static settings and the
 * https socket factory apply process-wide.
 */
package hdz.base;

import hdz.util.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpRequest implements AutoCloseable
{

	private static int DefaultConnectTimeout = 120000;
	private static String DefaultContentType = "application/x-www-form-urlencoded";
	private static int DefaultReadTimeout    = 120000;
	
	private boolean willGzipContent = false;
	private boolean willAcceptGzip = false;
	
    static{
    	// These system properties are set once at class load for the whole JVM. Connections made
    	// here still get the 120000 ms defaults, because explicit setConnectTimeout and
    	// setReadTimeout calls take precedence over these properties.
    	System.setProperty("sun.net.client.defaultConnectTimeout", "60000");
		System.setProperty("sun.net.client.defaultReadTimeout", "60000");
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");	
    }
    
    public static void setDefaultConentType(String contentType){
    	DefaultContentType = contentType;
    }
	public static void setDefaultConnectTimeout(int millsSeconds){
		DefaultConnectTimeout = millsSeconds;
	}
	
	public static void setDefaultReadTimeout(int millsSeconds){
		DefaultReadTimeout = millsSeconds;
	}
	
	public HttpURLConnection netRef = null; 
	public int StatusCode = -1;
	public String RequestURL = null;	
	protected Map<String,List<String>> headerMap = null;
	protected InputStream inputStreamRef = null; 
	protected OutputStream outputStreamRef = null;	
	/**
	 * Guard for fecthRespose, set to 1 once the body has been read, so repeated getter calls reuse
	 * responseData instead of reading the consumed stream again.
	 */
	private volatile int hasReadResponseData = 0;
	private volatile byte[] responseData = null;
	
	public void setConnectTimeout(int millsSeconds){
		netRef.setConnectTimeout(millsSeconds);
	}
	public void setReadTimeout(int millsSeconds){
		netRef.setReadTimeout(millsSeconds);
	}
	public void setRequestHeader(String name,String value){
		// Names are trimmed and upper-cased, and getRequestHeader upper-cases its lookup the same
		// way, so getRequestHeader("content-type", null) finds a value set as "Content-Type".
		netRef.setRequestProperty(name.trim().toUpperCase(), value);
	}
	public void setGzipPostData(boolean isGzip){
		this.willGzipContent = isGzip;
	}
	public void setAcceptGzip(boolean acceptGzip){
		this.willAcceptGzip = acceptGzip;
	}
	
	public String getRequestHeader(String name,String defaultValue){
		String value = netRef.getRequestProperty(name.toUpperCase());
		if( value != null){
			return value;
		}
		return defaultValue;
	}
	public HttpRequest(String urlString){
		RequestURL = urlString;
		headerMap = new HashMap<>();
		URLConnection.setDefaultAllowUserInteraction(false);
		
		try {
			if( RequestURL != null && RequestURL.startsWith("https://")){
				netRef = createHttpsConnection(RequestURL);
			}else if( RequestURL != null && RequestURL.startsWith("http://")){
				netRef = createHttpConnection(RequestURL);
			}
			// Redirects are not followed, so a 302 reaches sendRequest, which reads its body the
			// same way as a 200.
			netRef.setInstanceFollowRedirects(false);
			
			netRef.setConnectTimeout(DefaultConnectTimeout);
			netRef.setReadTimeout(DefaultReadTimeout);
			
			netRef.setDoInput(true);
			netRef.setDoOutput(true);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	public int sendRequest(String method,byte[] data) throws Exception
	{
		netRef.setRequestMethod(method);
			// 压缩请求数据
		if( willGzipContent ){
			setRequestHeader("Content-Encoding", "gzip");
			// Compression happens before Content-Length is computed below, so that length counts
			// the gzipped bytes.
			data = GzipUtil.gzipEncode(data);
		}
			//请求解压缩
		if( willAcceptGzip ){
			setRequestHeader("Accept-Encoding", "gzip,deflate");
		}
		

		// The default Content-Type is added only when a body is given and the caller has not set
		// one.
		if (getRequestHeader("Content-Type",null) == null && data != null)
		{
			setRequestHeader("Content-Type", DefaultContentType);
		}

		if ("POST".equalsIgnoreCase(method) && data != null)
		{
			setRequestHeader("Content-Length", String.valueOf(data.length));
		}
		else
		{
			// Any method other than POST, or a POST without data, sends no body, so output is
			// switched off before connecting.
			netRef.setDoOutput(false);
		}

		netRef.connect();

		if ("POST".equalsIgnoreCase(method) && data != null)
		{
			try( OutputStream stream = netRef.getOutputStream() ){
				stream.write(data);
				stream.flush();
			}catch (Throwable e) {
				throw e;
			}
		}

		StatusCode = netRef.getResponseCode();
		
		// Status 200, 201, 202 and 302 read the normal stream, and 404 or 500 and above read the
		// error stream. Any other status, or a null stream from those branches, falls through to
		// the checks below, which try the error stream and then the input stream.
		if( StatusCode == HttpURLConnection.HTTP_OK || StatusCode == HttpURLConnection.HTTP_CREATED   || StatusCode == HttpURLConnection.HTTP_ACCEPTED || StatusCode == HttpURLConnection.HTTP_MOVED_TEMP)
		{
			inputStreamRef =  netRef.getInputStream();
		}else if( StatusCode == HttpURLConnection.HTTP_NOT_FOUND || StatusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR){
			inputStreamRef = netRef.getErrorStream();
		}
		
		if( inputStreamRef == null){
			inputStreamRef = netRef.getErrorStream();
		}
		if( inputStreamRef == null){			
			inputStreamRef =  netRef.getInputStream();
		}
		
	    return StatusCode;		
	}
	
	public int getResponseCode(){
		return StatusCode;
	}
	/**
	 * Runs once per instance and needs sendRequest first, since it reads inputStreamRef. A
	 * Content-Length of -1 (unknown) reads to the end of the stream, a positive length reads until
	 * that many bytes have arrived or the stream ends, and 0 leaves an empty array. A gzip
	 * Content-Encoding is decoded only after the whole body is buffered.
	 */
	public void fecthRespose() throws IOException{
		
		if( hasReadResponseData == 1){
			return;
		}
		hasReadResponseData = 1;
		// HttpURLConnection's header map includes a null key for the status line, which
		// getResponseHeader skips.
		headerMap.putAll(netRef.getHeaderFields());
		int maxLength = netRef.getContentLength();
		String contentEncoding = netRef.getContentEncoding();
		
		try(ByteArrayOutputStream stream = new ByteArrayOutputStream(1024)){
			int readLen = 0;
			byte[] data = new byte[1024];
			
            if (maxLength == -1)
            {                
            	while ((readLen = inputStreamRef.read(data,0,1024)) != -1){
            		stream.write(data, 0, readLen);
            	}
            }else if (maxLength > 0)
            {
            	for(int i=0; i<maxLength;){
            		readLen = inputStreamRef.read(data,0,1024);
            		if(readLen == -1 ){
            			break;
            		}
            		i+=readLen;
            		stream.write(data, 0, readLen);
            	}
            }
            responseData = stream.toByteArray();
		}
		
		if( contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)){
			responseData = GzipUtil.gzipDecode(responseData);
		}
	}
	public byte[] getResponseData() throws Exception
	{
		fecthRespose();
        return responseData;
	}
	public String getResponseText(String readEncoding) throws Exception
	{
		
		byte[] data = getResponseData();
		String responseText = null;
		if(data != null){
			responseText = new String(data,0, data.length,readEncoding);
		}
         
        return responseText;
	}

	public Map<String,List<String>> getResponseHeaders()
	{
		return headerMap;
	}
	
	/**
	 * Case-insensitive lookup that returns the first value of the matching header. If several keys
	 * match under different case, the last one iterated wins. defaultValue comes back when none
	 * match, or before fecthRespose has filled headerMap.
	 */
	public String getResponseHeader(String name,String defaultValue){
		String result = defaultValue;
		for (String key : headerMap.keySet()) {			
			if( key != null && key.equalsIgnoreCase(name) ){
				result = headerMap.get(key).get(0);
			}
		}
		return result;
	}
	
	@Override
	public void close()
	{
		// Each stream is set to null after closing, so a second close, via dispose or
		// try-with-resources, skips it.
		if (inputStreamRef != null){
			try {
				inputStreamRef.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStreamRef = null;
		}
		if (outputStreamRef != null){
			try {
				outputStreamRef.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStreamRef = null;
		}

		if (netRef != null)
		{
			netRef.disconnect();
		}				
	}
	
	/**
	 * The reason argument is ignored; this is close under another signature.
	 */
	public void dispose(int reason){
		close();
	}
    private static HttpURLConnection createHttpConnection(String urlString) throws Exception
    {
    	URL url = new URL(urlString);
    	return (HttpURLConnection)url.openConnection();      
    }
    private static HttpsURLConnection createHttpsConnection(String urlString) throws Exception
    {
        // Default trust managers and hostname verifier validate the server
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new java.security.SecureRandom());
        // Replaces the JVM-wide default socket factory on every https request, so it also affects
        // HttpsURLConnections opened elsewhere without their own factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        URL url = new URL(urlString);
        return (HttpsURLConnection)url.openConnection();                
    }
}
