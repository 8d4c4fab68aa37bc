/*
 * JAXB-bound bean for one process output, written as an output element whose children come in
 * propOrder: name, caption, description, datatype.
 */
package com.torrerio.sps.core.define;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "output")
@XmlType(propOrder = {"outputName", "caption", "description", "datatype"})
public class OutputParamDefine extends ParameterDefine {
	private String outputName;

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}
}
