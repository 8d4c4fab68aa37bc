/*
 * Base configuration item holding the name, title, description and exposed flag. It is bound to
 * XML through JAXB field access, so each field maps to the element named in its annotation and the
 * getters and setters play no part in binding. A newly built item is exposed until the XML or
 * setExposed says otherwise.
 */
package com.torrerio.sps.processes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * 工作流配置项基类：输入、输出与数据项共有的名称、标题、描述及是否公开。
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Config {
    /**
     * 名称
     */
    @XmlElement(name = "name")
    protected String name;

    /**
     * 标题
     */
    @XmlElement(name = "title")
    protected String title;

    /**
     * 描述
     */
    @XmlElement(name = "description")
    protected String description;

    /**
     * 是否公开为工作流的参数
     */
    @XmlElement(name = "isExposed")
    protected boolean isExposed = true;

    /**
     * JAXB needs a no-argument constructor to create instances while unmarshalling.
     */
    public Config() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isExposed() {
        return isExposed;
    }

    public void setExposed(boolean exposed) {
        isExposed = exposed;
    }
}
