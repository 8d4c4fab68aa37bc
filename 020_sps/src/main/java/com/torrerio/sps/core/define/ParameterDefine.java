/*
 * Holds caption, description and datatype for input and output definitions; XmlTransient keeps
 * this class out of the schema, so these properties appear directly inside each subclass's
 * element.
 */
package com.torrerio.sps.core.define;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class ParameterDefine {
	private String caption;
	private String description;
	private String datatype;

	@XmlElement
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@XmlElement
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement
	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

}
