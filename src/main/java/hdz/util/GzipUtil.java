/*
 * Compresses and decompresses data as gzip or as a deflate stream using java.util.zip. The stream
 * methods copy through a 1 KB buffer and report success as a boolean, logging exceptions through
 * Config.log when it is set. The byte-array overloads wrap the data in in-memory streams, call the
 * matching stream method, and return the collected bytes or null on failure.
 */
package hdz.util;

import hdz.base.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public final class GzipUtil { 
	public static boolean gzipEncode(InputStream input, OutputStream output) {
		boolean result = false;
		GZIPOutputStream gzos = null;
		
		try {
			// Closing gzos in finally also closes the caller's output stream, and that close is
			// what writes the gzip trailer; the input stream is left open.
			gzos = new GZIPOutputStream(output);
			byte[] bytes = new byte[1024];
			int len = 0;
			
			while ( (len = input.read(bytes)) > 0) {
				gzos.write(bytes, 0, len);
			}
			
			result = true;
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipEncode", ex.getMessage());
			}
		} finally {
			if (gzos !=null) {
				try {
					gzos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	
	public static byte[] gzipEncode(byte[] bytes) {
		// Built outside the try, so a null array throws NullPointerException to the caller instead
		// of being logged.
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		byte[] result = null;
		try {
			boolean rlt = gzipEncode(bais, bos);
			if (rlt) {
				// toByteArray runs only after gzipEncode has closed the gzip stream, so the buffer
				// already holds the complete data including the trailer.
				result = bos.toByteArray();
			}
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipEncode", ex.getMessage());
			}	
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
			}
			try {
				bos.close();
			} catch (IOException e) {
			}
		}
		
		return result;
	}	
	
	
	public static boolean gzipDecode(InputStream input, OutputStream output) {
		boolean result = false;
		GZIPInputStream  gzis  = null;
		
		try {
			// The constructor reads and checks the gzip header at once, so non-gzip input fails
			// here and returns false; closing gzis in finally closes the caller's input, not the
			// output.
			gzis = new GZIPInputStream(input);
			byte[] bytes = new byte[1024];
			int len = 0;
			
			while ((len = gzis.read(bytes)) > 0) {
				output.write(bytes, 0, len);
			}
			
			result = true;
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipDecode", ex.getMessage());
			}	
		} finally {
			if (gzis !=null){
				try {
					gzis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return result;
	}	
	
	
	public static byte[] gzipDecode(byte[] bytes) {
		InputStream is = null;
		ByteArrayOutputStream os = null;
		
		byte[] result = null;
		try {
			is = new ByteArrayInputStream(bytes);
			os = new ByteArrayOutputStream();
			
			boolean rlt = gzipDecode(is, os);
			if (rlt) {
				result = os.toByteArray();
			}
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipDecode", ex.getMessage());
			}	
		} finally {
			if (is !=null){
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (os !=null){
				try {
					os.close();
				} catch (IOException ex) {
				}
			}
		}	
		return result;
	}	
	
	public static boolean deflateEncode(InputStream input, OutputStream output) {
		boolean result = false;
		DeflaterOutputStream gzos = null;
		
		try {
			// DeflaterOutputStream writes zlib-wrapped deflate data by default, which is the
			// format InflaterInputStream in deflateDecode expects; closing it in finally finishes
			// the stream and closes the caller's output.
			gzos = new DeflaterOutputStream(output);
			byte[] bytes = new byte[1024];
			int len = 0;
			
			while ( (len = input.read(bytes)) > 0) {
				gzos.write(bytes, 0, len);
			}
			
			result = true;
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipEncode", ex.getMessage());
			}
		} finally {
			if (gzos !=null) {
				try {
					gzos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public static boolean deflateDecode(InputStream input, OutputStream output) {
		boolean result = false;
		InflaterInputStream  gzis  = null;
		
		try {
			// Corrupt or truncated data surfaces as an exception from read, which is logged and
			// leaves the result false.
			gzis = new InflaterInputStream(input);
			byte[] bytes = new byte[1024];
			int len = 0;
			
			while ((len = gzis.read(bytes)) > 0) {
				output.write(bytes, 0, len);
			}
			
			result = true;
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("deflateDecode", ex.getMessage());
			}	
		} finally {
			if (gzis !=null){
				try {
					gzis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	public static byte[] deflateEncode(byte[] bytes) {
		// As in the gzip overload, a null array throws here before the try, and the bytes are read
		// only after the deflate stream is closed.
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		byte[] result = null;
		try {
			boolean rlt = deflateEncode(bais, bos);
			if (rlt) {
				result = bos.toByteArray();
			}
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipEncode", ex.getMessage());
			}	
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}	
	
	
	public static byte[] deflateDecode(byte[] bytes) {
		// Unlike gzipDecode(byte[]), null input returns null before any stream is built, so
		// nothing is logged.
		if (bytes==null) {return null;}
		
		InputStream is = null;
		ByteArrayOutputStream os = null;
		
		byte[] result = null;
		try {
			is = new ByteArrayInputStream(bytes);
			os = new ByteArrayOutputStream();
			
			boolean rlt = deflateDecode(is, os);
			if (rlt) {
				result = os.toByteArray();
			}
		} catch (Exception ex) {
			if (Config.log!=null) {
				Config.log.error("gzipDecode", ex.getMessage());
			}	
		} finally {
			if (is !=null){
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (os !=null){
				try {
					os.close();
				} catch (IOException ex) {
				}
			}
		}	
		return result;
	}		
}
