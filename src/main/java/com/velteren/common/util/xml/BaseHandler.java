/*
 * SAX handler that collects each element's text and passes the trimmed text to setValue when the
 * element ends. Subclasses override setValue to fill their own fields. The base version fills only
 * the respCode and respMesg of dataBean's ro.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xml 解析的基类：把 respCode、respMesg 放入 ro，子类处理其他节点
 */
public class BaseHandler extends DefaultHandler {
	protected BaseBean dataBean = new BaseBean();
	private StringBuilder text = new StringBuilder();

	public BaseBean getDataBean() {
		return dataBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clearing the buffer here drops any text that comes before a child element, so a parent
		// element reports only the text after its last child.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		setValue(qName, text.toString().trim());
		text.setLength(0);
	}

	/**
	 * 节点结束时调用
	 * @param name 节点名
	 * @param value 节点文本
	 */
	protected void setValue(String name, String value) {
		if ("respCode".equals(name) || "respMesg".equals(name)) {
			if (dataBean.ro == null) {
				dataBean.ro = new Ro();
			}
			if ("respCode".equals(name)) {
				dataBean.ro.respCode = value;
			} else {
				dataBean.ro.respMesg = value;
			}
		}
	}
}
