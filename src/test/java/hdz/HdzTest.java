/*
 * Exercises the hdz library's static helpers through JUnit 4 tests, each of which calls a helper
 * and asserts its output. The helpers cover dates and GUIDs, text encodings, conversions, DataMap,
 * SQL building, XML and result parsing, string cutting, asserts, compression, hashing, JSON, files
 * and HTTP. The only global state the tests share is Config's throw policy: one test switches it
 * off, and the @After hook switches it back on. Files go into a TemporaryFolder. The HTTP test
 * runs a local JDK HttpServer that it stops in a finally block.
 */
package hdz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.drasatia.jiaxiaotong.core.Result;

import com.sun.net.httpserver.HttpServer;

import hdz.base.Assert;
import hdz.base.AssertException;
import hdz.base.Config;
import hdz.base.ConvertHelp;
import hdz.base.DataMap;
import hdz.base.Function;
import hdz.base.HttpRequest;
import hdz.base.MessageException;
import hdz.base.NetIO;
import hdz.base.StringHelp;
import hdz.base.XmlReader;
import hdz.db.DbSqlBuilder;
import hdz.util.DecodeUtil;
import hdz.util.GzipUtil;
import hdz.util.JsonFactory;
import hdz.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/** The hdz library's public calls (job 21), in plain Java. */
public class HdzTest {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards, so the file
     * tests never see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test. Without it, the test that switches throwing off would leave later
     * helpers returning defaults, and the first asserts of
     * configThrowPolicyDecidesBetweenThrowAndDefault, which expect a throw, would depend on test
     * order.
     */
    @After
    public void restoreThrowPolicy() {
        Config.throwExeceptionSet(true);
    }

    /**
     * Input for DataMap.withBeanItem. The test expects the public field and the no-argument getter
     * (as "Age") to be copied. It expects the null field and the getter that takes an index to be
     * left out.
     */
    public static class Bean {
        public String name = "li";
        public String missing;

        public int getAge() {
            return 9;
        }

        public String getItem(int index) {
            return "item" + index;
        }
    }

    @Test
    public void functionGuidsDatesAndChecks() {
        // Two GUIDs taken back to back must both be 19 digits and must differ, so generation
        // cannot repeat within the same instant.
        String first = Function.getTimeGUID();
        String second = Function.getTimeGUID();
        assertTrue(first.matches("\\d{19}"));
        assertNotEquals(first, second);
        Date date = Function.getDateFormString("2020-08-10 12:30:05", "yyyy-MM-dd HH:mm:ss");
        // A parse then format round trip: 2020-08-10 12:30:05 comes back as 20200810_123005.
        assertEquals("20200810_123005", Function.getDateFormatString(date, "yyyyMMdd_HHmmss"));
        // Unparseable text gives null rather than an exception.
        assertNull(Function.getDateFormString("not a date", "yyyy-MM-dd"));
        assertTrue(Function.getNowString(7).matches("\\d{4}-\\d{2}-\\d{2}"));

        // getParameter finds a name in a full URL, in a bare query such as "a=5&x=1", and in
        // "p?a=&b=1". An empty value gives "", while a missing name gives null.
        assertEquals("2", Function.getParameter("http://h.example/p?a=1&b=2", "b"));
        assertEquals("1", Function.getParameter("http://h.example/p?a=1&b=2", "a"));
        assertEquals("5", Function.getParameter("a=5&x=1", "a"));
        assertEquals("", Function.getParameter("p?a=&b=1", "a"));
        assertNull(Function.getParameter("p?a=1", "c"));

        // An empty string, an empty collection or map, and a zero-length array of any element type
        // all count as empty. A non-container such as 3 does not.
        assertFalse(Function.isValidate(""));
        assertFalse(Function.isValidate(Collections.emptyList()));
        assertTrue(Function.isValidate("x"));
        assertTrue(Function.isNullOrEmpty(null));
        assertTrue(Function.isNullOrEmpty(Collections.emptyMap()));
        assertFalse(Function.isNullOrEmpty(new String[]{"a"}));
        assertFalse(Function.isNullOrEmpty(3));
        assertTrue(Function.isNullOrEmpty(new int[0]));
        assertFalse(Function.isValidate(new byte[0]));
        assertTrue(Function.isValidate(new Object[]{1}));
    }

