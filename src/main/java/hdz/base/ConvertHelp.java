/*
 * Static conversion helpers: fixed-width big-endian packing of int and long into bytes,
 * hexadecimal text to and from bytes, numbers and strings, lenient coercion of arbitrary objects
 * to numeric, string, date and byte types, and parsing of CSS-style and form-style key/value
 * strings. Most objectToX methods catch parse failures and return a caller-supplied default for
 * null or unparsable input, and several route text through Double, so fractions are truncated.
 * objectToClass dispatches to those helpers by target class, and the hex helpers build on each
 * other: stringToHexstr uses bytesToHexstr and hexstrToString uses hexstrToBytes.
 */
package hdz.base;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转换帮助类 Java中类型转换。
 */
public final class ConvertHelp {

    /**
     * int转换为byte[]
     */
    public static byte[] intToByteArray(int iSource) {
        byte[] bLocalArr = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Big-endian: the highest byte goes to index 0, so 0x01020304 gives {1, 2, 3, 4} and
            // -1 gives four 0xFF bytes.
            bLocalArr[3 - i] = (byte) (iSource >>> (i * 8));
        }
        return bLocalArr;
    }

    /**
     * 将byte[]转换为int
     *
     * @param bLocalArr
     */
    public static int byteArrayToInt(byte[] bLocalArr) {
        int iOutcome = 0;
        for (int i = 0; i < 4; i++) {
            // Only the first four bytes are read, big-endian; masking with 0xFF stops sign
            // extension, so {0, 0, 0, (byte) 0xFF} gives 255 rather than -1. A shorter array
            // throws ArrayIndexOutOfBoundsException.
            iOutcome += (bLocalArr[i] & 0xFF) << (8 * (3 - i));
        }
        return iOutcome;
    }

    /**
     * 拆分long成8个字节
     *
     * @param lNum 要拆分的数字
     * @return 返回字节数组
     */
    public static byte[] longToBytes(long lNum) {
        byte[] bLocalArr = new byte[8];
        for (int i = 0; i < bLocalArr.length; i++) {
            // The shift falls from 56 at index 0 to 0 at index 7, which gives big-endian order.
            int offset = 64 - (i + 1) * 8;
            bLocalArr[i] = (byte) ((lNum >> offset) & 0xff);
        }
        return bLocalArr;
    }

    /**
     * 组装byte为long
     *
     * @param bRefArr 8位的byte数组
     * @return 返回组装的long
     */
    public static long bytesToLong(byte[] bRefArr) {
        long iOutcome = 0;
        for (int i = 0; i < bRefArr.length; i++) {
            // Each step shifts the earlier bytes up, so any length works: {1, 0} gives 256, and
            // with more than eight bytes only the last eight remain.
            iOutcome <<= 8;
            iOutcome |= (bRefArr[i] & 0xff);
        }
        return iOutcome;
    }

    /**
     * 将16进制字符串转换为字节数组
     *
     * @param hexstr
     * @return byte[]
     */
    public static byte[] hexstrToBytes(String hexstr) {
        byte[] b;
        if (hexstr == null || hexstr.length() == 0) {
            Config.setLastError("hexstrToBytes error");
            return null;
        }
        int len = hexstr.length();
        // Odd length returns null without touching Config's last error, unlike the empty case
        // above.
        if (len % 2 != 0)
            return null;
        len = len / 2;
        b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each pair of characters makes one byte, and either letter case is accepted: "0AFF"
            // gives {10, -1}. A non-hex pair throws NumberFormatException out of this method.
            b[i] = (byte) Integer.parseInt(hexstr.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * 将byte[]转换为16进制字符串
     *
     * @param b
     */
    public static String bytesToHexstr(byte[] b) {

        if (b == null || b.length == 0) {
            return null;
        }

        StringBuilder ss = new StringBuilder(b.length * 2);
        String s;
        for (int i = 0; i < b.length; i++) {
            // Masking maps a negative byte into 0..255, so -1 becomes "FF"; single digits get a
            // leading zero, so 10 becomes "0A".
            s = Integer.toHexString(b[i] & 0XFF);
            if (s.length() < 2)
                ss.append("0");
            ss.append(s);
        }
        return ss.toString().toUpperCase();
    }

    /**
     * 十六进制字符串转int，非十六进制字符按0计算
     *
     * @param hexstr
     */
    public static int hexstrToInt32(String hexstr) {
        // Upper-casing first lets one range check cover both letter cases of A-F.
        hexstr = hexstr.toUpperCase();
        int t;

        int outcome = 0;
        for (int i = 0; i < hexstr.length(); i++) {
            int fromAt = hexstr.charAt(i);
            if (fromAt >= 0x30 && fromAt <= 0x39) {
                t = fromAt - 0x30;
            } else if (fromAt >= 0x41 && fromAt <= 0x46) {
                t = fromAt - 0x41 + 10;
            } else {
                t = 0;
            }
            // Each character shifts in four bits, and any other character counts as 0 but still
            // takes a place: "1G" gives 0x10 = 16. With more than eight digits, the earliest ones
            // are pushed out of the int.
            outcome = (outcome << 4) + t;
        }
        return outcome;
    }

    /**
     * int 转16进制字符串
     *
     * @param value
     */
    public static String int32ToHexstr(int value) {
        // Lowercase, with no leading zeros and two's complement for negatives: 255 gives "ff" and
        // -1 gives "ffffffff".
        return Integer.toHexString(value);
    }

    /**
     * long转16进制字符串
     *
     * @param lng
     */
    public static String longToHexstr(long lng) {
        return Long.toHexString(lng);
    }

    /**
     * 16进制表示的字符串转换为整型
     *
     * @param hexstr
     */
    public static long hexstrTolong(String hexstr) {
        // Accepts either letter case and a leading minus; a value above Long.MAX_VALUE such as
        // "ffffffffffffffff" throws NumberFormatException, so the sixteen-digit text that
        // longToHexstr gives for a negative long is rejected here.
        return Long.parseLong(hexstr, 16);
    }

    /**
     * 安全的转换为Short
     *
     * @param obj          待转换的值
     * @param defaultShort 转换失败时的默认值
     * @return Short
     */
    public static Short objectToShort(Object obj, int defaultShort) {
        Short sht = (short) defaultShort;
        if (obj != null) {
            if (obj instanceof Short) {
                return (Short) obj;
            }
            try {
                // Parsing through Double truncates and then narrows through int: "12.9" gives 12,
                // and 70000 gives 4464 because only the low 16 bits remain.
                sht = Double.valueOf(obj.toString()).shortValue();
            } catch (Exception e) {
                sht = (short) defaultShort;
            }
        }
        return sht;
    }

    /**
     * 安全的转换为Int
     *
     * @param obj        待转换的值
     * @param defaultInt 转换失败时的默认值
     * @return Integer
     */
    public static Integer objectToInt32(Object obj, int defaultInt) {
        if (obj == null)
            return defaultInt;
        Integer i = Integer.valueOf(defaultInt);
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        try {
            // Going through Double truncates "3.7" to 3 and saturates out-of-range values, so 3e9
            // gives Integer.MAX_VALUE; non-numeric text such as "true" gives defaultInt.
            i = Double.valueOf(obj.toString()).intValue();
        } catch (Exception e) {
            i = defaultInt;
        }
        return i;
    }

    /**
     * 安全的转换为Float
     *
     * @param obj          待转换的值
     * @param defaultFloat 转换失败时的默认值
     * @return Float
     */
    public static Float objectToFloat(Object obj, float defaultFloat) {
        if (obj == null)
            return defaultFloat;
        Float f = Float.valueOf(defaultFloat);
        try {
            if (obj instanceof Float) {
                return (Float) obj;
            } else if (obj instanceof Number) {
                // Numbers are parsed again from their text, so Integer 5 becomes 5.0f and a Double
                // beyond float range becomes Infinity.
                f = Float.valueOf(obj.toString());
            } else {
                f = Double.valueOf(obj.toString()).floatValue();
            }
        } catch (Exception e) {
            f = defaultFloat;
        }
        return f;
    }

    /**
     * 安全的转换为Double
     *
     * @param obj           待转换的值
     * @param defaultDouble 转换失败时的默认值
     * @return Double
     */
    public static double objectToDouble(Object obj, double defaultDouble) {
        if (obj == null)
            return defaultDouble;
        double d = defaultDouble;
        try {
            if (obj instanceof Double) {
                return ((Double) obj).doubleValue();
            } else if (obj instanceof Number) {
                d = Double.valueOf(obj.toString());
            } else {
                // A parse failure lands in the empty catch and keeps defaultDouble, so "abc"
                // returns the default.
                d = Double.valueOf(obj.toString());
            }
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * 安全的转换为Long
     *
     * @param obj         待转换的值
     * @param defaultLong 转换失败时的默认值
     * @return Long
     */
    public static long objectToLong(Object obj, long defaultLong) {
        if (obj == null)
            return defaultLong;
        long lng = defaultLong;
        try {
            if (obj instanceof Long) {
                return ((Long) obj).longValue();
            }
            if (obj instanceof Number) {
                // Non-Long numbers are parsed again as whole-number text, so Double 3.5 (text
                // "3.5") fails and yields defaultLong rather than 3, while Integer 7 gives 7.
                lng = Long.valueOf(obj.toString());
            } else if (obj instanceof String) {
                // Strings must also be plain integers: "3.5" yields defaultLong.
                lng = Long.valueOf((String) obj);
            } else {
                // Other objects go through Double and are truncated toward zero.
                lng = Double.valueOf(obj.toString()).longValue();
            }
        } catch (Exception e) {
        }
        return lng;
    }

    /**
     * 安全的转换为String
     *
     * @param obj           待转换的值
     * @param defaultString 转换失败时的默认值
     * @return String
     */
    public static String objectToString(Object obj, String defaultString) {
        String str = defaultString;
        if (obj != null) {
            if (obj instanceof String) {
                str = (String) obj;
            } else {
                str = obj.toString();
            }
        }
        return str;
    }

    /**
     * 安全的转换为byte[]
     *
     * @param obj          待转换的值
     * @param defaultBytes 转换失败时的默认值
     * @return byte[]
     */
    public static byte[] objectToBytes(Object obj, byte[] defaultBytes) {
        byte[] bytes;
        bytes = defaultBytes;
        // Only byte[] and String inputs convert; any other object returns defaultBytes.
        if (obj != null && obj instanceof byte[]) {
            bytes = (byte[]) obj;
        }
        if (obj != null && obj instanceof String) {
            // Uses the platform default charset, unlike stringToBytes, which defaults to UTF-8.
            return ((String) obj).getBytes();
        }
        return bytes;
    }

    public static BigDecimal objectToDecimal(Object obj, BigDecimal defaultValue) {
        BigDecimal bd = defaultValue;
        // Null input returns defaultValue. Other values pass through double, so
        // precision is limited to a double. Unparsable text becomes 0.0, and "NaN" keeps
        // defaultValue because BigDecimal.valueOf rejects NaN.
        if (obj != null) {
            if (obj instanceof BigDecimal) {
                return (BigDecimal) obj;
            }
            try {
                bd = BigDecimal.valueOf(objectToDouble(obj, 0.0D));
            } catch (Exception e) {
            }
        } else {
            bd = defaultValue;
        }
        return bd;
    }

    /**
     * 将path参数转换为当前操作系统支持的路径信息。记 Linux和Windows分隔符不一致所做的修正
     *
     * @param path
     */
    public static String convertToLoclaFilePath(String path) {
        // Every "/" becomes "\" first, then every "\" becomes File.separator. So "a/b" gives "a/b"
        // on Linux and "a\b" on Windows.
        return path.replace("/", "\\").replace("\\", File.separator);
    }

    /**
     * 将字符串信息转换为对应的二进制编码格式的HexString
     *
     * @param text
     */
    public static String stringToHexstr(String text) {
        String tr = null;
        try {
            // For example, "AB" gives "4142". An empty string gives null through bytesToHexstr,
            // and null text has its stack trace printed and also gives null.
            tr = bytesToHexstr(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tr;
    }

    /**
     * 将字符串信息转换为对应的二进制编码格式的byte[]
     *
     * @param text
     */
    public static byte[] stringToBytes(String text, String code) {
        byte[] bb = null;
        try {
            // Encoded with code, UTF-8 when code is null. Null text or an unknown code gives null.
            bb = code == null ? text.getBytes(StandardCharsets.UTF_8) : text.getBytes(code);
        } catch (Exception e) {
        }
        return bb;
    }

    /**
     * 将HexString转换为对应字符串
     *
     * @param hex
     */
    public static String hexstrToString(String hex) {
        String tr = null;
        try {
            byte[] bb = hexstrToBytes(hex);
            // Reverses stringToHexstr: "4142" gives "AB". Empty, odd-length or non-hex input ends
            // in the catch and gives null.
            tr = new String(bb, StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
        return tr;
    }

    /**
     * 将cssString转换为map
     *
     * @param cssString 格式为 font-size:25px;font-color:#FF0000;
     */
    public static Map<String, String> cssStringToMap(String cssString) {
        if (cssString == null || cssString.length() == 0) {
            return null;
        }
        String[] strs = cssString.split(";");
        Map<String, String> map = new HashMap<>(3);
        for (String str : strs) {
            // Each entry is split at its first colon only, so "a:b:c" maps "a" to "b:c"; entries
            // with no colon or an empty name (idx 0) are skipped.
            int idx = str.indexOf(':');
            // Names are trimmed and lowercased, values are only trimmed, and a later duplicate
            // name wins: "Color: red;color:blue" gives {color=blue}.
            if (idx > 0 && idx < str.length())
                map.put(str.substring(0, idx).trim().toLowerCase(), str.substring(idx + 1).trim());
        }
        return map;
    }

    /**
     * 将ListMap装换为DotNet的XML文件
     *
     * @param listMap
     */
    public static String convertListMapToXmlStringForDotNet(List<Map<String, Object>> listMap, String tableName) {
        // An empty or null list gives the schema with no columns and no rows.
        String[] fieldNames = new String[0];
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();
            if (listMap != null && listMap.size() > 0) {
                // Column names come only from the first row's key order, so keys that appear only
                // in later rows are dropped.
                Map<String, Object> map = listMap.get(0);
                Set<String> keys = map.keySet();
                Object[] objs = keys.toArray(new String[]{});
                fieldNames = new String[objs.length];
                for (int i = 0; i < objs.length; i++) {
                    fieldNames[i] = String.valueOf(objs[i]);
                }
            }
            // Writes a fixed .NET DataSet schema whose single table is TableRow, with one optional
            // xs:string element per column.
            sb.append(
                    "<NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">");
            sb.append(
                    "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"TableRow\" msdata:UseCurrentLocale=\"true\">");
            sb.append("<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">");
            sb.append("<xs:element name=\"TableRow\"><xs:complexType><xs:sequence>");
            // <xs:element name="CLNM" type="xs:string" minOccurs="0" />
            for (int j = 0; j < fieldNames.length; j++) {
                sb.append(MessageFormat.format("<xs:element name=\"{0}\" type=\"xs:{1}\" minOccurs=\"0\" />",
                        fieldNames[j], "string"));
            }
            sb.append("</xs:sequence></xs:complexType></xs:element>");
            sb.append("</xs:choice></xs:complexType></xs:element></xs:schema>");
            // A null list is replaced by an empty one, so the loop runs zero times.
            for (Map<String, Object> map : listMap != null ? listMap : new ArrayList<Map<String, Object>>()) {
                sb.append("<TableRow>");
                for (int i = 0; i < fieldNames.length; i++) {
                    String name = fieldNames[i];
                    // A row that lacks a column still emits the element, with the text "null".
                    Object val = map.get(name);
                    // The value goes in as its text, so MessageFormat can't add locale formatting
                    // (1234 stays "1234", not "1,234").
                    sb.append(MessageFormat.format("<{0}>{1}</{0}>", name, String.valueOf(val)));
                }
                sb.append("</TableRow>");
            }
            sb.append("</NewDataSet>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception occurs partway through, the text built so far is returned after the
        // stack trace is printed.
        return sb.toString();
    }


    /**
     * 将Object转换为指定的javaClass。 类型转换后数据可能会丢失一部分，比如String转换为Double 小数点后面可能会丢失
     *
     * @param obj
     * @param javaClass
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T objectToClass(Object obj, Class<T> javaClass) throws Exception {
        if (obj == null)
            return null;
        // An exact class match returns the same object; a subclass of javaClass does not match and
        // goes through the branches below.
        if (javaClass.equals(obj.getClass())) {
            return (T) obj;
        }
        if (javaClass.equals(String.class)) {
            if (obj instanceof Clob) {
                Clob clob = (Clob) obj;
                // Reads the whole CLOB; JDBC positions start at 1.
                obj = clob.getSubString(1, (int) clob.length());
            } else {
                obj = obj.toString();
            }
        } else if (javaClass.equals(Integer.class) || javaClass.equals(int.class)) {
            // Primitive and wrapper targets share the lenient helpers with zero defaults, so
            // unparsable text becomes 0 instead of an error.
            obj = objectToInt32(obj, 0);
        } else if (javaClass.equals(Long.class) || javaClass.equals(long.class)) {
            obj = objectToLong(obj, 0L);
        } else if (javaClass.equals(Short.class) || javaClass.equals(short.class)) {
            obj = objectToShort(obj, Short.valueOf("0").shortValue());
        } else if (javaClass.equals(Float.class) || javaClass.equals(float.class)) {
            obj = objectToFloat(obj, 0.0f);
        } else if (javaClass.equals(Double.class) || javaClass.equals(double.class)) {
            obj = objectToDouble(obj, 0.0d);
        } else if (javaClass.equals(Boolean.class) || javaClass.equals(boolean.class)) {
            // Any text other than "true", in any case, gives false.
            obj = Boolean.valueOf(obj.toString()).booleanValue();
        } else if (javaClass.equals(Character.class) || javaClass.equals(char.class)) {
            // Takes the first character; empty text throws StringIndexOutOfBoundsException.
            obj = obj.toString().charAt(0);
        } else if (javaClass.equals(Byte.class) || javaClass.equals(byte.class)) {
            // Text outside -128..127 such as "300" throws NumberFormatException, unlike
            // objectToByte, which wraps.
            obj = Byte.valueOf(obj.toString());
        } else if (javaClass.equals(Byte[].class) || javaClass.equals(byte[].class)) {
            if (obj instanceof Blob) {
                Blob blob = (Blob) obj;
                obj = blob.getBytes(1, (int) blob.length());
            } else {
                // Non-Blob values use their text, encoded in the platform default charset.
                obj = obj.toString().getBytes();
            }
            if (javaClass.equals(Byte[].class)) {
                byte[] raw = (byte[]) obj;
                Byte[] boxed = new Byte[raw.length];
                // Byte[] targets need each byte boxed, because a byte[] cannot be cast to Byte[].
                for (int i = 0; i < raw.length; i++) boxed[i] = raw[i];
                obj = boxed;
            }
        } else if (javaClass.equals(BigDecimal.class)) {
            // Unlike the other numeric branches, bad text here throws NumberFormatException
            // instead of falling back to a default.
            obj = new BigDecimal(obj.toString());
        } else if (javaClass.equals(Date.class)) {
            if (obj instanceof Date) {
                Date date = (Date) obj;
                // Only Date subclasses reach this point, since an exact Date returned earlier;
                // they come back as a plain java.util.Date with the same millisecond time.
                obj = new Date(date.getTime());
            } else {
                // Text is read as yyyy-MM-dd (10 characters) or yyyy-MM-dd HH:mm:ss; other text
                // gives null.
                String text = obj.toString();
                obj = Function.getDateFormString(text, text.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
            }
        }
        // Target classes not listed above return obj unchanged; the erased cast cannot check it,
        // so a mismatch surfaces as a ClassCastException where the caller uses the result.
        return (T) obj;
    }

    /**
     * 安全的转换为BigInteger
     *
     * @param obj      待转换的值
     * @param defaultI 转换失败的默认值
     * @return BigInteger
     */
    public static BigInteger objectToBigInt(Object obj, int defaultI) {
        BigInteger defaultBI = new BigInteger(String.valueOf(defaultI));
        if (obj == null)
            return defaultBI;
        // defaultI applies only to null; unparsable input gives 0 through objectToLong.
        return BigInteger.valueOf(ConvertHelp.objectToLong(obj, 0));
    }

    /**
     * 安全的转换为Boolean
     *
     * @param obj    待转换的值
     * @param defVal 转换失败的默认值
     * @return Boolean
     */
    public static Boolean objectToBoolean(Object obj, boolean defVal) {
        // Only real Boolean instances count; the string "true" returns defVal.
        if (obj == null || !(obj instanceof Boolean))
            return defVal;
        return (Boolean) obj;
    }


    /**
     * 安全的转换为SqlDate
     *
     * @param obj    待转换的值
     * @param defVal 未使用
     * @return SqlDate
     */
    public static java.sql.Date objectToSqlDate(Object obj, long defVal) {
        java.sql.Date thisBlDate = null;
        try {
            if (obj instanceof String) {
                String str = (String) obj;
                // Empty text means the current moment, ten-character text is parsed as yyyy-MM-dd,
                // and any other length or type leaves the result null.
                if (str.length() == 0) {
                    java.util.Date dat = new java.util.Date();
                    dat.setTime(System.currentTimeMillis());
                    thisBlDate = new java.sql.Date(dat.getTime());
                } else if (str.length() == 10) {
                    // SimpleDateFormat is lenient by default, so "2020-13-01" rolls over to
                    // 2021-01-01 instead of failing.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dat = sdf.parse(str);
                    thisBlDate = new java.sql.Date(dat.getTime());
                }
            } else if (obj instanceof Date) {
                Date dat = (Date) obj;
                thisBlDate = new java.sql.Date(dat.getTime());
            }
        } catch (Exception e) {
            if (Config.log != null)
                Config.log.warn("objectToSqlDate", "将" + obj + "转为java.sql.Date错误");
        }
        return thisBlDate;
    }


    /**
     * 安全的转换为SqlTime
     */
    public static java.sql.Time objectToSqlTime(Object obj, long defTime) {
        Time t = null;
        try {
            if (obj instanceof String) {
                String str = (String) obj;
                Date dat = null;
                // Empty text gives the current moment, and eight characters are parsed as HH:mm:ss
                // on 1970-01-01; any other length ends in the catch, which logs a warning and
                // returns null.
                if (str.length() == 0) {
                    dat = new Date();
                    dat.setTime(System.currentTimeMillis());
                } else if (str.length() == 8) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    dat = sdf.parse(str);
                }
                t = new java.sql.Time(dat.getTime());
            } else if (obj instanceof Date) {
                Date dat = (Date) obj;
                t = new java.sql.Time(dat.getTime());
            }
        } catch (Exception e) {
            if (Config.log != null)
                Config.log.warn("objectToSqlTime", "将" + obj + "转为java.sql.Time错误");
        }
        return t;
    }

    /**
     * 安全的转换为Timestamp
     *
     * @param obj   待转换的值 参数为DateTime类型，可能跟踪更多时分秒信息
     * @param defTs long 缺省Timestamp
     * @return Timestamp
     */
    public static Timestamp objectToTimestamp(Object obj, Long defTs) {
        Timestamp ts = defTs == null ? null : new Timestamp(defTs);
        if (obj != null) {
            // Non-Timestamp values are read as epoch milliseconds. Unparsable input gives defTs,
            // or epoch 0 without one.
            ts = (obj instanceof Timestamp) ? (Timestamp) obj : new Timestamp(objectToLong(obj, defTs == null ? 0 : defTs));
        }
        return ts;
    }

    /**
     * 安全的转换为Byte
     */
    public static byte objectToByte(Object obj, int defaultByte) {
        // Keeps only the low 8 bits, so 300 gives 44. Null or unparsable input gives defaultByte.
        return (byte) objectToInt32(obj, defaultByte).intValue();
    }

    /**
     * "true".equalsIgnoreCase(strBool) 默认为false，只要是true 都为true
     */
    public static boolean stringToBoolean(String strBool, boolean defBool) {
        if (strBool == null)
            return defBool;
        return "true".equalsIgnoreCase(strBool);
    }

    /**
     * 将Iterator对象转换为 Enumeration对象
     *
     * @param it Iterator
     * @return Enumeration
     */
    public static <T> Enumeration<T> enumerationFromIterator(Iterator<T> it) {

        /**
         * 将Iterator对象转换为 Enumeration对象 *
         */
        class IterationEnumeration<TT> implements Enumeration<TT> {
            private Iterator<TT> it;

            IterationEnumeration(Iterator<TT> _t) {
                it = _t;
            }

            @Override
            public TT nextElement() {
                // Delegates straight to the wrapped iterator, so both share one position, and
                // calling this after the iterator is exhausted throws NoSuchElementException.
                return it.next();
            }

            @Override
            public boolean hasMoreElements() {
                return it.hasNext();
            }
        }
        return new IterationEnumeration<>(it);
    }

    /**
     * 将字符串&= 拆分为DataMap
     *
     * @param strInfo
     */
    public static DataMap postStringToDataMap(String strInfo) {
        if (strInfo == null)
            return null;
        DataMap dm = DataMap.create();
        // No URL decoding is done: "a=1&b=x%20y" gives a=1 and b=x%20y.
        String[] data = strInfo.split("&");
        for (String data2 : data) {
            // Only the first two parts are kept, so "k=1=2" stores "1", while "k=" splits into one
            // part and is skipped. Keys are trimmed but values are not.
            String[] item = data2.split("=");
            if (item.length >= 2) {
                dm.put(item[0].trim(), item[1]);
            }
        }
        return dm;
    }


    /**
     * 通过16进制的字符转换为10进制 int
     *
     * @param hexchar
     */
    public static int hexcharToInt32(char hexchar) {
        int t = 0;
        // Accepts both letter cases; any other character gives 0.
        if (hexchar >= '0' && hexchar <= '9') {
            t = hexchar - '0';
        } else if (hexchar >= 'A' && hexchar <= 'F') {
            t = hexchar - 'A' + 10;
        } else if (hexchar >= 'a' && hexchar <= 'f') {
            t = hexchar - 'a' + 10;
        }
        return t;
    }

}
