/*
 * Reverses several encodings: URL escapes, DES ciphertext given as hex, byte-wise subtraction of a
 * repeating key, and plain hex. The DES and key-offset paths derive their key from
 * Function.md5GetByteS of a password, then thin wrappers render the raw bytes as hex, UTF-8 or
 * platform-default text.
 */
package hdz.util;

import hdz.base.Config;
import hdz.base.ConvertHelp;
import hdz.base.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class DecodeUtil { 
	
	public static String urlDecode(String s, String characterSet) throws Exception {
		if (s == null || "".equals(s)) {
			return "";
		}
		// When Function.isValidate rejects the charset name the code falls back to UTF-8;
		// URLDecoder also turns '+' into a space.
		if (!Function.isValidate(characterSet)) {
			characterSet = "UTF-8";
		}
		return URLDecoder.decode(s, characterSet);
	}

    private static SecretKey createSecretKey(String algorithm, String provider) {
        SecretKey key = null;
        try {
            KeyGenerator gen = provider == null ? KeyGenerator.getInstance(algorithm)
                    : KeyGenerator.getInstance(algorithm, provider);
            key = gen.generateKey();
        } catch (Exception e) {
        }
        return key;
    }
    
    /**
     * The key is the first 8 bytes of the password's MD5, as in Function.desEncrypt. Gives null
     * when decryption fails.
     */
    public static byte[] desDecodeAsByteArray(String SrcByts, String password) {
    	SecretKey key = new SecretKeySpec(Function.md5GetByteS(password), 0, 8, "DES");
    	byte[] result = null;
        try {
            // Given only an algorithm name, Cipher uses the provider's default mode and padding,
            // which must match the side that encrypted the data.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Any exception here, in hex parsing or in doFinal, is printed and leaves result null.
            byte[] byts = ConvertHelp.hexstrToBytes(SrcByts);
            result = cipher.doFinal(byts);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
    }
    
    public static String desDecodeAsHexString(String SrcByts, String password) {
    	return ConvertHelp.bytesToHexstr(desDecodeAsByteArray(SrcByts, password));
    }
    
    public static String desDecodeAsAsciiString(String SrcByts, String password) {
    	byte[] byts=desDecodeAsByteArray(SrcByts, password);
        // new String(byte[]) decodes with the platform default charset, so non-ASCII output can
        // differ between machines.
        return byts == null ? null : new String(byts);
    }
    
    public static String desDecodeAsUtf8String(String SrcByts, String password) {
    	byte[] byts= desDecodeAsByteArray(SrcByts, password);
        return byts == null ? null : new String(byts, StandardCharsets.UTF_8);
    }

    /**
     * Subtracts keyBytes[i % keyBytes.length] from each data byte, cycling through the key.
     * Example: data -100 with key 100 gives -200, which is below -128, so 256 is added for 56;
     * data 100 with key -100 gives 200, which the byte cast wraps to -56. An empty key with
     * non-empty data throws ArithmeticException from the modulo.
     */
    public static byte[] bytesOffsetDecodeAsByteArray(byte[] dataBytes, byte[] keyBytes) throws Exception {
	    byte[] result = new byte[dataBytes.length];
	    
	    for (int i = 0; i < dataBytes.length; i++) { 
	      int cnt = i % keyBytes.length;

	      int byVar = (dataBytes[i]-keyBytes[cnt]);
	      if (byVar < -128)  {
	    	  byVar += 256;
	      }
	      result[i] = (byte)byVar;
	    } 

	    return result;
    }
    
    
    public static byte[] bytesOffsetDecodeAsByteArray(byte[] dataBytes, String key) throws Exception {
	    byte[] keyMd5 = Function.md5GetByteS(key);
	    return bytesOffsetDecodeAsByteArray(dataBytes, keyMd5) ;
    }
    
    
    public static String bytesOffsetDecodeAsUtf8String(byte[] dataBytes, String key) throws Exception {
	    byte[] keyMd5 = Function.md5GetByteS(key);
	    byte[] result = bytesOffsetDecodeAsByteArray(dataBytes, keyMd5);
	    return new String(result, StandardCharsets.UTF_8);
    }   
    
    public static String bytesOffsetDecodeAsAsciiString(byte[] dataBytes, String key) throws Exception {
	    byte[] keyMd5 = Function.md5GetByteS(key);
	    byte[] result = bytesOffsetDecodeAsByteArray(dataBytes, keyMd5);
	    return new String(result);
    }   


    public static byte[] hexStringDecodeAsBytesArray(String hexString) {
        // Two hex digits make one byte, so "4A6f" gives 0x4A and 0x6F; integer halving drops an
        // odd final digit, and characters parseInt rejects throw NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];

        int index = 0;
        for(int i = 0; i < bytes.length; i ++) {
            bytes[i] = (byte) (0xff & Integer.parseInt(hexString.substring(index, index + 2), 16));
            index += 2;
        }

        return bytes;
    }
    
    public static String hexStringDecodeAsTheString(String hexString, String stringCode) {
    	// An unknown charset name is logged as a warning and yields null, while bad hex digits
    	// still throw.
    	if ( !Function.isValidate(stringCode) ) {
    		stringCode = "UTF-8";
    	}
        try {
        	byte[] bytes = hexStringDecodeAsBytesArray(hexString);
			return new String(bytes, stringCode);
		} catch (UnsupportedEncodingException e) {
			if (Config.log!=null) {
				Config.log.warn("hexStringDecodeAsXXXString", e.getMessage());
			}	
		}
    	return null;
    }    
    
    public static String hexStringDecodeAsUtf8String(String hexString) {
    	byte[] bytes = hexStringDecodeAsBytesArray(hexString);
    	return new String(bytes, StandardCharsets.UTF_8);
    }     

    
}