    @Test
    public void functionEncodingsRoundTrip() throws Exception {
        // The MD5 hex here is upper case. Md5Util.getFileMD5T below returns lower case for the
        // same input.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Function.md5GetString("abc"));
        assertEquals("5a625qCh", Function.base64Encode("家校", "UTF-8"));
        assertEquals("家校", Function.base64Decode("5a625qCh", "UTF-8"));
        // With a null charset the result is the UTF-8 bytes of 家 in lower-case hex.
        assertEquals("e5aeb6", Function.hexStringEncode("家", null));
        assertEquals("家", Function.hexStringDecode("e5aeb6", "UTF-8"));
        // Mixed case is accepted, but an odd number of digits is rejected.
        assertTrue(Function.isHexString("e5AEb6"));
        assertFalse(Function.isHexString("e5a"));
        // Escapes come out lower case, with space as %20 and "/" as %2f. Decoding accepts
        // upper-case escapes and a null charset.
        assertEquals("a%20b%2f%e5%ae%b6", Function.urlEncode("a b/家", "UTF-8"));
        assertEquals("a b/家", Function.urlDecode("a%20b%2F%E5%AE%B6", null));
        assertEquals("", Function.urlEncode(null, "UTF-8"));

        byte[] text = "家校 message ~".getBytes(StandardCharsets.UTF_8);
        // The key changes the bytes, and decoding with the same key restores them exactly.
        byte[] encoded = Function.bytesOffsetEncode(text, "key");
        assertFalse(java.util.Arrays.equals(text, encoded));
        assertArrayEquals(text, Function.bytesOffsetDecode(encoded, "key"));
        assertEquals("家校 message ~", DecodeUtil.bytesOffsetDecodeAsUtf8String(encoded, "key"));
        assertEquals("家", DecodeUtil.hexStringDecodeAsUtf8String("e5aeb6"));
        // Unlike urlEncode, which writes %20, decoding also turns "+" into a space.
        assertEquals("a b", DecodeUtil.urlDecode("a+b", null));

        String des = Function.desEncrypt("notice 1", "pass");
        // desDecrypt takes the key first and the cipher text second, the reverse of desEncrypt.
        // DecodeUtil takes the cipher text first.
        assertEquals("notice 1", Function.desDecrypt("pass", des));
        assertEquals("notice 1", DecodeUtil.desDecodeAsUtf8String(des, "pass"));
        // Input that is not valid cipher text gives null.
        assertNull(DecodeUtil.desDecodeAsUtf8String("abc", "pass"));
    }

