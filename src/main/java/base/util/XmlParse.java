/*
 * Parses one XML document and reads element text by tag name, searching the whole document in
 * document order. Before a successful parse, or when the element is absent, reads return an empty
 * string and counts return 0.
 */
package base.util;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Description: XML配置解析类,按元素名(文档顺序)取值,元素不存在时返回""
 */
public class XmlParse {
	/** 最后一次解析的错误信息 */
	public String ErrMsg = "";

	private Document doc = null;

	public boolean bGetXML(InputStream in) {
		try {
			// On failure doc is not replaced, so reads keep using the last document parsed.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			ErrMsg = "";
			return true;
		} catch (Exception ex) {
			ErrMsg = ex.toString();
			return false;
		}
	}

	public boolean bGetXMLFile(String sFileName) {
		try (InputStream in = new FileInputStream(sFileName)) {
			return bGetXML(in);
		} catch (Exception ex) {
			ErrMsg = ex.toString();
			return false;
		}
	}

	/**
	 * 返回指定名称元素的个数
	 */
	public int GetNameNum(String sName) {
		if (doc == null)
			return 0;
		return doc.getElementsByTagName(sName).getLength();
	}

	/**
	 * 返回第index个指定名称元素的内容
	 */
	public String sGetValueByName(String sName, int index) {
		if (doc == null)
			return "";
		NodeList list = doc.getElementsByTagName(sName);
		if (index < 0 || index >= list.getLength())
			return "";
		// getTextContent joins all descendant text, so <a> x <b>y</b></a> gives "x y".
		return list.item(index).getTextContent().trim();
	}

	/**
	 * 返回第一个sMasterName元素中sChildName元素的内容
	 */
	public String sGetValueByName(String sMasterName, String sChildName) {
		if (doc == null)
			return "";
		NodeList list = doc.getElementsByTagName(sMasterName);
		if (list.getLength() == 0)
			return "";
		// Children are searched among all descendants of the first master, not only its direct
		// children.
		NodeList child = ((Element) list.item(0)).getElementsByTagName(sChildName);
		if (child.getLength() == 0)
			return "";
		return child.item(0).getTextContent().trim();
	}
}
