/*
 * Message ids with one MessageStatus for all of them.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class MessageStatusSetting {
    public List<Integer> ids;
    public MessageStatus messageStatus;
}