    @Test
    public void convertHelpBytesHexAndNumbers() throws Exception {
        // bytesToHexstr writes upper case, and hexstrToBytes accepts lower case. An odd-length hex
        // string and an empty byte array both give null, not an empty result.
        assertEquals("0AFF", ConvertHelp.bytesToHexstr(new byte[]{10, (byte) 0xff}));
        assertArrayEquals(new byte[]{10, (byte) 0xff}, ConvertHelp.hexstrToBytes("0aff"));
        assertNull(ConvertHelp.hexstrToBytes("abc"));
        assertNull(ConvertHelp.bytesToHexstr(new byte[0]));
        // Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ConvertHelp.intToByteArray(0x01020304));
        // Round trips that cover a negative int and a long beyond 32 bits (1L << 40).
        assertEquals(-2, ConvertHelp.byteArrayToInt(ConvertHelp.intToByteArray(-2)));
        assertEquals(1L << 40, ConvertHelp.bytesToLong(ConvertHelp.longToBytes(1L << 40)));
        // The fraction is dropped, so "3.9" gives 3, while text that is not a number gives the
        // default, 7.
        assertEquals(3, (int) ConvertHelp.objectToInt32("3.9", 0));
        assertEquals(7, (int) ConvertHelp.objectToInt32("x", 7));
        assertEquals(12L, ConvertHelp.objectToLong("12", 0));
        assertEquals(4L, ConvertHelp.objectToLong("4.5", 4));
        assertEquals("家", ConvertHelp.hexstrToString(ConvertHelp.stringToHexstr("家")));
        // Null or unparseable input yields the default. For timestamps the default is epoch
        // milliseconds, so 5L becomes Timestamp(5).
        assertEquals(new java.math.BigDecimal("1.5"), ConvertHelp.objectToDecimal(null, new java.math.BigDecimal("1.5")));
        assertEquals(new java.sql.Timestamp(5L), ConvertHelp.objectToTimestamp(null, 5L));
        assertEquals(new java.sql.Timestamp(5L), ConvertHelp.objectToTimestamp("x", 5L));
        assertEquals(7, ConvertHelp.objectToByte("x", 7));
        assertArrayEquals("家".getBytes(StandardCharsets.UTF_16BE), ConvertHelp.stringToBytes("家", "UTF-16BE"));
        // "/" is replaced by the platform's separator.
        assertEquals("a" + File.separator + "b", ConvertHelp.convertToLoclaFilePath("a/b"));
        // A yyyy-MM-dd string converts to the same Date that getDateFormString gives for that
        // pattern.
        assertEquals(Function.getDateFormString("2020-08-10", "yyyy-MM-dd"), ConvertHelp.objectToClass("2020-08-10", Date.class));
        // Even an empty list gives a whole document ending with the schema and the NewDataSet
        // close tag. Each map becomes one TableRow with an element per key.
        assertTrue(ConvertHelp.convertListMapToXmlStringForDotNet(Collections.emptyList(), "t")
                .endsWith("</xs:schema></NewDataSet>"));
        assertTrue(ConvertHelp.convertListMapToXmlStringForDotNet(Collections.singletonList(
                Collections.<String, Object>singletonMap("n", 1234)), "t").contains("<TableRow><n>1234</n></TableRow>"));
        // A pair with an empty value, like b, is left out of the map.
        DataMap posted = ConvertHelp.postStringToDataMap("a=1&b=&c=3");
        assertEquals("1", posted.getString("a"));
        assertFalse(posted.containsKey("b"));
    }

    @Test
    public void dataMapGettersFormsAndBeans() {
        // Getters convert stored text, so "42" serves getInt and getLong. A list value gives its
        // first element from getParameter and all of its elements from getParameterValues.
        DataMap map = DataMap.create().set("i", "42").set("d", 2.5).set("list", java.util.Arrays.asList("a", "b"));
        assertEquals(42, map.getInt("i"));
        assertEquals(5, map.getInt("missing", 5));
        assertEquals(2.5, map.getDouble("d"), 0);
        assertEquals(42L, map.getLong("i"));
        assertEquals("x", map.getString("missing", "x"));
        assertEquals("a", map.getParameter("list"));
        assertArrayEquals(new String[]{"a", "b"}, map.getParameterValues("list"));
        // getObject gives null for the stored String "42" with Integer.class, whereas getInt
        // converts it.
        assertNull(map.getObject("i", Integer.class));

        // Everything up to "?" is skipped and values are URL-decoded. "=z" has no name and "c" has
        // no "=", so only a and b remain.
        DataMap form = DataMap.create().withFormString("http://h.example/?a=1&b=x%20y&=z&c");
        assertEquals("1", form.getString("a"));
        assertEquals("x y", form.getString("b"));
        assertEquals(2, form.size());
        // Every pair, the first one included, starts with "&", and a space becomes %20. The linked
        // map keeps insertion order, so the string is predictable.
        assertEquals("&a=1&b=x%20y", DataMap.createWithLinkedHashMap().set("a", "1").set("b", "x y").toFormString());

        DataMap bean = DataMap.create().withBeanItem(new Bean());
        assertEquals("li", bean.getString("name"));
        assertEquals(9, bean.getInt("Age"));
        assertFalse(bean.containsKey("missing"));
        assertFalse(bean.containsKey("Item"));
    }

