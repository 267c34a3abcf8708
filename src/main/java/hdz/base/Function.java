/*
 * Static helpers for time-based IDs, date text, hex, Base64, URL and XML encoding, DES and MD5
 * wrappers, reversible byte offsetting, query-string lookup and byte-array search. The time-ID
 * methods share one SimpleDateFormat and one rolling counter, so each is synchronized on the class
 * to keep both consistent across threads. Several encoders pass the charset name through
 * isValidate, so a null or empty name falls back to UTF-8. Failures mostly become null or partial
 * results, reported through the optional LogWriter, Config.setLastError or a printed stack trace.
 */
package hdz.base;

import hdz.util.DecodeUtil;
import hdz.util.Md5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 系统函数库
*/
public final class Function
{

    /**
     * Used when getTimeGUIDWithPrefix gets null; filled lazily on the first such call with three
     * random characters plus "-", and callers may preset it.
     */
    public volatile static String defaultTimeGuidPrefix;
    /**
     * Used when getTimeGUIDWithSuffix gets null; filled lazily with "-" plus three random
     * characters.
     */
    public volatile static String defaultTimeGuidSuffix;
    /**
     * Alphabet sampled by getRandomString: uppercase letters and digits only.
     */
    private final static String keys = "QWERTTYUIOPASDFGHJKLZXCVBNM1234567890";

    /**
     * Optional sink for encoding errors; while it is null those errors are dropped without a
     * trace.
     */
    private static LogWriter log;

    public static void setLogWriter(LogWriter writer) {
      log=writer;
    }

    /**
     * Rolling counter appended to every time GUID: from 10, incrementAndGet yields 11..99 and a
     * value of 100 resets it to 10, so it is always two digits and 90 calls in one millisecond get
     * distinct IDs.
     */
    private static AtomicInteger RandomSeed = new AtomicInteger(10);
    /**
     * SimpleDateFormat is not thread-safe; every use of this shared instance sits inside a static
     * synchronized method, and any new caller must be synchronized the same way.
     */
    private static SimpleDateFormat simple2 = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * 产生唯一GUID
     * @return  返回 yyyyMMddHHmmssSSS 共17位日期时间+毫秒，后接2位递增ID
     */
    synchronized public static String getTimeGUID() {
        if(RandomSeed.incrementAndGet()>99) {
            RandomSeed.set(10);
        }
        // Gives 17 timestamp digits followed by the two counter digits, 19 characters in all.
        return  simple2.format(Calendar.getInstance().getTime()) +
                 RandomSeed.get();
    }
    
    
   /**
    * 获取长整型唯一号，由GUID转换而来
    */
   synchronized public static long getTimeGUIDAsLong() {
       if(RandomSeed.incrementAndGet()>99) {
           RandomSeed.set(10);
       }
       // Multiplying by 100 shifts the 17-digit timestamp two decimal places so the counter fills
       // the last two digits; the 19-digit result fits in a long for years up to 9223.
       return Long.valueOf(simple2.format(Calendar.getInstance().getTime())).longValue() * 100 +
              RandomSeed.get();                
    }

    /**
     * 取系统当前时间 格式：yyyyMMddHHmmssSSS
     * @return 返回yyyyMMddHHmmssSSS长整型
     */
    synchronized public static long getTimeMillisecond() {
        // A yyyyMMddHHmmssSSS number, not epoch milliseconds, so differences between two values
        // are not durations.
        return Long.valueOf(simple2.format(Calendar.getInstance().getTime())).longValue();
    }



    /**
     * 获取自定义前缀的GUID，前缀为null时使用默认的随机前缀
     * @return 返回格式 前缀+yyyyMMddHHmmssSSS+2位递增ID
     */
    synchronized public static  String getTimeGUIDWithPrefix(String prefix) {
        if(RandomSeed.incrementAndGet()>99) {
            RandomSeed.set(10);
        }
        // A non-null prefix, even an empty one, is used as given and never stored.
        if(prefix!=null)
        return prefix + simple2.format(Calendar.getInstance().getTime()) +
              RandomSeed.get();
        if(defaultTimeGuidPrefix==null)
           defaultTimeGuidPrefix=getRandomString(3)+"-";

           return defaultTimeGuidPrefix + simple2.format(Calendar.getInstance().getTime()) +
                          RandomSeed.get();


    }
    
