/*
 * JAXB-bound bean for one process input, written as an input element with name, caption,
 * description, datatype and required in that order.
 */
package com.torrerio.sps.core.define;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "input")
@XmlType(propOrder = {"inputName", "caption", "description", "datatype", "required"})
public class InputParamDefine extends ParameterDefine {
	private String inputName;
	// Boxed, so when unmarshalled XML has no required element this stays null rather than false.
	private Boolean required;

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

}