    @Test
    public void dbSqlBuilderWritesInsertAndUpdate() {
        // With no bound columns, building an INSERT throws MessageException.
        DbSqlBuilder builder = new DbSqlBuilder("jxt_msg");
        assertThrows(MessageException.class, () -> builder.getSqlForInsert(null));
        // In bindNewColumnValue, type 0 writes the value as-is (a ? placeholder, a number) and
        // type 1 quotes it as a string, doubling single quotes. Binding title again replaces its
        // value without adding a column, and the null value leaves "skipped" out.
        builder.bindNewColumnValue("id", "?", 0);
        builder.bindNewColumnValue("title", "x", 1);
        builder.bindNewColumnValue("title", "O'Brien", 1);
        builder.bindNewColumnValue("n", 5, 0);
        builder.bindNewColumnValue("skipped", null, 1);
        assertEquals("INSERT INTO jxt_msg(id,title,n) VALUES (?,'O''Brien',5)", builder.getSqlForInsert(null));
        assertEquals("Update jxt_msg set id=?,title='O''Brien',n=5 where id=1", builder.getSqlForUpdate("id=1"));
        // id is the first column and the only "?", and it gets index 1.
        assertEquals(1, builder.getPreparedParameterIndex("id"));
    }

    @Test
    public void xmlReaderFindsNodesAndAppends() throws Exception {
        // Flag_InnerXml parses the second argument as XML text.
        XmlReader reader = new XmlReader(XmlReader.Flag_InnerXml,
                "<root><Params a=\"x\"><name>家</name><item>1</item><item>2</item></Params></root>");
        assertTrue(reader.setTheNode("/Params"));
        assertEquals("家", reader.getChildText("name"));
        // A missing child gives "" rather than null.
        assertEquals("", reader.getChildText("none"));
        // Attribute "A" finds attribute a, and a missing attribute gives the supplied default.
        assertEquals("x", reader.getAttribute("A", null));
        assertEquals("d", reader.getAttribute("b", "d"));
        assertEquals(2, reader.getChildList("item").size());
        assertEquals("家", XmlReader.getSubNode(reader.RootNode, "/Params/name").getTextContent());
        assertNull(XmlReader.getSubNode(reader.RootNode, "Params/none"));

        Node params = reader.theNode;
        // A child can be added with text or without it.
        assertTrue(XmlReader.createNewNodeAppendParent(params, "added", "v"));
        assertEquals("v", XmlReader.getChildText(params, "added"));
        assertTrue(XmlReader.createNewNodeAppendParent(params, "empty"));
        // getXMLString writes non-ASCII text as numeric character references and puts a space
        // after each element name.
        assertTrue(XmlReader.getXMLString(params).contains("<name >&#23478;</name><item >1</item>"));
        File file = folder.newFile("a.xml");
        NetIO.writeTextToFilePath(file.getPath(), "<r><c>1</c></r>", "UTF-8");
        // Flag_Localfile reads the argument as a file path, and getChildText works from the root
        // without setTheNode.
        assertEquals("1", new XmlReader(XmlReader.Flag_Localfile, file.getPath()).getChildText("c"));
    }

    @Test
    public void resultParsesListsAndMaps() throws Exception {
        // Each map element in a list becomes a Map of its children's text, and the empty element b
        // gives "".
        Result list = Result.fromObject("<result><code>0</code><text>ok</text>"
                + "<list><map><a>1</a></map><map><a>2</a><b/></map></list></result>");
        assertEquals("0", list.getCode());
        assertEquals("ok", list.getText());
        List<?> rows = (List<?>) list.getObject();
        assertEquals(2, rows.size());
        assertEquals("2", ((Map<?, ?>) rows.get(1)).get("a"));
        assertEquals("", ((Map<?, ?>) rows.get(1)).get("b"));

        // A single map becomes the object itself, and a nested list of plain elements becomes a
        // List of strings.
        Result map = Result.fromObject("<result><code>1</code><map><name>x</name><list><v>7</v></list></map></result>");
        Map<?, ?> object = (Map<?, ?>) map.getObject();
        assertEquals("x", object.get("name"));
        assertEquals(Collections.singletonList("7"), object.get("list"));
    }

