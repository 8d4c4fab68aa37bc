package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * Status changes go either by explicit ids or by a MessageParameter filter. insertMessage returns
 * an Integer, where most insert methods in these DAOs return a boolean.
 */
public interface MessageDao {
    /**
     * 存消息
     * @param messageInfo 消息信息
     */
    Integer insertMessage(MessageInfo messageInfo);

    /**
     * 更改消息的状态
     * @param messageId 消息的id
     * @param status 状态（read，unread，trash）
     */
    void updateMessage(List<Integer> messageId, MessageStatus status);

    /**
     * 根据查询条件更改消息的状态
     * @param parameter 查询条件参数
     * @param status 状态（read，unread，trash）
     */
    void updateMessageByParameter(MessageParameter parameter, MessageStatus status);

    /**
     * 查消息
     * @param parameter 查询参数
     * @return 分页后的消息列表
     */
    Page<MessageInfo> selectMessage(MessageParameter parameter);

    /**
     * 删除消息
     * @param messageIds 消息id的集合
     */
    void deleteMessageByIds(List<Integer> messageIds);

    /**
     * 获取登录用户participant为name，且消息状态为unread的条目条数
     * @param name 用户名
     * @return Integer 消息条目总数
     */
    Integer selectAttentionMsgCount(String name);

    /**
     ********** 数据库升降级用************
     */

    /**
     * 把团队转化成用户组的消息，渲染成用户组的消息的内容
     */
    void upgradeGroupMessages();

    /**
     * 把人接收消息的object_type全部改变，改变为user
     */
    void upgradeMessageObjectType();

}
