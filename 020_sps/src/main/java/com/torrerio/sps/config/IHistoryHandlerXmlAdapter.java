/*
 * Converts a handler to and from a handler element with type and properties children; the type
 * picks the class through the factory.
 */
package com.torrerio.sps.config;

import com.torrerio.sps.core.utils.XmlUtils;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IHistoryHandlerXmlAdapter extends XmlAdapter<Object, IHistoryHandler> {

	private static Logger logger = LoggerFactory.getLogger(IHistoryHandlerXmlAdapter.class);

	@Override
	public IHistoryHandler unmarshal(Object v) throws Exception {
		Element element = (Element) v;

		String type = XmlUtils.getContent(element, "type");
		IHistoryHandler historyHandler = IHistoryHandlerFactory.instance.getHistoryHandler(type);
		Element child = XmlUtils.getChildElementNodeByName(element, "properties");
		// Unknown types and elements without properties become null.
		if (child == null || historyHandler == null) {
			return null;
		}
		XmlUtils.resolveProperties(child).forEach(historyHandler::setProperty);

		return historyHandler;
	}

	@Override
	public Object marshal(IHistoryHandler config) {
		final Document document = XmlUtils.getEmptyDocument();
		final Element handlerE = document.createElement("handler");

		final Element typeE = document.createElement("type");
		typeE.setTextContent(config.type());
		handlerE.appendChild(typeE);

		// The properties element is written even when it is empty, because reading rejects a
		// handler without one.
		final Element propertyE = document.createElement("properties");
		handlerE.appendChild(propertyE);

		XmlUtils.appendPropertyE(propertyE, config.getProperties());

		return handlerE;
	}
}