    @Test
    public void stringHelpCutsSplitsAndConverts() throws Exception {
        // "Max" cuts at the separator that keeps more of the text and "Min" at the one that keeps
        // less: left of the last or first ".", right of the first or last.
        assertEquals("bc", StringHelp.getFirstMid("a[bc]d", "[", "]"));
        assertEquals("", StringHelp.getFirstMid("a[]", "[", "]"));
        assertEquals("a.b", StringHelp.getMaxLeft("a.b.c", "."));
        assertEquals("a", StringHelp.getMinLeft("a.b.c", "."));
        assertEquals("b.c", StringHelp.getMaxRight("a.b.c", "."));
        assertEquals("c", StringHelp.getMinRight("a.b.c", "."));
        // Empty fields are kept, including the trailing one, which String.split would drop.
        assertArrayEquals(new String[]{"a", "", "b", ""}, StringHelp.splitToArray("a,,b,", ","));
        // Replacement runs left to right without overlap, so "aaa" becomes "ba".
        assertEquals("ba", StringHelp.replaceString("aaa", "aa", "b"));
        // The 6 is the position of "B" in "line\nABC", so lower-case "b" matches upper case here.
        assertEquals(6, StringHelp.findByRegexExpress("line\nABC", "b"));
        assertEquals(5, StringHelp.toInt32(" 5 ", 0));
    }

    @Test
    public void configThrowPolicyDecidesBetweenThrowAndDefault() throws Exception {
        // While throwing is on, bad input throws even though a default is given, and so does a
        // read asking for 4 bytes from a 2-byte stream.
        assertThrows(MessageException.class, () -> StringHelp.toInt32("x", 9));
        assertThrows(MessageException.class, () -> NetIO.readBytesFromStream(new ByteArrayInputStream(new byte[2]), 4));
        Config.throwExeceptionSet(false);
        assertEquals(9, StringHelp.toInt32("x", 9));
        // With throwing off, the default comes back and the last error quotes the bad input.
        assertTrue(Config.getLastError().contains("\"x\""));
        assertNull(NetIO.readBytesFromStream(new ByteArrayInputStream(new byte[2]), 4));
    }

