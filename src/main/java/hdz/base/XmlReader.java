/*
 * Parses XML into a DOM Document from an inline string, a local file, bytes fetched from a URL, or
 * a byte array, then lets callers navigate and edit it by element name. Each instance keeps
 * RootNode, the document element found at construction, and theNode, a cursor that setTheNode
 * moves and that the instance getters and setters use as their parent node. The static helpers do
 * the same work on any node passed in. getXMLString turns a node into text, and the static
 * createNewNode helpers parse that text into a temporary XmlReader to create new elements.
 */
package hdz.base;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReader
{
	/**
	 * Any readflag other than these three makes the String constructor create an empty document
	 * and leave RootNode and theNode null.
	 */
	public static final int Flag_InnerXml = 1;//读取自身xml
	public static final int Flag_Localfile=2;//读取指定文件路径
	public static final int Flag_HttpUrl=3;//从指定url获取xml文件
	
	
	/** 创建禁止外部实体和外部DTD的解析器 */
	private static DocumentBuilder createDocumentBuilder() throws Exception
	{
		// Turning off external general and parameter entities and the loading of external DTDs
		// means parsing neither fetches nor expands content outside the given input.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder();
	}
	
	/**
	 * 对象构造 1>
	 * @param readflag 读取方式
	 * @param xmlinfo
	 * @throws Exception
	 */
	public XmlReader(final int readflag, final String xmlinfo) throws Exception
	{		
		DocumentBuilder db = createDocumentBuilder();
		
		if (readflag == Flag_InnerXml)
		{
			// Trimming removes whitespace before a leading XML declaration, which the parser would
			// reject; the text is then handed over as UTF-8 bytes.
			byte[] filebyte = xmlinfo.trim().getBytes("utf-8");
			theDocument = db.parse(new ByteArrayInputStream(filebyte));
			// Called on the Document, getFirstChild returns its first element child, which is the
			// document element.
			RootNode = getFirstChild(theDocument);
			theNode = RootNode;
		}
		else if (readflag == Flag_Localfile)
		{
			theDocument = db.parse(new File(xmlinfo));
			RootNode = getFirstChild(theDocument);
			theNode = RootNode;
		}
		else if (readflag == Flag_HttpUrl)//从指定网址获取xml文件
		{
			// The bytes from NetIO.getHttpResponseDataByGet are parsed exactly as the inline case
			// parses its bytes.
			byte[] filebyte =NetIO.getHttpResponseDataByGet(xmlinfo, null);
			theDocument = db.parse(new ByteArrayInputStream(filebyte));			
			RootNode = getFirstChild(theDocument);
			theNode = RootNode;
		}
		else
		{
			
			theDocument = db.newDocument();
		}
		
		
		
	}

	/**
	 * 对象构造 2>
	 * @param readflag 读取方式
	 * @param xmlbyte
	 * @throws Exception
	 */
	public XmlReader(final int readflag, final byte[] xmlbyte) throws Exception
	{
	
		DocumentBuilder db = createDocumentBuilder();
		// readflag is not consulted here; the bytes are always parsed as a complete XML document.
		theDocument = db.parse(new ByteArrayInputStream(xmlbyte));
		RootNode = getFirstChild(theDocument);
		theNode = RootNode;
		
	}
	/** 获取指定node下的第一个有效子节点*/
	private Node getFirstChild(final Node pnode)
	{
		// Child nodes are tested in document order, so text, comment and processing-instruction
		// nodes before the first element are skipped; null is returned when no child qualifies.
		short itype;
		NodeList nodelist = pnode.getChildNodes();
		if (nodelist == null)
			return null;		
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			itype = nodelist.item(i).getNodeType();
			if ((itype == Node.ELEMENT_NODE) || (itype == Node.DOCUMENT_NODE))
				return nodelist.item(i);			
		}		
		return null;		
	}
	
	public Document theDocument = null;
	/**
	 * Cursor node that the instance overloads pass as parentNode to the static helpers; it is null
	 * until a document has been parsed.
	 */
	public Node theNode = null;
	public Node RootNode = null;
	public List<Node> temp_list = null;
	public Node temp_node = null;

	public Node GetRootNode()
	{
		// Reads the element from the document itself rather than returning the RootNode field.
		return theDocument.getDocumentElement();
	}
	
	
	/** 切换theNode的值，路径比如：theNode="/Params/" */
	public boolean setTheNode(String xnodepath)throws Exception
	{
		// For "/Params/Item" the split gives ["", "Params", "Item"] and index 0 is skipped.
		// getChild returns its parent when the parent's own name matches, so if RootNode is
		// "Params" the walk stays on it and then finds "Item". A miss returns null, and getChild
		// passes null through, so any missing step gives false and theNode is left unchanged.
		if (xnodepath.equalsIgnoreCase("/"))
		{
			theNode = RootNode;
			return true;
		}
		Node enode = RootNode;
		String[] arVal = xnodepath.split("/");
		for (int i = 1; i < arVal.length; i++)
		{
			enode = getChild(enode, arVal[i]);
		}
		if (enode != null)
		{
			theNode = enode;
			return true;
		}
		return false;
	}
	
	
	
	public Node getChild(String xnodename)
	{		
		return getChild(theNode, xnodename);
	}
	
	/** 获取相对于theNode的xname节点的子节点文本值 */
	public String getChildText(final String xname)
	{
		return getChildText(theNode, xname);
	}
	
	/** 给相对于theNode的xname节点的子节点文本赋值 */
	public void setChildText(final String xname, final String xValue)
	{
		setChildText(theNode, xname,xValue);
	}
	
	public List<Node> getChildList(final String xname)
	{
		return getChildList(theNode, xname);
	}
	
	/** 获取相对于theNode的子节点 theNode=/sub1/sub2/gxzzz */
	public Node GetSubNode(String xnodepath)throws Exception
	{
		return getSubNode(theNode, xnodepath);
	}
	
	/**
	 * Returns defValue only when no attribute name matches; an attribute that is present but empty
	 * returns "".
	 */
	public String getAttribute(String xAtrributeName,String defValue)
	{
		 String ret=getAttribute(theNode, xAtrributeName );
		 if(ret==null)
			 return defValue;
		 else
		 return ret;
	}
	
	/** 在当前文档中创建新的元素节点*/
	public Node createNewNode(String name)
	{	
		return theDocument.createElement(name);
	}
	public Node createNewNode(String name,String textvalue)
	{		
		// The text is set only when it is non-null and non-empty, so the new element has no child
		// nodes otherwise.
		Node ret=theDocument.createElement(name);;		
		if(ret!=null&&textvalue!=null&&textvalue.length()>0)
		ret.setTextContent(textvalue);
		 return ret;
		
	}
	/** Static Method*/
	public static Node getChild(Node parentNode, String xnodename)
	{
		// The parent's own name is compared ignoring case, but child names must match exactly.
		// Only the first matching child is returned, and only direct children are searched.
		if(parentNode==null)return  null;
		if(parentNode.getNodeName().equalsIgnoreCase(xnodename))return parentNode;
		String nName;
		short ntype;
		NodeList nodelist = parentNode.getChildNodes();
		for (int i = 0; nodelist != null && (i < nodelist.getLength()); i++)
		{
			ntype = nodelist.item(i).getNodeType();
			if (ntype != Node.ELEMENT_NODE && ntype != Node.DOCUMENT_NODE)
				continue;
			nName = nodelist.item(i).getNodeName();
			if (nName == null)
				continue;
			if (nName.equals(xnodename) )
				return nodelist.item(i);
		}
		return null;
	}
	
	public static String getChildText(final Node parentNode, final String xname)
	{
		// A missing child gives "" rather than null, so callers cannot tell a missing element from
		// an empty one.
		Node enode = getChild(parentNode, xname);
		if (enode != null)
			return enode.getTextContent();
		return "";
	}

	public static void setChildText(final Node parentNode, final String xname,final String xValue)
	{		
		Node enode = getChild(parentNode, xname);
		if (enode != null)
			 enode.setTextContent( xValue);
		
	}
	
	public static List<Node> getChildList(final Node parentNode, final String xnodename)
	{
		// Callers get null, never an empty list, when the parent is null or no element matches. A
		// null xnodename collects every element child, and names are matched ignoring case.
		if(parentNode==null)return null;
		List<Node> ret = new ArrayList<Node>();
	
		short ntype;
		NodeList nodelist = parentNode.getChildNodes();
		for (int i = 0; nodelist != null && (i < nodelist.getLength()); i++)
		{
			Node curnode=nodelist.item(i);			
			ntype =curnode.getNodeType();	
			if (ntype==Node.ELEMENT_NODE)//解释元素，仅处理元素节点			
			{
				if(xnodename==null)
					ret.add(curnode);
				 else if (curnode.getNodeName().equalsIgnoreCase(xnodename)) 
				    ret.add(curnode);
			}
		}
		if(ret.size()==0)return null;
		return ret;
	}
	
	
	/** 获取相对于parentNode的xml子节点，路径未全部找到则返回null*/
	public static Node getSubNode(final Node parentNode, String xnodepath)throws Exception
	{
		// For "/a/b/" the leading slash is removed, and String.split drops the trailing empty
		// piece, giving ["a", "b"]. The loop stops at the first null, and in that case the
		// returned node is null whether or not every step ran.
		if(xnodepath.startsWith("/"))
			xnodepath=xnodepath.substring(1);
		else if(xnodepath.endsWith("/"))
			xnodepath=xnodepath.substring(0,xnodepath.length()-1);
		
		String[] arVal = xnodepath.split("/");
		Node celement = parentNode;
		int i = 0;
		while (celement != null && i < arVal.length)
		{
			celement = getChild(celement, arVal[i]);
			i += 1;
		}
		if (i == arVal.length)
			return celement;
		else
			return null;
	}

	/** 获取指定node的xAtrributeName 属性值 */
	public static String getAttribute(final Node pnode, final String xAtrributeName)
	{
		// The first attribute whose name matches ignoring case wins; null is returned when none
		// matches.
		String attrvalue = null;
		NamedNodeMap mapmode = pnode.getAttributes();
		for (int i = 0; i < mapmode.getLength(); i++)
		{
			if (mapmode.item(i).getNodeName().equalsIgnoreCase(xAtrributeName))
			{
				attrvalue = mapmode.item(i).getNodeValue();
				break;
			}
		}
		return attrvalue;
	}
	/** 获取指定node的属性表attributes*/
	public static Map<String, String> attributesToMap(final Node pnode)
	{	
		// Keys are lowercased and attributes with empty values are left out, so the map can hold
		// fewer entries than the node has attributes.
		Map<String, String> amap=new HashMap<String, String>(10);
		NamedNodeMap attrmode = pnode.getAttributes();
		for (int i = 0; attrmode != null && i < attrmode.getLength(); i++)
		{		
			if (attrmode.item(i).getNodeValue().length()>0)
			amap.put( attrmode.item(i).getNodeName().toLowerCase(), attrmode.item(i).getNodeValue());
		}
		return amap;
	}
	
	
	/** 获取指定的Node的文本值 仅用于输出*/
	public static String getInnerXMLString(Node pnode)
	{
		// Only the run of text and CDATA children at the start is joined; the first child of any
		// other type ends the loop, so text after a child element is not included.
		StringBuilder EProc = new StringBuilder();
		Node tmpnode = pnode.getFirstChild();
		while (tmpnode != null
				&& ((tmpnode.getNodeType() == Node.TEXT_NODE) || (tmpnode
						.getNodeType() == Node.CDATA_SECTION_NODE)))
		{
			EProc.append(tmpnode.getNodeValue());
			tmpnode = tmpnode.getNextSibling();
		}
		return EProc.toString();
	}
	
	/** 输出指定node的节点xml字符串*/
	public static String getXMLString(Node pnode)
	{
		// Recursively writes the element with lowercased attribute names, dropping attributes with
		// empty values and escaping values through Function.xmlEncode. Only element, text and
		// CDATA children are written. Open and close tags are always emitted, even for an element
		// with no children.
		StringBuilder sb=new StringBuilder(1024);
		sb.append("<");
		sb.append(pnode.getNodeName());
		if (pnode.hasAttributes())//有属性
		{
			NamedNodeMap attrmode = pnode.getAttributes();
			for (int i = 0; i < attrmode.getLength(); i++)
			{
				if (attrmode.item(i).getNodeValue().length()>0)
				{
					sb.append(" ");
					sb.append(attrmode.item(i).getNodeName().toLowerCase());
					sb.append("=\"");
					sb.append(Function.xmlEncode(attrmode.item(i).getNodeValue()));
					sb.append("\""); 	
				}					
			}			
		}
		sb.append(" >");
		if (pnode.hasChildNodes())
		{			
			 NodeList sublist=pnode.getChildNodes();
			    for( Node cnode=pnode.getFirstChild();cnode!=null;cnode=cnode.getNextSibling())
			    {			    	
			    	if(cnode.getNodeType() ==Node.ELEMENT_NODE	)
			    	{
			    		sb.append( getXMLString(cnode));			    		
			    	}
			    	else if(cnode.getNodeType() ==Node.TEXT_NODE || cnode.getNodeType() ==Node.CDATA_SECTION_NODE)
			    	{
			    		sb.append(Function.xmlEncode(cnode.getNodeValue()));
			    	}
			    }
		}
		sb.append("</");
		sb.append(pnode.getNodeName());
		sb.append(">");
		return sb.toString();
	}
	
	
	public static Node createNewNode(Node parentnode, String name)
	{	
		Node ret=null;
		try
		{
			// The parent is written out and parsed into a new document, so the returned element
			// belongs to that temporary document and not to parentnode's document. Any failure is
			// printed and yields null.
			XmlReader tmp = new XmlReader(Flag_InnerXml, getXMLString(parentnode));			 
			ret= tmp.createNewNode(name);
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
		return ret;
	}
	public static boolean createNewNodeAppendParent(Node parentnode, String name)
	{
		boolean ret=true;
	
		try
		{
			XmlReader tmp = new XmlReader(Flag_InnerXml, getXMLString(parentnode));			 
			// importNode copies the element into parentnode's own document before appendChild; any
			// exception is printed and the method returns false.
			parentnode.appendChild( parentnode.getOwnerDocument().importNode(tmp.createNewNode(name), true));
		} catch (Exception e)
		{
			ret=false;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	public static Node createNewNode(Node parentnode, String name,String textvalue)
	{	
		Node ret=null;
		try
		{
			XmlReader tmp = new XmlReader(Flag_InnerXml, getXMLString(parentnode));			 
			ret= tmp.createNewNode(name,textvalue);
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
		return ret;
	}
	public static boolean createNewNodeAppendParent(Node parentnode, String name,String textvalue)
	{
		boolean ret=true;
	
		try
		{
			XmlReader tmp = new XmlReader(Flag_InnerXml, getXMLString(parentnode));			 
			parentnode.appendChild( parentnode.getOwnerDocument().importNode(tmp.createNewNode(name,textvalue), true));
		} catch (Exception e)
		{
			ret=false;
			e.printStackTrace();
		}
		
		return ret;
	}
}