    /**
     * Works like getTimeGUIDWithPrefix, with the counter, null check and lazy default the same,
     * but the text goes after the two-digit counter.
     */
    synchronized public static  String getTimeGUIDWithSuffix(String suffix) {
        if(RandomSeed.incrementAndGet()>99) {
            RandomSeed.set(10);
        }
        if(suffix!=null)
        return simple2.format(Calendar.getInstance().getTime()) +
              RandomSeed.get()+suffix;
        if(defaultTimeGuidSuffix==null)
           defaultTimeGuidSuffix="-"+getRandomString(3);

           return simple2.format(Calendar.getInstance().getTime()) +
                          RandomSeed.get()+defaultTimeGuidSuffix;


    }

    
    public static int getRandom(int begin, int end) {
        // Math.random() lies in [0,1), so the result is begin..end-1 when end > begin;
        // getRandom(0, 36) returns 0..35.
        return begin + (int) (Math.random() * (end - begin));
    }

    /**
     * 获得一个指定长度的字符串
     * @param length 长度
     * @return 字符串
    */
    public static String getRandomString(int length) {
        StringBuffer sb = new StringBuffer();

        // One character per pass; a length of zero or less yields "".
        while (sb.length() < length) {
            // The exclusive upper bound of getRandom keeps the index within 0..keys.length()-1.
            int pos = getRandom(0, keys.length());
            sb.append(keys.charAt(pos));
        }
        return sb.toString();
    }

    /**
     * 按类型取现在时间字符串
     * @param FType 类型
     * @return 现在时间
     */
    public static String getNowString(int FType) {
        // Codes outside 0..7 keep this default, the same pattern as code 2.
        String FStr = "yyyyMMdd HH:mm:ss"; //默认
        if (FType == 0)
            FStr = "yyyyMMddHHmmss"; 
        else if (FType == 1)
            FStr = "yyyyMMdd_HHmmss"; 
        else if (FType == 2)
            FStr = "yyyyMMdd HH:mm:ss"; 
        else if (FType == 3)
            FStr = "yyyy-MM-dd HH:mm:ss";
        else if (FType == 4)
            FStr = "yyyy.MM.dd HH:mm:ss"; 
        else if (FType == 5)
            FStr = "yyyyMMdd"; 
        else if (FType == 6)
            FStr = "yyyy.MM.dd"; 
        else if (FType == 7)
            FStr = "yyyy-MM-dd"; 

        // A new formatter per call needs no locking, unlike simple2.
        SimpleDateFormat format = new SimpleDateFormat(FStr);
        return format.format(Calendar.getInstance().getTime());
    }

  /**
   * 取现在时间字符问串
   * @param format
   * @return
   */
  public static String getNowString(String format) {
      SimpleDateFormat formater = new SimpleDateFormat(format);
      return formater.format(Calendar.getInstance().getTime());
  }


 /**
  * 将一个Date型格式成一个字符串
  * @param pDate  Date型变量
  * @param format 格式串
  * @return
  */
 public static String getDateFormatString(Date pDate, String format) {
     SimpleDateFormat formater = new SimpleDateFormat(format);
     return formater.format(pDate);
 }

 /**
  * 将一个字符串转换成一个Date
  * @param pStr   字符串
  * @param format 格式串
  * @return Date
  */
 public static Date getDateFormString(String pStr, String format) {
     Date pDate = null;
     SimpleDateFormat formater = null;
     try {
         formater = new SimpleDateFormat(format);
         // Any parse failure or bad pattern prints the stack trace and returns null.
         pDate = formater.parse(pStr);
     }
     catch (Exception e) {
         e.printStackTrace();
     }
     return pDate;
 }

 /**
  * 字符串是否和正则表达式匹配，不区分大小写
  * @param pStr 被匹配的字符串
  * @param pRegxString 正则表达式
  * @return true 或 false
  */
 public static boolean isMatchRegex(String pStr, String pRegxString) {
   // matches() requires the whole string to match, not a substring; the pattern is compiled on
   // every call.
   Pattern p = Pattern.compile(pRegxString,Pattern.CASE_INSENSITIVE);
   Matcher m = p.matcher(pStr);
   return m.matches();
 }