    @Test
    public void assertThrowsOnlyWhenTheConditionHolds() {
        // These calls must pass because the condition to throw is false. The argument orders are
        // (class, object) and (target type, source type).
        Assert.throwExceptionIfIsTrue(false, "no");
        Assert.throwExceptionIfNotContains("abc", "b", "no");
        Assert.throwExceptionIfNotInstanceOfClass(CharSequence.class, "s");
        Assert.throwExceptionIfNotAssignable(CharSequence.class, String.class);
        assertEquals("yes", assertThrows(AssertException.class, () -> Assert.throwExceptionIfIsTrue(true, "yes")).getMessage());
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfNotTrue(false, "m"));
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfIsNull(null, "m"));
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfIsNullOrEmpty("", "m"));
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfNotContains(null, "b", "m"));
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfNotInstanceOfClass(String.class, 1));
        // Object cannot be assigned to String, so this throws.
        assertThrows(AssertException.class, () -> Assert.throwExceptionIfNotAssignable(String.class, Object.class));
    }

    @Test
    public void gzipMd5AndJsonHelpers() throws Exception {
        byte[] text = "家校家校家校家校".getBytes(StandardCharsets.UTF_8);
        // The gzip and deflate round trips restore the bytes, and gzipDecode on data that is not
        // gzip gives null.
        assertArrayEquals(text, GzipUtil.gzipDecode(GzipUtil.gzipEncode(text)));
        assertArrayEquals(text, GzipUtil.deflateDecode(GzipUtil.deflateEncode(text)));
        assertNull(GzipUtil.gzipDecode(text));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The stream versions report success as true and write the result to the given output
        // stream.
        assertTrue(NetIO.gzipEncode(new ByteArrayInputStream(text), zipped));
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        assertTrue(NetIO.gzipDecode(new ByteArrayInputStream(zipped.toByteArray()), unzipped));
        assertArrayEquals(text, unzipped.toByteArray());

        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.stringToMd5Hexstr("abc"));
        File file = folder.newFile("abc.txt");
        assertTrue(NetIO.writeBytesToFilePath(file.getPath(), "abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getFileMD5T(file));
        assertTrue(NetIO.writeBytesToFilePath(file.getPath(), "n9".getBytes(StandardCharsets.UTF_8)));
        assertEquals("06e7223b88d7d4640370627fd53901dc", Md5Util.getFileMD5T(file));
        // A file that does not exist gives null.
        assertNull(Md5Util.getFileMD5T(new File(folder.getRoot(), "none.txt")));

        DataMap json = JsonFactory.getMap("{\"a\":1,\"b\":\"x\"}");
        assertEquals(1, json.getInt("a"));
        assertEquals("x", json.getString("b"));
        // Empty JSON gives null, not an empty map.
        assertNull(JsonFactory.getMap(""));
    }

    @Test
    public void netIoFiles() throws Exception {
        String path = new File(folder.getRoot(), "t.txt").getPath();
        assertFalse(NetIO.IsFileExistAtFilePath(path));
        assertTrue(NetIO.writeTextToFilePath(path, "家校通知", "UTF-8"));
        // The second write replaces the file. The new text is 9 UTF-8 bytes against 12 before, so
        // if the old bytes were kept, a trailing character would still show when the file is read
        // back.
        assertTrue(NetIO.writeTextToFilePath(path, "新通知", "UTF-8"));
        assertTrue(NetIO.IsFileExistAtFilePath(path));
        // A directory does not count as an existing file.
        assertFalse(NetIO.IsFileExistAtFilePath(folder.getRoot().getPath()));
        assertEquals("新通知", NetIO.readTextFromFilePath(path, "UTF-8"));
        // Only the first 3 bytes are read, which is one whole UTF-8 character.
        assertArrayEquals("新".getBytes(StandardCharsets.UTF_8), NetIO.readBytesFromFile(path, 3));
        assertNull(NetIO.readTextFromFilePath(path + ".none", "UTF-8"));
    }

    @Test
    public void httpRequestGetPostGzipAndStatusCodes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress() below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies with "method query body X-App" joined by single spaces. The handler gunzips a
        // gzip request body, and gzips the reply when any Accept-Encoding header is present.
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = GzipUtil.gzipDecode(body);
            }
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(body, StandardCharsets.UTF_8) + " " + exchange.getRequestHeaders().getFirst("X-App");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestHeaders().getFirst("Accept-Encoding") != null) {
                out = GzipUtil.gzipEncode(out);
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, 7);
            exchange.getResponseBody().write("missing".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The params become the query string. An empty body leaves two spaces, and a missing
            // X-App header prints null.
            assertEquals("GET x=1  null", new String(NetIO.getHttpResponseDataByGet(root + "/echo", "x=1"), StandardCharsets.UTF_8));
            // When the URL already has a query, the params are appended after "&".
            assertEquals("GET a=1&x=1  null", new String(NetIO.getHttpResponseDataByGet(root + "/echo?a=1", "x=1"), StandardCharsets.UTF_8));
            assertEquals("POST null 家校 null", new String(NetIO.getHttpResponseDataByPost(root + "/echo",
                    "家校".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

            // The header is sent in lower case and found by the handler as X-App, because the JDK
            // server matches header names case-insensitively. getResponseText returns the
            // gunzipped reply, and getResponseHeader also matches the name in lower case.
            try (HttpRequest request = new HttpRequest(root + "/echo?q=2")) {
                request.setRequestHeader("x-app", "jxt");
                request.setGzipPostData(true);
                request.setAcceptGzip(true);
                assertEquals(200, request.sendRequest("POST", "压缩".getBytes(StandardCharsets.UTF_8)));
                assertEquals("POST q=2 压缩 jxt", request.getResponseText("UTF-8"));
                assertEquals("gzip", request.getResponseHeader("content-encoding", null));
            }
            try (HttpRequest request = new HttpRequest(root + "/missing")) {
                // A 404 comes back as a status code, not an exception, and its body can still be
                // read.
                assertEquals(404, request.sendRequest("GET", null));
                assertEquals("missing", request.getResponseText("UTF-8"));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
