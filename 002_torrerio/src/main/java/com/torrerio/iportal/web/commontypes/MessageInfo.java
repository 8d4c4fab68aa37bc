/*
 * A message to one receiver about an object, named by object type and id, with message type,
 * status, details and two timestamps. The five-argument constructor leaves id, objectInfo,
 * createTime and updateTime null.
 */
package com.torrerio.iportal.web.commontypes;

public class MessageInfo {
    public Integer id;
    public String receiver;
    public MessageType type;
    public MessageStatus status;
    public MessageObjectType objectType;
    public Integer objectId;
    public Object objectInfo;
    public Long createTime;
    public Long updateTime;

    public MessageInfo() {
    }

    public MessageInfo(String receiver, MessageType type, MessageStatus status, MessageObjectType objectType, Integer objectId) {
        this.receiver = receiver;
        this.type = type;
        this.status = status;
        this.objectType = objectType;
        this.objectId = objectId;
    }
}
