package com.beldatra.sdk;

import org.w3c.dom.Element;

/**
 * Reads the values of the server's XML replies.
 */
class XmlParser {

	/**
	 * @return The attribute's value, "" when the element has no such attribute.
	 */
	public static String getValue(Element aElement, String aName) {
		return aElement.getAttribute(aName);
	}

	/**
	 * @return The element's text, "" for a null element.
	 */
	public static String getNodeText(Element aElement) {
		if (aElement == null) {
			return "";
		}
		return aElement.getTextContent();
	}
}
