/*
 * Computes MD5 digests of strings, byte arrays and files with MessageDigest, returning raw bytes
 * or hex text. String and byte results go through the private bytesToHexstr, which gives uppercase
 * hex, while the file digest is formatted in lowercase. Errors yield null and are logged through
 * Config.log or printed.
 */
package hdz.util;

import hdz.base.Config;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Util { 
    private static String bytesToHexstr(byte[] bts) {
		if (bts == null || bts.length==0) {
			return null;
		}
		
		StringBuilder strBuff = new StringBuilder(bts.length * 2);
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255, and a leading 0 pads single
			// digits: byte 10 becomes "0a" and byte -1 becomes "ff", and the whole string is
			// uppercased at the end.
			int val = bts[i] & 0xff;
			if (val < 16) {
				strBuff.append("0");
			}
			
			strBuff.append(Integer.toHexString(val));
		}
		return strBuff.toString().toUpperCase();
    }

   
	public static  String stringToMd5Hexstr(String input) {
		return bytesToHexstr(stringToMd5Bytes(input));
	}

	
	public static  byte[] stringToMd5Bytes(String input) {
		byte[] digest = null;

		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset, so non-ASCII strings can hash
			// differently across machines; a null input throws inside the try and yields null.
			mdInst.update(input.getBytes());
			digest = mdInst.digest();

		} catch (Exception e) {
			if (Config.log!=null) {
				Config.log.error("getMD5BytesByInputString", e.getMessage());
			}
			
		}

		return digest;
	}
	
	
	public static  byte[] bytesToMd5Bytes(byte[] byts) {
		byte[] digest = null;

		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			mdInst.update(byts);
			digest = mdInst.digest();

		} catch (Exception e) {
			if (Config.log!=null) {
				Config.log.error("getMD5BytesByInputBytes", e.getMessage());
			}
		}

		return digest;
	}
	
	public static  String bytesToMd5String(byte[] byts) {
		byte[] digest = null;

		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			mdInst.update(byts);
			digest = mdInst.digest();

		} catch (Exception e) {
			if (Config.log!=null) {
				Config.log.error("getMD5BytesByInputBytes", e.getMessage());
			}
			
		}
		
		return bytesToHexstr(digest);
	}	
	
    public static String getFileMD5T(String outFileName) {
        return getFileMD5T(new File(outFileName));
    }
    public static String getFileMD5T(File file) {
        BigInteger bi = null;
    	
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            try (FileInputStream in = new FileInputStream(file)) {
                while ((len = in.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
            }
            
            byte[] b = md.digest();
            // Signum 1 reads the digest as a positive number, so a set high bit in the first byte
            // does not produce a minus sign.
            bi = new BigInteger(1, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 32 hex digits with leading zeros kept; null when the file can't be read.
        return bi == null ? null : String.format("%032x", bi);
    }
	


	
}
