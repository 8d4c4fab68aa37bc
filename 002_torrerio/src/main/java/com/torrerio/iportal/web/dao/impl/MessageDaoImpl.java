/*
 * Manages user messages through an injected MyBatis SqlSession with the "Message" statements.
 * Inserts and updates set their timestamps here with System.currentTimeMillis rather than relying
 * on the SQL. Guard clauses turn incomplete input into 0, an empty Page or a silent return.
 * updateMessageByParameter builds its filter map from whichever MessageParameter fields are set,
 * and selectMessage fills a Page from a list query plus a count query.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("messageDao")
public class MessageDaoImpl implements MessageDao {

    @Autowired
    public SqlSession session;

    @Override
    public Integer insertMessage(MessageInfo messageInfo) {
        // A message needs objectId, objectType, a non-empty receiver, status and type; if any of
        // them is missing, 0 is returned and nothing is inserted.
        if (messageInfo.objectId == null || messageInfo.objectType == null) {
            return 0;
        }
        if (StringUtils.isEmpty(messageInfo.receiver)) {
            return 0;
        }
        if (messageInfo.status == null || messageInfo.type == null) {
            return 0;
        }
        // The two timestamps come from separate clock reads, so they can differ by a millisecond.
        messageInfo.createTime = System.currentTimeMillis();
        messageInfo.updateTime = System.currentTimeMillis();

        session.insert("Message.insertMessage", messageInfo);

        // Returns the id field of messageInfo as it stands after the insert; the insert's row
        // count is not checked.
        return messageInfo.id;
    }

    @Override
    public void updateMessage(List<Integer> ids, MessageStatus messageStatus) {
        // Only null is rejected, so an empty id list still reaches the update statement.
        if (ids == null || messageStatus == null) {
            return;
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("ids", ids);
        param.put("status", messageStatus);
        // A single updateTime taken at call time is written for every matched message.
        param.put("updateTime", System.currentTimeMillis());
        session.update("Message.updateMessage", param);

    }

    @Override
    public void updateMessageByParameter(MessageParameter messageParameter, MessageStatus messageStatus) {
        if (messageParameter == null || messageStatus == null) {
            return;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        // Each filter is added only when set; empty strings and empty id lists are left out just
        // like nulls.
        if (CollectionUtils.isNotEmpty(messageParameter.ids)) {
            param.put("ids", messageParameter.ids);
        }
        if (StringUtils.isNotEmpty(messageParameter.receiver)) {
            param.put("receiver", messageParameter.receiver);
        }
        if (messageParameter.status != null) {
            param.put("status", messageParameter.status);
        }
        if (messageParameter.type != null) {
            param.put("type", messageParameter.type);
        }
        if (messageParameter.objectType != null) {
            param.put("objectType", messageParameter.objectType);
        }
        if (messageParameter.objectId != null) {
            param.put("objectId", messageParameter.objectId);
        }

        // With no filter set, the update is skipped, so the new status is never written without a
        // condition.
        if (param.size() == 0) {
            return;
        }

        // The new status goes under "messageStatus" so that it does not clash with the "status"
        // filter key set above.
        param.put("messageStatus", messageStatus);
        param.put("updateTime", System.currentTimeMillis());
        session.update("Message.updateMessageByParameter", param);
    }

    @Override
    public Page<MessageInfo> selectMessage(MessageParameter messageParameter) {
        Page<MessageInfo> page = new Page<MessageInfo>();
        if (messageParameter == null) {
            return page;
        }
        List<MessageInfo> infos = session.<MessageInfo>selectList("Message.selectMessage", messageParameter);
        page.content = infos;
        page.currentPage = messageParameter.currentPage;
        page.pageSize = messageParameter.pageSize;
        // The total comes from a separate count over the same parameter, so it spans all pages.
        page.total = session.selectOne("Message.selectMessageCount", messageParameter);
        page.calculateTotalPage();
        return page;
    }

    @Override
    public void deleteMessageByIds(List<Integer> messageIds) {
        if (CollectionUtils.isEmpty(messageIds)) {
            return;
        }

        session.delete("Message.deleteMessageByIds", messageIds);
    }

    @Override
    public Integer selectAttentionMsgCount(String userName) {
        // A null or empty user name yields 0 without querying.
        if (StringUtils.isEmpty(userName)) {
            return 0;
        }
        return session.selectOne("Message.selectAttentionMsgCount", userName);
    }

    @Override
    public void upgradeGroupMessages() {
        // Runs a parameterless update statement and discards the affected count.
        session.update("Message.upgradeGroupMessages");
    }

    @Override
    public void upgradeMessageObjectType() {
        session.update("Message.upgradeMessageObjectType");
    }
}