    /**
     * DES加密字符串
     * @param src 被加密字符串
     * @param pass 密码，其MD5的前8个字节作为DES密钥
     * @return 加密的HexString
     */
    public static String desEncrypt(String src, String pass) {
        // Uses the first 8 bytes of the array md5GetByteS returns for the password, the key length
        // DES takes.
        SecretKey key = new SecretKeySpec(md5GetByteS(pass), 0, 8, "DES");
            byte[] bret;
            try {
              // "DES" with no mode or padding leaves both to the provider's defaults.
              Cipher cip = Cipher.getInstance("DES");
              cip.init(Cipher.ENCRYPT_MODE, key);
              // getBytes() without a charset uses the platform default, so the same text can give
              // different ciphertext on hosts with different defaults.
              bret = cip.doFinal(src.getBytes());
            }
            catch (Exception ex) {
              // The failure message is stored through Config.setLastError and bret is set to null
              // before conversion.
              Config.setLastError(ex.getMessage());
              bret = null;
            }
            return ConvertHelp.bytesToHexstr(bret);
    }

    /**
     * DES解密字符串
     * @param password
     * @param dest
     * @return
     */
    public static String desDecrypt(String password, String dest) {
    	// Argument order differs: password comes first here, but the ciphertext comes first in the
    	// delegated call.
    	return DecodeUtil.desDecodeAsAsciiString(dest, password);
    }

    /**
     * md5加密字符串
     * @param str 输入字符串
     * @return 输出的字符串的Md5位的hexstring
     */
    public static String md5GetString(String str) {
    	return Md5Util.stringToMd5Hexstr(str);
    }

    /**
     * MD5加密编码字符数组，返回加密后的数组
     * @param str byte[] 输入的byte[]
     * @return byte[]
     */
    public static byte[] md5GetByteS(byte[] str){
    	return Md5Util.bytesToMd5Bytes(str);
    }

    /**
     * MD5加密编码字符串,返回加密后的字节数组
     * @param str  输入字符串
     * @return 输出加密字节数组
     */
    public static byte[] md5GetByteS(String str) {
    	return Md5Util.stringToMd5Bytes(str);
    }




    /**
     * 测试字符串是否可以转换成二进制
     * @param src
     * @return
     */
    public static boolean isHexString(String src) {
        // Rejects null, empty and odd-length input, so a true result always splits into whole
        // two-digit bytes.
        if (src == null || src.length() == 0 || src.length() % 2 == 1)
            return false;
        return Pattern.matches("^[A-Fa-f0-9]+$", src);
    }

