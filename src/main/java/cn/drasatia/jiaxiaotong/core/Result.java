/*
 * Parses an XML response into a code, a text message and an optional payload built from nested
 * list and map elements, keeping the raw XML alongside. fromObject finds the first result element
 * and reads its children. listHandler and mapHandle call each other to turn nested elements into
 * Lists of Maps or strings and Maps of strings or Lists.
 */
package cn.drasatia.jiaxiaotong.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Result implements Serializable {

    private String code;
    private String text;
    private Object object;
    private String xml;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * If the document has no result element, root is null and the call throws; parse errors also
     * propagate. The string is turned into bytes with the platform default charset.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Result fromObject(String str) throws Exception {
        System.out.println(str);
        Result r = new Result();
        r.setXml(str);
        InputStream in = new ByteArrayInputStream(str.getBytes());
        DocumentBuilderFactory xfactory = DocumentBuilderFactory.newInstance();
        // do not expand entity references from the response
        xfactory.setExpandEntityReferences(false);
        Document document = xfactory.newDocumentBuilder().parse(in);
        Element root = (Element) document.getElementsByTagName("result")
                .item(0);
        NodeList nodes = root.getChildNodes();
        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); i++) {
                // An element with no child node throws on getFirstChild and is skipped, so an
                // empty <code/> leaves code null and an empty <list/> sets no object. When both
                // list and map appear, the later one wins.
                try {
                    String node_name = nodes.item(i).getNodeName();
                    String node_value = nodes.item(i).getFirstChild()
                            .getNodeValue();
                    if (node_name.equalsIgnoreCase("code"))
                        r.setCode(node_value);
                    else if (node_name.equalsIgnoreCase("text"))
                        r.setText(node_value);
                    else if (node_name.equalsIgnoreCase("list"))
                        r.setObject(listHandler(nodes.item(i).getChildNodes()));
                    else if (node_name.equalsIgnoreCase("map"))
                        r.setObject(mapHandle(nodes.item(i).getChildNodes()));
                } catch (Exception e) {
                    continue;
                }
            }
        }

        return r;
    }

    /**
     * Maps each child element's name to its text, or to "" when it has none. Whitespace between
     * elements is a "#text" node and is stored under the key "#text" with "". A repeated name
     * overwrites the earlier value, except for list: the first goes under its own name and every
     * later one under "list1", so three lists keep the first and the third.
     */
    @SuppressWarnings("unchecked")
    private static Map mapHandle(NodeList nodes) {
        Map map = new HashMap();
        if (nodes != null && nodes.getLength() > 0) {
            for (int j = 0; j < nodes.getLength(); j++) {
                String map_item_name = nodes.item(j).getNodeName();
                if (map_item_name.equalsIgnoreCase("list")) {
                    List _list = listHandler(nodes.item(j).getChildNodes());
                    if (map.get(map_item_name) == null)
                        map.put(map_item_name, _list);
                    else
                        map.put("list1", _list);
                } else {
                    map.put(map_item_name, nodes.item(j).getFirstChild() == null ? "" :
                            nodes.item(j).getFirstChild().getNodeValue());
                }
            }
        }
        return map;
    }

    /**
     * Collects map children as Maps and any other child as its first child's value. Whitespace
     * text nodes have no child, so they throw and are skipped with a printed trace. A nested list
     * element is not parsed; only its first child's value is added.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List listHandler(NodeList nodes) {
        List lists = new ArrayList();
        if (nodes != null && nodes.getLength() > 0) {
            for (int j = 0; j < nodes.getLength(); j++) {
                String item_name = nodes.item(j).getNodeName();
                try {
                    if (item_name.equalsIgnoreCase("map"))
                        lists.add(mapHandle(((Element) nodes.item(j))
                                .getChildNodes()));
                    else
                        lists.add(nodes.item(j).getFirstChild().getNodeValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
        return lists;
    }
}
