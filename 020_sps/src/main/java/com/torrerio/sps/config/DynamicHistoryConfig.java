/*
 * Holds the history settings: a regular-cleaning flag, a retention day count, a log level and a
 * list of content handlers. Through its own root element, JAXB can read it as a standalone file as
 * well as the history section of the main settings.
 */
package com.torrerio.sps.config;

import com.alibaba.fastjson.annotation.JSONField;
import com.torrerio.sps.core.log.Level;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "configurations")
@XmlAccessorType(XmlAccessType.FIELD)
public class DynamicHistoryConfig {

	@XmlElement(name = "cleanRegularly")
	private boolean cleanRegularly;

	@XmlElement(name = "retentionDays")
	private int retentionDays = -1;

	@XmlElement(name = "level")
	private Level level;

	/**
	 * Each handler element is converted by the handler adapter, and the list is left out of
	 * fastjson output.
	 */
	@XmlElementWrapper(name = "handlers")
	@XmlElement(name = "handler")
	@XmlJavaTypeAdapter(value = IHistoryHandlerXmlAdapter.class)
	@JSONField(serialize = false)
	private List<IHistoryHandler> handlers = new ArrayList<>();

	public boolean isCleanRegularly() {
		return cleanRegularly;
	}

	public void setCleanRegularly(boolean cleanRegularly) {
		this.cleanRegularly = cleanRegularly;
	}

	public int getRetentionDays() {
		return retentionDays;
	}

	public void setRetentionDays(int retentionDays) {
		this.retentionDays = retentionDays;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * Returns a copy, so changes to the result do not reach this config.
	 */
	public List<IHistoryHandler> getHistoryHandlers() {
		return new ArrayList<>(this.handlers);
	}

	public void setHistoryHandlers(List<IHistoryHandler> historyHandlers) {
		this.handlers = historyHandlers;
	}
}
