/*
 * Declares a paged message read, status updates and deletions scoped by user name, and an
 * attention count. Results are boxed Boolean and Integer values, so a caller that unboxes a null
 * result would throw NullPointerException.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface MessageComponent {
    Page<MessageInfo> getMessage(MessageParameter messageParameter);

    Boolean updateMessageStatus(MessageStatusSetting messageStatusSetting, String userName);

    Boolean deleteMessageByIds(List<Integer> ids, String userName);

    Integer getAttentionCount(String userName);
}
