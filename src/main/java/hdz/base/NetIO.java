/*
 * Static helpers for moving bytes between files, streams and HTTP, covering whole or fixed-length
 * reads and writes, GET and POST through HttpRequest, text files in a named encoding, and gzip
 * copying between streams. The byte and HTTP helpers pass failures to Config.throwException and
 * return null or false if that call returns. The text and gzip helpers instead record the
 * exception with Config.setLastError and return null or false. readTextFromFilePath builds on
 * readBytesFromFile, which builds on readBytesFromStream.
 */
package hdz.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NetIO {

	/** 从本地文件读取指定长度个字节，如果length的值为int.MaxValue或0,则表示读取整个文件*/			
	public static byte[] readBytesFromFile(String filePath, int length) throws Exception
	{
		try (FileInputStream stream = new FileInputStream(filePath)) {
			return readBytesFromStream(stream, length);
		}
	}
	/** 从流中读取指定长度个字节，如果length的值为int.MaxValue或0,则表示读取整个文件*/			
	public static byte[] readBytesFromStream(InputStream stream, int length) throws Exception
	{
		if (stream == null)
		{
			return null;
		}
		try
		{
			// Either sentinel reads until end of stream, and any other length must be available in
			// full.
			if (length == Integer.MAX_VALUE || length == 0)
			{
				int readLen = 0;
				try(ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);){
					byte[] buffer = new byte[1024];
					while (readLen != -1)
					{
						readLen = stream.read(buffer, 0, buffer.length);
						if (readLen == -1 )
						{
							break;
						}
						else if (readLen > 0)
						{
							outStream.write(buffer, 0, readLen);
						}
					}
					outStream.close();						
					return outStream.toByteArray();
				}
				
			}
			else
			{
				// The fixed-length read loops because read may return fewer bytes: for length 10
				// and reads of 4 then 6, readIndex goes 0→4→10 and length goes 10→6→0. End of
				// stream before that throws MessageException code 1, which the catch below hands
				// to Config.throwException like any other failure. A negative length fails at this
				// allocation the same way.
				byte[] result = new byte[length];
				int readLen = 0;
				int readIndex = 0;
				while (length > 0)
				{
					readLen = stream.read(result, readIndex, length);
					if (readLen == -1)
					{
						throw new MessageException(1, "readBytesFromStream读写错误");
					}
					else
					{
						readIndex += readLen;
						length -= readLen;
					}
				}
				return result;
			}
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
			return null;
		}
	}		
	public static boolean writeBytesToStream(OutputStream stream, byte[] bytes) throws Exception
	{
		try
		{
			stream.write(bytes, 0, bytes.length);
			return true;
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
			return false;
		}
	}
	public static boolean writeBytesToFilePath(String filePath, byte[] bytes) throws Exception
	{
		try
		{
			File f = new File(filePath);
			// An existing file is deleted and recreated, so the file ends up holding exactly
			// bytes.
			if (f.exists())
			{
				f.delete();
			}
			f.createNewFile();
			FileOutputStream stream = new FileOutputStream(f);
			stream.write(bytes, 0, bytes.length);
			stream.flush();
			stream.close();
			return true;
		}
		catch (Exception ex)
		{
			Config.throwException(ex, 0);
			return false;
		}
	}
	
	public static byte[] getHttpResponseDataByGet(String url, String query) throws Exception
	{
		url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		byte[] result = null;
		
		try
		{
			// The request is disposed (closed) on failure too.
			try (HttpRequest request = new HttpRequest(url)) {
				request.sendRequest("GET", null);
				// The status code is not examined, so a 404 or 5xx body read from the error stream
				// is returned like a success.
				result = request.getResponseData();
			}
		}
		catch (Exception exp)
		{
			Config.throwException(exp, 0);	
		}
		return result;
	}
    public static byte[] getHttpResponseDataByPost(String url,byte[] data) throws Exception{
    	byte[] result = null;
		try
		{
			try (HttpRequest request = new HttpRequest(url)) {
				request.sendRequest("POST", data);
				result = request.getResponseData();
			}
		}
		catch (Exception exp)
		{
			Config.throwException(exp, 0);	
		}

		return result;
    }
	
	public static String readTextFromFilePath(String filePath, String encodingName)
	{
		try
		{
			// Integer.MAX_VALUE selects the read-to-end mode, so the whole file is read.
			byte[] data = readBytesFromFile(filePath,Integer.MAX_VALUE);
			String result = new String(data,0,data.length,encodingName);
			return result;
		}
		catch (Exception ex)
		{
			Config.setLastError(ex);
			return null;
		}
	}
	public static boolean writeTextToFilePath(String filePath, String text, String encodingName)
	{
		try
		{
			return writeBytesToFilePath(filePath, text.getBytes(encodingName));
		}
		catch (Exception ex)
		{
			Config.setLastError(ex);
			return false;
		}
	}

	public static boolean gzipEncode(InputStream inputStream,OutputStream outputStream)
	{
		try
		{
			GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);			
			byte[] buffer = new byte[1024];
			int readLen = 0;
			// Copies until read returns 0 or -1. finish writes the gzip trailer, and close also
			// closes outputStream, as inputStream is closed above.
			while ((readLen = inputStream.read(buffer)) > 0)
			{
				gzipStream.write(buffer,0,readLen);
			}
			inputStream.close();
			gzipStream.finish();
			gzipStream.close();
			return true;
		}
		catch (Exception ex)
		{
			Config.setLastError(ex);
			return false;
		}
	}
	public static boolean gzipDecode(InputStream inputStream,OutputStream outputStream)
	{
		try
		{
			// Both streams are closed on success, so callers cannot keep using outputStream
			// afterwards.
			GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
			byte[] buffer = new byte[1024];
			int readLen = 0;
			while ((readLen = gzipStream.read(buffer)) > 0)
			{
				outputStream.write(buffer,0,readLen);
			}
			gzipStream.close();
			outputStream.close();
			return true;
		}
		catch (Exception ex)
		{
			Config.setLastError(ex);
			return false;
		}
	}	
	
    public static boolean IsFileExistAtFilePath(String filePath)
    {
        File fileInfo = new File(filePath);
        // isFile is true only for an existing regular file, so directories give false.
        return (fileInfo.isFile() && fileInfo.exists());
    }
	
}
