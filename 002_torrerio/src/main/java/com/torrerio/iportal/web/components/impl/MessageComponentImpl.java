/*
 * Reads, updates and deletes a user's messages through MessageDao, and turns each message's stored
 * object payload into a typed object. getMessage pages messages for a receiver and runs
 * fillObjectInfo on each one. fillObjectInfo picks a target class from objectInfoClasses, or a
 * dedicated group parser, by object type and fills blank nicknames from usernames.
 * updateMessageStatus and deleteMessageByIds first reload the requested ids restricted to the
 * caller as receiver, and refuse the whole request unless every id came back. For pending group
 * work they ask isObjectProcessed whether the related applications or invitations are still
 * waiting. The static parsers reach the user DAO through userDaoHolder, which is set after
 * injection.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupMessageInfo;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.MessageComponent;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalUserUtil;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消息类操作Component实现类
 */
@Service("messageCompoment")
public class MessageComponentImpl implements MessageComponent {
	@Autowired
	private GroupInfoDao groupInfoDao;

	@Autowired
	private MessageDao messageDao;

	@Autowired
	private IportalUserDao iportalUserDao;

	private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<>(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(MessageComponentImpl.class, typedResourceManager);
	/**
	 * Maps each object type whose payload is parsed generically by parseObjectInfo to the class it
	 * is parsed into. APPLYINFO, INVITEINFO and MEMBER are absent here and use their own parsers
	 * in fillObjectInfo; a type handled in neither place keeps its raw payload.
	 */
	private static final EnumMap<MessageObjectType, Class<?>> objectInfoClasses = new EnumMap<>(MessageObjectType.class);
	static {
		objectInfoClasses.put(MessageObjectType.RESOURCE_APPLY_INFO, ResourceApplyInfo.class);
		objectInfoClasses.put(MessageObjectType.SERVICECHECK, ServiceInfo.class);
		objectInfoClasses.put(MessageObjectType.MAPCHECK, ViewerMap.class);
		objectInfoClasses.put(MessageObjectType.APPCHECK, IportalApp.class);
		objectInfoClasses.put(MessageObjectType.KEY_MAXCOUNT_APPLY_INFO, KeyMaxCountApplyInfoWithQuotas.class);
		objectInfoClasses.put(MessageObjectType.MAP_DASHBOARD_CHECK, MapDashboard.class);
		objectInfoClasses.put(MessageObjectType.DATA_CHECK, DataItem.class);
		objectInfoClasses.put(MessageObjectType.SCENE_CHECK, SceneInfo.class);
		objectInfoClasses.put(MessageObjectType.INSIGHTS_WORKSPACE_CHECK, InsightsWorkspace.class);
	}

	/**
	 * The parse helpers are static and cannot see the injected field, so they read the user DAO
	 * from this holder. It stays empty until initUserDaoHolder runs after injection, and if
	 * several instances exist the last one initialized wins.
	 */
	private static final AtomicReference<IportalUserDao> userDaoHolder = new AtomicReference<>();

	@PostConstruct
	private void initUserDaoHolder() {
		userDaoHolder.set(iportalUserDao);
	}

	/**
	 * 获取消息
	 *
	 * @param messageParameter (receiver:接收者-必选)
	 * @return 查询到的多条消息（包括总条数、总页数和当前页数据）
	 */
	@Override
	public Page<MessageInfo> getMessage(MessageParameter messageParameter) {
		// An empty page is returned when the parameter or its receiver is missing, so no query
		// runs without a receiver; a null page from the DAO is passed back as null.
		Page<MessageInfo> page = new Page<>();
		if (messageParameter != null && StringUtils.isNotEmpty(messageParameter.receiver)) {
			page = messageDao.selectMessage(messageParameter);
			if (page != null && CollectionUtils.isNotEmpty(page.content)) {
				for (MessageInfo messageInfo : page.content) {
					// For handled object types, the raw payload is replaced in place by the parsed
					// object, or by null when parsing fails.
					fillObjectInfo(messageInfo);
				}
			}
		}
		return page;
	}

	/**
	 * 更新消息状态
	 *
	 * @param userName 用户名
	 * @return 执行情况
	 */
	@Override
	public Boolean updateMessageStatus(MessageStatusSetting messageStatusSetting, String userName) {
		// Only two transitions are accepted: NOTDONE to DONE and UNREAD to READ. Requests
		// targeting NOTDONE or UNREAD are refused outright, and a blank user or an empty id list
		// also yields false.
		if (messageStatusSetting != null && !StringUtils.isBlank(userName)) {
			if (CollectionUtils.isEmpty(messageStatusSetting.ids)) {
				return false;
			}
			if (messageStatusSetting.messageStatus == MessageStatus.NOTDONE || messageStatusSetting.messageStatus == MessageStatus.UNREAD) {
				return false;
			}
			MessageParameter messageParameter = new MessageParameter();
			// The reload covers only the caller's own messages, and its row count must equal the
			// requested id count. For example, with ids [3, 5] where only 3 belongs to this
			// receiver, one row returns, 1 != 2, and nothing is updated.
			messageParameter.pageSize = 10000;
			messageParameter.ids = messageStatusSetting.ids;
			messageParameter.receiver = userName;
			Page<MessageInfo> pages = messageDao.selectMessage(messageParameter);
			if (!CollectionUtils.isEmpty(pages.content) && pages.content.size() == messageStatusSetting.ids.size()) {
				for (MessageInfo messageInfo : pages.content) {
					// Every message must currently be in the source state of the transition, so a
					// single message that is already DONE or READ rejects the whole batch.
					if (messageStatusSetting.messageStatus == MessageStatus.DONE && messageInfo.status != MessageStatus.NOTDONE) {
						return false;
					}
					if (messageStatusSetting.messageStatus == MessageStatus.READ && messageInfo.status != MessageStatus.UNREAD) {
						return false;
					}
				}
			} else {
				return false;
			}
			// Marking READ needs no further check. Marking DONE is allowed only after each
			// message's related object has no waiting applications or invitations.
			if (messageStatusSetting.messageStatus == MessageStatus.READ) {
				messageDao.updateMessage(messageStatusSetting.ids, messageStatusSetting.messageStatus);
			} else {
				for (MessageInfo messageInfo : pages.content) {
					List<Integer> ids = new ArrayList<>();
					ids.add(messageInfo.objectId);
					// Each message is checked on its own objectId. Object types other than
					// APPLYINFO and INVITEINFO make isObjectProcessed return false, so such
					// messages are never marked DONE here.
					if (!isObjectProcessed(messageInfo.objectType, ids)) {
						return false;
					}
				}
				messageDao.updateMessage(messageStatusSetting.ids, messageStatusSetting.messageStatus);
			}
			return true;
		}
		return false;
	}

	/**
	 * 根据id删除消息
	 *
	 * @param ids      消息id
	 * @param userName 用户名
	 * @return 执行情况
	 */
	@Override
	public Boolean deleteMessageByIds(List<Integer> ids, String userName) {
		if (CollectionUtils.isEmpty(ids) || StringUtils.isBlank(userName)) {
			return false;
		}
		MessageParameter messageParameter = new MessageParameter();
		messageParameter.pageSize = 10000;
		messageParameter.ids = ids;
		messageParameter.receiver = userName;
		Page<MessageInfo> pages = messageDao.selectMessage(messageParameter);
		// The same ownership and count rule as in updateMessageStatus applies: every id must come
		// back for this receiver, or nothing is deleted.
		if (!CollectionUtils.isEmpty(pages.content) && pages.content.size() == ids.size()) {
			for (MessageInfo messageInfo : pages.content) {
				// Only interactive messages that are still NOTDONE are guarded, and they can be
				// deleted only once their application or invitation is no longer waiting. Read,
				// done or non-interactive messages are deleted without this check.
				if (messageInfo.type == MessageType.INTERACTIVE && messageInfo.status == MessageStatus.NOTDONE) {
					List<Integer> idList = new ArrayList<>();
					idList.add(messageInfo.objectId);
					if (!isObjectProcessed(messageInfo.objectType, idList)) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		messageDao.deleteMessageByIds(ids);
		return true;
	}


	@Override
	public Integer getAttentionCount(String userName) {
		// An empty user name yields 0 without querying.
		if (StringUtils.isEmpty(userName)) {
			return 0;
		}
		return messageDao.selectAttentionMsgCount(userName);
	}

	/**
	 * Returns true only for APPLYINFO or INVITEINFO objects with nothing left in WAITING state;
	 * every other object type falls to the default branch and yields false.
	 */
	private Boolean isObjectProcessed(MessageObjectType objectType, List<Integer> ids) {
		Boolean result = false;
		switch (objectType) {
			case APPLYINFO:
				result = hasNoPendingApplies(ids);
				break;
			case INVITEINFO:
				result = hasNoPendingInvites(ids);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * 填充 MessageInfo 对象的 objectInfo 字段
	 *
	 * @param messageInfo 消息对象
	 */
	private static void fillObjectInfo(MessageInfo messageInfo) {
		// A null message or null payload is left untouched. Otherwise the payload is turned into a
		// string with toString and parsed into the type chosen by objectType.
		Optional.ofNullable(messageInfo)
				.flatMap(msg -> Optional.ofNullable(msg.objectInfo))
				.ifPresent(objectInfo -> {
					if (objectInfoClasses.containsKey(messageInfo.objectType)) {
						messageInfo.objectInfo = parseObjectInfo(objectInfo.toString(), objectInfoClasses.get(messageInfo.objectType));
					} else {
						switch (messageInfo.objectType) {
							case APPLYINFO:
								messageInfo.objectInfo = parseGroupApplyInfo(objectInfo.toString());
								break;
							case INVITEINFO:
								messageInfo.objectInfo = parseGroupInviteInfo(objectInfo.toString());
								break;
							case MEMBER:
								messageInfo.objectInfo = parseGroupMessageInfo(objectInfo.toString());
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * Parses a member payload and, when it has a username but no nickname, looks the nickname up.
	 * Only JSONException is caught, which gives null and a warning; other exceptions reach the
	 * caller.
	 */
	private static GroupMessageInfo parseGroupMessageInfo(String objectInfo) {
		GroupMessageInfo groupMessageInfo;
		try {
			groupMessageInfo = JsonConverter.parseJson(objectInfo, GroupMessageInfo.class);
			if (StringUtils.isNotBlank(groupMessageInfo.userName) && StringUtils.isBlank(groupMessageInfo.nickname)) {
				groupMessageInfo.nickname = IportalUserUtil.getNickname(userDaoHolder.get(), groupMessageInfo.userName);
			}
		} catch (JSONException e) {
			groupMessageInfo = null;
			logger.warn(e.getMessage(), e);
		}
		return groupMessageInfo;
	}

	/**
	 * Follows the same pattern as parseGroupMessageInfo, filling both the applicant's and the
	 * checking user's nicknames when only their usernames are present.
	 */
	private static GroupApplyInfo parseGroupApplyInfo(String objectInfo) {
		GroupApplyInfo groupApplyInfo;
		try {
			groupApplyInfo = JsonConverter.parseJson(objectInfo, GroupApplyInfo.class);
			if (StringUtils.isNotBlank(groupApplyInfo.applicant) && StringUtils.isBlank(groupApplyInfo.applicantNick)) {
				groupApplyInfo.applicantNick = IportalUserUtil.getNickname(userDaoHolder.get(), groupApplyInfo.applicant);
			}
			if (StringUtils.isNotBlank(groupApplyInfo.checkUser) && StringUtils.isBlank(groupApplyInfo.checkUserNick)) {
				groupApplyInfo.checkUserNick = IportalUserUtil.getNickname(userDaoHolder.get(), groupApplyInfo.checkUser);
			}
		} catch (JSONException e) {
			groupApplyInfo = null;
			logger.warn(e.getMessage(), e);
		}
		return groupApplyInfo;
	}

	/**
	 * Follows the same pattern, filling the inviter and invitee nicknames.
	 */
	private static GroupInviteInfo parseGroupInviteInfo(String objectInfo) {
		GroupInviteInfo groupInviteInfo;
		try {
			groupInviteInfo = JsonConverter.parseJson(objectInfo, GroupInviteInfo.class);
			if (StringUtils.isNotBlank(groupInviteInfo.inviter) && StringUtils.isBlank(groupInviteInfo.inviterNick)) {
				groupInviteInfo.inviterNick = IportalUserUtil.getNickname(userDaoHolder.get(), groupInviteInfo.inviter);
			}
			if (StringUtils.isNotBlank(groupInviteInfo.invitee) && StringUtils.isBlank(groupInviteInfo.inviteeNick)) {
				groupInviteInfo.inviteeNick = IportalUserUtil.getNickname(userDaoHolder.get(), groupInviteInfo.invitee);
			}
		} catch (JSONException e) {
			groupInviteInfo = null;
			logger.warn(e.getMessage(), e);
		}
		return groupInviteInfo;
	}

	/**
	 * Returns null for anything that is not a JSON string and for any exception during parsing. It
	 * parses to a JSONObject first so a blank checkUserNick can be filled from checkUser, then
	 * serializes and parses again into the target class. Payloads without checkUser pass through
	 * unchanged.
	 */
	private static <T> T parseObjectInfo(String objectInfo, Class<T> clazz) {
		try {
			if (!JsonUtil.isJsonString(objectInfo)) {
				return null;
			}
			JSONObject jsonObject = JSON.parseObject(objectInfo);
			// 填充审核用户昵称
			if (StringUtils.isBlank(jsonObject.getString("checkUserNick"))) {
				String userName = jsonObject.getString("checkUser");
				if (StringUtils.isNotBlank(userName)) {
					jsonObject.put("checkUserNick", IportalUserUtil.getNickname(userDaoHolder.get(), userName));
				}
			}
			return JSON.parseObject(jsonObject.toJSONString(), clazz);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		}
	}

	private Boolean hasNoPendingApplies(List<Integer> ids) {
		GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
		// Looks up the given object ids restricted to WAITING status; a null or empty page means
		// none is pending.
		Page<GroupApplyInfo> pages = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, ids, null, null,
				null, GroupCheckSetting.GroupCheckStatus.WAITING);
		return pages == null || CollectionUtils.isEmpty(pages.content);
	}

	private Boolean hasNoPendingInvites(List<Integer> ids) {
		GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
		Page<GroupInviteInfo> pages = groupInfoDao.selectGroupInviteInfos(groupInviteParameter, ids, null, null,
				null, GroupInviteInfo.FeedbackStatus.WAITING);
		return pages == null || CollectionUtils.isEmpty(pages.content);
	}
}