    /**
     * 编码成对应的字符串,charsetName 为编码字符集
     * @param value
     * @param charsetName
     * @return
     */
    public static String hexStringEncode(String value, String charsetName) {
      // isValidate treats both null and "" as invalid, so either falls back to UTF-8.
      if(!isValidate(charsetName)) {
          charsetName="UTF-8";
        }
        StringBuffer sb = new StringBuffer();
        byte b[]=null;
        try {
            b = value.getBytes(charsetName);
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF maps negative bytes to 0..255: byte -1 gives "ff", and 10
                // gives "a", padded to "0a" next.
                String strs = Integer.toHexString(b[i] & 0xFF);
                if (strs.length() < 2) sb.append("0");
                sb.append(strs);

            }
        }
        catch (UnsupportedEncodingException ex) {
          // An unsupported charset is logged if a writer is set, and the empty buffer is returned.
          if(log!=null)
            log.error("hexStringEncode",ex.getMessage());
        }
         return sb.toString();
    }
    /**
     * 解码成对应的字符串，charsetName 为被解码的字符集
     * @param value
     * @param charsetName
     * @return
     */
    public static String hexStringDecode( String value, String charsetName) {
    	      if(!isValidate(charsetName)) {
                  charsetName="UTF-8";
                 }
    	      try {
    	        // Two hex digits per byte, so an odd trailing digit is ignored; a non-hex pair
    	        // throws NumberFormatException, which is not caught here.
    	        byte[] btsSource = new byte[value.length() / 2];
    	        for (int i = 0, k = 0; i < btsSource.length; i++, k = k + 2) {
    	          btsSource[i] = (byte) Integer.parseInt(value.substring(k, k + 2), 16);

    	        }
    	      // An unsupported charset is logged and yields null.
    	      return new String(btsSource, charsetName);
    	      }
    	      catch ( UnsupportedEncodingException ex) {
    	    	  if(log!=null)
    	            log.error("hexStringDecode",ex.getMessage());
    	    	  return null;
    	    }
    }

    public static String base64Encode(String value, String charset) {
    	String encoded = null;
    	byte[] data = null;
    	try {
        if(!isValidate(charset)) {
            charset="UTF-8";
        }
			   // data stays null on failure, so the method returns null instead of throwing.
			   data = value.getBytes(charset);
		} catch (Exception e) {
		  if(log!=null)
	            log.error("base64Encode",e.getMessage());
		}
    	if (data != null) {
            // Standard Base64 alphabet with padding and no line breaks.
            encoded = Base64.getEncoder().encodeToString(data);
        }
    	return encoded;
	}

    public static String base64Encode(byte[] data) {
      String encoded = null;  
      if (data != null) {
        encoded = Base64.getEncoder().encodeToString(data);
        }
      return encoded;
  }

	public static String base64Decode(String value, String charset) {
		 String decoded = null;
         try {
        	 // Unlike base64Encode, the charset is not defaulted; it is used both to turn the
        	 // Base64 text into bytes and to decode the result, and malformed input throws
        	 // IllegalArgumentException.
        	 final byte[] decodedBytes = Base64.getDecoder().decode(value.getBytes(charset));

             decoded = new String(decodedBytes, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}
  public static byte[] base64Decode(String value) {
    if (value == null) {
      return null;
    }
    // Illegal Base64 characters throw IllegalArgumentException from the decoder.
    return Base64.getDecoder().decode(value);
  }

    /**
     * URLEncoder
     * @param src
     * @param charset
     * @return
     */
    public static String urlEncode(String src, String charset) {
        if(!isValidate(charset)) {
            charset="UTF-8";
        }
        // Null input gives "", so null comes back only when encoding fails below.
        if (src == null) {
            return "";
        }

        StringBuilder cache = new StringBuilder(src.length() * 2);
        char c;
        try {
            for (int i = 0; i < src.length(); i++) {
                c = src.charAt(i);
                // A space becomes %20, not '+'. Only ASCII letters and digits pass through, so
                // even '-', '.', '_' and '~' are percent-encoded.
                if (c == ' ') {
                    cache.append("%20");
                } else if (c >= '0' && c <= '9') {
                    cache.append(src.charAt(i));
                } else if (c >= 'a' && c <= 'z') {
                    cache.append(src.charAt(i));
                } else if (c >= 'A' && c <= 'Z') {
                    cache.append(src.charAt(i));
                } else {
                	// A surrogate pair (such as an emoji) is encoded as one character.
                	int n = Character.isHighSurrogate(c) && i + 1 < src.length() ? 2 : 1;
                	byte[] hexstr= src.substring(i, i + n).getBytes(charset);
                	// Each byte becomes '%' plus two lowercase hex digits; 'é' in UTF-8 (bytes C3
                	// A9) becomes "%c3%a9".
                	cache.append(bytesToHexString(hexstr, '%'));
                	// Skips the low surrogate already encoded with its pair; for any other
                	// character n-1 is 0.
                	i += n - 1;

                }

            }
            return cache.toString();
        } catch (Exception e) {
            return null;
        }

    }

    public static String urlDecode(final String text,String charset) {
    	 // Null and "" both yield "".
    	 if (text == null || "".equals(text)) {
             return "";
         }
         if(!isValidate(charset)) {
                 charset="UTF-8";
         }

    	try {
			// URLDecoder turns '+' into a space and %XX into bytes in charset; a malformed escape
			// throws IllegalArgumentException.
			return  URLDecoder.decode(text,charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset is rethrown unchecked.
			throw new RuntimeException(e);
		}
    }

 

 /**
  * byte数组偏移法编码
  * @param bytes
  * @param key
  * @return
  */
 public static byte[] bytesOffsetEncode(byte[] bytes, String key) throws Exception {
   // The string key is hashed with md5GetByteS, so bytesOffsetDecode must get the same string.
   return bytesOffsetEncode(bytes,md5GetByteS(key));
 }

 /**
  * 用md5GetByteS保留的key 将数据加密
  * @param bytes
  * @param keyMd5
  * @return
  * @throws Exception
  */
 public static byte[] bytesOffsetEncode(byte[] bytes,byte[] keyMd5) throws Exception {
   byte[] newbyte = new byte[bytes.length];
   for (int i = 0; i < bytes.length; i++) {
     // Key bytes are reused cyclically; an empty key array makes i % 0 throw ArithmeticException.
     int index = i % keyMd5.length;
     // Adds modulo 256 in the signed range: 112 + 32 = 144 exceeds 127 and becomes -112. Sums
     // below -128 are not adjusted here, but the byte cast wraps them the same way.
     int nb = (int)bytes[i] + keyMd5[index];
     if (nb > 0x7f) {
       nb = nb - 0x100;
     }
     newbyte[i] = (byte) nb;
   }
   return newbyte;
 }
 /**
  * 字节数组偏移解码，用于解码用bytesOffsetEncode编码的数据
  * @param bytes
  * @param key
  * @return
  * @throws Exception
  */
 public static byte[] bytesOffsetDecode(byte[] bytes, String key) throws Exception {
   return bytesOffsetDecode(bytes,md5GetByteS(key));
 }

 /**
  * 字节数组偏移解码，用于解码用bytesOffsetEncode编码的数据
  * @param bytes
  * @param keyMd5
  * @return
  * @throws Exception
  */
 public static byte[] bytesOffsetDecode(byte[] bytes,byte[] keyMd5) throws
     Exception {
   byte[] newbyte = new byte[bytes.length];

   for (int i = 0; i < bytes.length; i++) {
     int index = i % keyMd5.length;
     // Inverse step: -112 - 32 = -144 is below -128, so adding 256 gives 112, the original byte.
     int nb = (int) bytes[i] - keyMd5[index];
     if (nb < -0x80) {
       nb = nb + 0x100;
     }
     newbyte[i] = (byte) nb;
   }
   return newbyte;
 }


 /**
  * 将xml标签中不支持的字符换成对应的&#数字；形式
  * @param str
  * @return
  */
 public static String xmlEncode(String str) {
     char[] arData = str.toCharArray();
     char c;
     StringBuffer sb = new StringBuffer();
     for (int i = 0; i < arData.length; i++) {
        c = arData[i];
        boolean flag0=c < 32;//控制字符
        boolean flag1=c> 126;
        boolean flag2=(c == '<') || (c == '&') || (c == '>') || (c == '\'') || (c == '"');
        // Control characters below 32 (including tab and newline), every char above 126 and the
        // five markup characters become decimal references: '<' gives "&#60;", 'é' gives "&#233;".
        if (flag2 || flag1 || flag0)
          sb.append("&#" + (int) c + ";");
        else
          sb.append(c);

     }
     return sb.toString();
 }


  /**
   * 在url中取参数http://host.example/?a=1&b=2
   * @param name 参数名称
   * @param url String url字符串
   * @return String 返回参数值
   */
  public static String getParameter(String url, String name) {
      int idx;
      if(url!=null){
          // Handles a bare query string such as "a=1&b=2", where the first name has no separator
          // before it.
          if (url.startsWith(name + "=")) {
              idx = name.length() + 1;
          } else {
              // "&name=" is tried before "?name="; idx is then moved past the separator, the name
              // and '='.
              idx = url.indexOf("&" + name + "=");
              if (idx < 0) {
                  idx = url.indexOf("?" + name + "=");
              }
              if (idx > -1) {
                  idx = idx + name.length() + 2;
              }
          }

          if (idx > -1) {
              int jdx = url.indexOf("&", idx);
              // An empty value such as in "a=&b=2" gives "".
              if (jdx == idx) {
                  return "";
              } else if (jdx > idx) {
                  return url.substring(idx, jdx);
              } else {
                  // The last parameter runs to the end of the string; no value is URL-decoded.
                  return url.substring(idx);
              }
          }
      }
      // null means url was null or the name was not found.
      return null;
  }

  /**
 * bytes转十六进字符串，joinChars大于0时添加在每个字节之前
 */
public static  String bytesToHexString(final byte[] cb,char joinChars) {
    	StringBuffer buf=new StringBuffer();
        for (int i = 0; i < cb.length; i++) {
            String hex = Integer.toHexString(cb[i]&0xFF);
            // char is unsigned, so only '\0' turns the separator off: {0x0F, (byte) 0xA0} with '%'
            // gives "%0f%a0", with '\0' gives "0fa0".
            if(joinChars>0){buf.append(joinChars);}//添加一个连接字符
            for(int k=hex.length();k<2;k++)
            {buf.append("0");}
            buf.append(hex);
        }
        return buf.toString();

}

/**
 * 16进制字符串转化为 byte[]
 */
public static byte[] hexSringToBytes(String hex){
 // Parses as hexStringDecode does, minus the charset step: an odd trailing digit is ignored and
 // bad digits throw NumberFormatException.
 byte[] bts = new byte[hex.length() / 2];
 for (int i = 0, k = 0; i < bts.length; i++, k = k + 2) {
  bts[i] = (byte) Integer.parseInt(hex.substring(k, k + 2), 16);
  }
 return bts;
 }

/**
 * 创建密钥
 *
 * @param algorithm 算法,如:DES
 * @param provider  JCE 提供者,可用null 使用缺省的,如:com.sun.crypto.provider.SunJCE
 * @return 生成的密钥
 */
private static final SecretKey createSecretKey(String algorithm,
                                                     String provider) {
      SecretKey key = null;
      try {
          // A null provider selects the default one; a named provider must be installed.
          KeyGenerator keyGen = provider == null ?
                                KeyGenerator.getInstance(algorithm) :
                                KeyGenerator.getInstance(algorithm, provider);
          key = keyGen.generateKey();
      }
      catch (Exception e) {
          // An unknown algorithm or provider yields null.
          return key;
      }
      return key;

  }

  /**
   * 将url上传路径转化为当前服务器上的目录路径。用 "/"替换成 File.separator
   * @param url String  上传路径 ,如: /dbtable/abc/aa.txt,则在window下为: \dbtable\abc\aa.txt
   *
   * @return String
   */
  public static String converToLocalPath(String url) {
	    // Where the separator is already "/" the string is unchanged; backslashes in the input are
	    // never touched.
	    url = url.replace("/", File.separator);
	    return url;
  }

  public static int stringToInt(String str,int indefaltValue) {
	    try {
	          // Null, empty, non-numeric or out-of-int-range text throws NumberFormatException
	          // here and yields the default.
	          return Integer.parseInt(str);
	        }
	    catch (Exception ex) {
	        // 转换失败时返回默认值
	    }
	    return indefaltValue;
  }
  /**
    * 返回一个截取的byte数组。
    * @param bytes byte[] 原数组
    * @param startIndex int 开始位置
    * @param length int 长度
    * @return byte[]
    */
   public static byte[] subBytesOfBytes(byte[] bytes, int startIndex, int length) {
       byte[] newbyte = new byte[length];
       // Throws IndexOutOfBoundsException when the range reaches outside bytes; a negative length
       // fails earlier when the array is created.
       System.arraycopy(bytes, startIndex, newbyte, 0, length);
       return newbyte;
   }

   public static int stringIndexOfBytes(byte[] textBytes, String second,int beginPosition) {
       // The search text is encoded as UTF-8, so it matches text bytes in UTF-8.
       return bytesIndexOfBytes(textBytes, second.getBytes(StandardCharsets.UTF_8),beginPosition);
   }

   public static int bytesIndexOfBytes(byte[] text, byte[] second,int beginPosition){
 	  // max is the last start index at which second still fits.
 	  int max = text.length - second.length;
 	  int max2 = second.length;

 	  // Returns -1 without searching when second is longer than text or cannot fit after
 	  // beginPosition. For "abcabc", "ca" and begin 0, max is 4 and the match at 2 is returned; an
 	  // empty second returns beginPosition.
 	  if (max >= 0 && max2 + beginPosition <= text.length)
 	  {
 	      for (int i = beginPosition; i <= max; i++)
 	      {

 	          int j = 0;

 	          /* 检查是否匹配 */
 	          while (j < max2 && text[i + j] == second[j])
 	              j++;

 	          /* 找到了 */
 	          if (j == max2)
 	              return i;
 	      }
 	  }

 	  return -1;
  }



 /**
  * 判断对象是否为null或者为空，不支持的类型返回false
  * @param object 对象
  * @return boolean 是否为null或空
  */
 public static boolean isNullOrEmpty(Object object) {
     // null counts as empty.
     boolean ret = true;
     if(object == null)
         return ret;
     if(object instanceof String)
     {
         ret = (((String)object).length() == 0);
     }else if(object instanceof String[])
     {
         ret = (((String[])object).length == 0);
     }else if(object instanceof Collection)
     {
         ret = (((Collection)object).size() == 0);
     }else if(object instanceof Map)
     {
         ret = (((Map)object).size() == 0);
     }else if(object.getClass().isArray())
     {
         ret = (Array.getLength(object) == 0);
     }else
     {
         // Types not listed, such as Integer, are never empty.
         ret = false;
     }

     return ret;

 }


 /**
  * 字符串或者集合加入验证函数。判断是否有数据。检查string的论位为length()>0,集合的为size>0
  * 数组的为length>0.
  * @param object Object
  * @return boolean
  */
  public static boolean isValidate(Object object)
  {
      // Unlike isNullOrEmpty, an unsupported type throws rather than returning a value.
      if (object == null)
      {
          return false;
      }
      else if (object instanceof String)
      {
          return (((String) object).length() > 0);
      }
      else if (object instanceof Collection)
      {
          return (((Collection) object).size() > 0);
      }
      else if (object instanceof Map)
      {
          return (((Map) object).size() > 0);
      }
      else if (object.getClass().isArray())
      {
          // Reflection covers every array type, primitive ones included.
          return (Array.getLength(object) > 0);
      }
      else if(object instanceof String[])
      {
          return (((String[])object).length > 0);
      }
      else if(object instanceof int[])
      {
          return (((int[])object).length > 0);
      }
      else if(object instanceof Long[])
      {
          return (((Long[])object).length > 0);
      }
      else if(object instanceof double[])
      {
          return (((double[])object).length > 0);
      }
      else if(object instanceof Boolean[])
      {
          return (((Boolean[])object).length > 0);
      }else
      {
          // Reached by objects that are not strings, collections, maps or arrays, such as Integer.
          throw new RuntimeException("未支持的类型");
      }
  }

  /**
   * 取出文件的扩展名（含"."，如.jpg），没有扩展名时返回原文件名
   * @param fileName String
   * @return String
   */
  public static String getFileExt(String fileName) {
      // Takes the text from the last dot, dot included: "a.tar.gz" gives ".gz"; with no dot the
      // whole name is returned.
      return (fileName.lastIndexOf(".") > -1) ? fileName.substring(fileName.lastIndexOf(".")) : fileName;
  }

  /**
   * The same case-insensitive whole-string check as isMatchRegex, but an instance method, so it
   * needs a Function object.
   */
  public final boolean isMatchesRegex(String text, String reg)throws MessageException {
      Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(text);
      return matcher.matches();
  }

  public static void printBytesDigit(byte[] bytes,String split){
 	   int bs=0;
 	   for(int i=0,len=bytes.length;i<len;i++){
 	       bs=bytes[i];
 	       // Maps a signed byte to 0..255, so -1 prints 255; the separator follows every value,
 	       // the last included.
 	       if(bs<0)
 	    	   bs=256+bs;
 	       System.out.print(bs);
 	       System.out.print(split);
 	      }
 	   
    }
  public static void printBytesHexstr(byte[] bytes,String split){
	   int bs=0;
	   for(int i=0,len=bytes.length;i<len;i++){
	       bs=bytes[i];
	       if(bs<0)
	    	   bs=256+bs;
	       // Radix 16 without padding, so 5 prints "5" and 255 prints "ff".
	       System.out.print(Integer.toString(bs, 16));
	       System.out.print(split);
	      }
	   
  }
}
