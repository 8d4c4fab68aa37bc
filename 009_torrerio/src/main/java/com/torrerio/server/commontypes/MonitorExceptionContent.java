/*
 * Extends an alarm record with an address, an alias and a disused flag; it can be built from a
 * plain record or copied field by field.
 */
package com.torrerio.server.commontypes;

public class MonitorExceptionContent extends MonitorExceptionInfo {

    private static final long serialVersionUID = -7591780941093167625L;

    public MonitorExceptionContent() {
    }

    /**
     * Copies the seven base fields and leaves address, alias and disused null; a null
     * exceptionInfo throws NullPointerException.
     */
    public MonitorExceptionContent(MonitorExceptionInfo exceptionInfo) {
        this.id = exceptionInfo.id;
        this.nodeId = exceptionInfo.nodeId;
        this.type = exceptionInfo.type;
        this.level = exceptionInfo.level;
        this.status = exceptionInfo.status;
        this.content = exceptionInfo.content;
        this.occurTime = exceptionInfo.occurTime;
    }

    /**
     * Copies all ten fields, including the three added in this class.
     */
    public MonitorExceptionContent copy() {
        MonitorExceptionContent exceptionContent = new MonitorExceptionContent();
        exceptionContent.id = this.id;
        exceptionContent.nodeId = this.nodeId;
        exceptionContent.type = this.type;
        exceptionContent.level = this.level;
        exceptionContent.status = this.status;
        exceptionContent.content = this.content;
        exceptionContent.occurTime = this.occurTime;
        
        exceptionContent.address = this.address;
        exceptionContent.alias = this.alias;
        exceptionContent.disused = this.disused;
        return exceptionContent;
    }

    /**
     * The three added fields are not part of the inherited equals and hashCode.
     */
    public String address;
    public String alias;
    public Boolean disused;
}
