/*
 * Execution settings bound by JAXB as the execution section of the main settings file: whether
 * existing data is overwritten, two concurrency limits and a scheduling strategy name. A new
 * instance holds false, 0 and 0 for the first three.
 */
package com.torrerio.sps.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configurations")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionConfig {

	@XmlElement(name = "overwriteExistsData")
	private boolean overwriteExistsData;

	/**
	 * Read into a plain int, so an absent element leaves 0.
	 */
	@XmlElement(name = "maxConcurrencyNumberOfSingleModel")
	private int maxConcurrencyNumberOfSingleModel;

	@XmlElement(name = "maxConcurrencyNumber")
	private int maxConcurrencyNumber;

	/**
	 * Defaults to "PRIORITY" when the element is absent or the object is created in code; the XML
	 * element name keeps its capitals.
	 */
	@XmlElement(name = "GPASchedulingStrategy")
	private String gpaSchedulingStrategy = "PRIORITY";

	public boolean isOverwriteExistsData() {
		return overwriteExistsData;
	}

	public void setOverwriteExistsData(boolean overwriteExistsData) {
		this.overwriteExistsData = overwriteExistsData;
	}

	public int getMaxConcurrencyNumberOfSingleModel() {
		return maxConcurrencyNumberOfSingleModel;
	}

	public void setMaxConcurrencyNumberOfSingleModel(int maxConcurrencyNumberOfSingleModel) {
		this.maxConcurrencyNumberOfSingleModel = maxConcurrencyNumberOfSingleModel;
	}

	public int getMaxConcurrencyNumber() {
		return maxConcurrencyNumber;
	}

	public void setMaxConcurrencyNumber(int maxConcurrencyNumber) {
		this.maxConcurrencyNumber = maxConcurrencyNumber;
	}

	public String getGpaSchedulingStrategy() {
		return gpaSchedulingStrategy;
	}

	public void setGpaSchedulingStrategy(String gpaSchedulingStrategy) {
		this.gpaSchedulingStrategy = gpaSchedulingStrategy;
	}
}
