/*
 * JAXB-bound description of a process: name, title, description, namespace, then wrapped lists of
 * input and output definitions, marshalled in that order under a process root element. It also
 * carries a file reference that is kept out of the XML, so code has to set it separately after
 * unmarshalling.
 */
package com.torrerio.sps.core.define;

import java.io.File;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "process")
@XmlType(propOrder = {"name", "title", "description", "namespace", "inputs", "outputs"})
public class ProcessDefine {
	private String name;
	private String title;
	private String description;
	private String namespace;
	// Marshalled as an inputs wrapper holding one input element per entry, each in
	// InputParamDefine's own element order.
	private List<InputParamDefine> inputs;
	private List<OutputParamDefine> outputs;
	private File pythonFile;

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlElement
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@XmlElementWrapper(name = "inputs")
	@XmlElement(name = "input")
	public List<InputParamDefine> getInputs() {
		return inputs;
	}

	public void setInputs(List<InputParamDefine> inputs) {
		this.inputs = inputs;
	}

	@XmlElementWrapper(name = "outputs")
	@XmlElement(name = "output")
	public List<OutputParamDefine> getOutputs() {
		return outputs;
	}

	public void setOutputs(List<OutputParamDefine> outputs) {
		this.outputs = outputs;
	}
	// Excluded from the XML, so after unmarshalling it is null until setPythonFile is called.
	@XmlTransient
    public File getPythonFile() {
		return pythonFile;
	}


	public void setPythonFile(File pythonFile) {
		this.pythonFile = pythonFile;
	}

}
