/*
 * Converts a model label to and from a DOM `modelLabel` element with `id`, `bindingItemId` and
 * `text` children; reading does not check the element name.
 */
package com.torrerio.sps.core.serializer.xml;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.impls.ModelLabelImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlModelLabelSerializer {

	private final Document document;

	public XmlModelLabelSerializer(Document doc) {
		document = doc;
	}

	public IModelLabel serializeFrom(Element processE) {
		if (processE == null) {
			return null;
		}

		String id = XmlUtils.getContent(processE, "id");
		String bindingItemId = XmlUtils.getContent(processE, "bindingItemId");
		ModelLabelImpl label = new ModelLabelImpl(id, bindingItemId);

		// Text is set only when non-empty; otherwise the label keeps whatever text its constructor
		// gives it.
		Optional.ofNullable(XmlUtils.getContent(processE, "text")).filter(StringUtils::isNotNullOrEmpty).ifPresent(label::setText);

		return label;
	}


	public Element serializeTo(IModelLabel model) {
		if (model == null || document == null) {
			return null;
		}

		Element process = document.createElement("modelLabel");
		Element id = document.createElement("id");
		id.setTextContent(model.getId());
		process.appendChild(id);

		Element bindingItemId = document.createElement("bindingItemId");
		bindingItemId.setTextContent(model.getBindingItemId());
		process.appendChild(bindingItemId);

		// Unlike reading, the text child is written unconditionally, so an empty text written here
		// results in no setText call on load.
		Element text = document.createElement("text");
		text.setTextContent(model.getText());
		process.appendChild(text);

		return process;
	}
}
