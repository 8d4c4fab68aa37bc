/*
 * Stores and reads portal user records through a MyBatis SqlSession, using statement ids prefixed
 * with "IportalUserMapper.". Inserts stamp the join time from the system clock. Password questions
 * are stored as a JSON string and turned into IportalPasswordQuestion with fastjson, and
 * selectUserInfos runs that lookup once for every user it returns. Paged and keyword searches
 * rewrite the parameter's keywords with DaoTool.buildKeyword, run a list query and often a count
 * query, then call DaoTool.restoreKeyword so the caller's parameter ends as it began. Most write
 * methods build a small map whose keys must match the names the mapped statement reads.
 */
package com.torrerio.iportal.web.dao.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUserWithExtension;
import com.torrerio.iportal.web.commontypes.IportalUserWithLoginInfo;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.OnlineUserSearchParameter;
import com.torrerio.iportal.web.commontypes.PortalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.UserBasicInfo;
import com.torrerio.iportal.web.commontypes.UserCountQueryParameter;
import com.torrerio.iportal.web.commontypes.UserDistributionSearchParameter;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("iportalUserDao")
public class IportalUserDaoImpl implements IportalUserDao {

	private static final String NAMESPACE = "IportalUserMapper.";

	@Autowired
	public SqlSession session;

	@Override
	public boolean insertUser(IportalUser user) {

		// A missing user or user name returns false without an insert.
		if (user == null || user.name == null) {
			return false;
		}

		// Overwrites any joinTime the caller set with the current time in milliseconds.
		user.joinTime = System.currentTimeMillis();

		int num = session.insert(NAMESPACE + "insertUserInfo", user);

		// True if the insert reports any row written.
		return num > 0;

	}

	@Override
	public IportalUser selectUserInfo(String userName) {
		return session.selectOne(NAMESPACE + "selectUserInfo", userName);
	}

	@Override
	public String getUserIdByName(String currentUserName) {

		// Read as Object and turned to text, so any numeric id type works. If no row is found, an
		// empty string is returned instead of null.
		Object id = session.selectOne(NAMESPACE + "selectUserIdByName", currentUserName);
		if (id != null) {
			return id.toString();
		}

		return "";
	}

	@Override
	public IportalUserWithExtension selectUserInfoWithExtension(String userName) {
		return session.selectOne(NAMESPACE + "selectUserInfoWithExtension", userName);
	}

	@Override
	public List<String> selectUserNamesByPage(PortalUserSearchParameter userSearchParameter) {
		return session.selectList(NAMESPACE + "selectUserNamesByPage", userSearchParameter);
	}

	@Override
	public Integer selectUserCountByPage(PortalUserSearchParameter userSearchParameter) {
		return session.selectOne(NAMESPACE + "getUserCount", userSearchParameter);
	}

	@Override
	public IportalPasswordQuestion selectPwdQuestion(String userName) {
		// The stored column is a JSON string. It is parsed into a JSONObject and then mapped onto
		// IportalPasswordQuestion.
		JSONObject jsonObject = (JSONObject) JSONObject
				.parse((String) session.selectOne(NAMESPACE + "selectpwdQuestion", userName));
		return JSONObject.toJavaObject(jsonObject, IportalPasswordQuestion.class);
	}

	@Override
	public boolean updateUserInfo(IportalUser user) {
		return session.update(NAMESPACE + "updateUserInfo", user) == 1;
	}

	@Override
	public boolean deleteUserInfo(List<String> userNames) {

		if (CollectionUtils.isEmpty(userNames)) {
			return false;
		}

		// True if any user row was deleted, even when some names did not exist.
		return session.delete(NAMESPACE + "deleteUserInfos", userNames) > 0;
	}

	@Override
	public boolean isNicknameRegistered(String nickName) {
		// Read as a count and unboxed to int, so the statement must return a number.
		int num = session.selectOne(NAMESPACE + "selectCountByNickname", nickName);
		return num > 0;
	}

	@Override
	public List<NickNameBean> selectNickNames(UserSearchParameter userSearchParameter) {
		return session.selectList(NAMESPACE + "selectNickNames", userSearchParameter);
	}

	@Override
	public Page<NickNameBean> getNickNames(IportalUserSearchParameter param, boolean isReturnOneself) {

		// Keywords are rewritten only for the fuzzy query, and isReturnOneself also tells the
		// statement which query form to use.
		if (isReturnOneself) {
			// 昵称模糊查询时构建关键字
			DaoTool.buildKeyword(param.keywords);
		}

		Page<NickNameBean> page = new Page<NickNameBean>();

		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("param", param);
		// Both statements get the same map, so the list and the count use one filter and one query
		// mode.
		parameterMap.put("isFuzzyQuery", isReturnOneself);

		page.content = session.selectList(NAMESPACE + "getNickNames", parameterMap);
		page.total = session.selectOne(NAMESPACE + "getNickNamesCount", parameterMap);

		page.pageSize = param.pageSize;
		page.currentPage = param.currentPage;
		page.calculateTotalPage();

		// Runs on every call, whether or not keywords were rewritten above.
		DaoTool.restoreKeyword(param.keywords);

		return page;
	}

	@Override
	public boolean isUsernameRegistered(String name) {
		// Same unboxing as isNicknameRegistered. Any count above zero means the name is taken.
		int num = session.selectOne(NAMESPACE + "selectUsernameCount", name);

		return num > 0;
	}

	@Override
	public boolean updateEmail(String name, String email) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("email", email);

		// True only if exactly one row changed.
		int num = session.update(NAMESPACE + "updateEmail", map);

		return num == 1;
	}

	@Override
	public boolean updateNickname(String name, String nickname) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("nickname", nickname);

		int num = session.update(NAMESPACE + "updateNickname", map);

		return num == 1;
	}

	@Override
	public List<String> selectAllUserNames() {
		return session.selectList(NAMESPACE + "selectAllUserNames");
	}

	@Override
	public List<IportalUserWithExtension> selectUserInfos(UserSearchParameter param) {
		List<IportalUserWithExtension> iportalUserWithExtensionList = session.selectList(NAMESPACE + "selectUserInfos",
				param);
		// 获取密保问题
		if (CollectionUtils.isNotEmpty(iportalUserWithExtensionList)) {
			for (IportalUser iportalUser : iportalUserWithExtensionList) {
				// One extra query per returned user. For example, a page of 20 users runs 21
				// statements in all.
				iportalUser.passwordQuestion = selectPwdQuestion(iportalUser.name);
			}
		}
		return iportalUserWithExtensionList;
	}

	@Override
	public boolean updatePasswordQuestion(String name, String pwdQuestion) {
		int count = 0;

		// A null question skips the update, so count stays 0 and the method returns false.
		if (pwdQuestion != null) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("userName", name);
			parameterMap.put("passwordQuestion", pwdQuestion);

			count = session.update(NAMESPACE + "updatePasswordQuestion", parameterMap);
		}

		return count == 1;
	}

	@Override
	public List<String> selectUserNames(UserSearchParameter param) {
		return session.selectList(NAMESPACE + "selectUserNames", param);
	}

	@Override
	public Page<IportalUserWithExtension> selectCanManagedUsers(PortalUserSearchParameter searchParameter) {
		// Keywords are rewritten before both queries and restored after the page is filled.
		DaoTool.buildKeyword(searchParameter.keywords);
		Page<IportalUserWithExtension> reVal = new Page<IportalUserWithExtension>();
		reVal.content = session.selectList(NAMESPACE + "selectCanManagedUsers", searchParameter);
		reVal.total = session.selectOne(NAMESPACE + "selectCanManagedUsersCount", searchParameter);
		reVal.pageSize = searchParameter.pageSize;
		reVal.currentPage = searchParameter.currentPage;
		reVal.calculateTotalPage();

		DaoTool.restoreKeyword(searchParameter.keywords);

		return reVal;
	}

	@Override
	public int selectCanManagedUsersCount(PortalUserSearchParameter searchParameter) {
		// The result is unboxed to int, so the count statement must return a number.
		return session.selectOne(NAMESPACE + "selectCanManagedUsersCount", searchParameter);
	}

	@Override
	public boolean batchAddUsers(List<String> users) {
		// True if the batch inserted any row, even if it did not insert every name.
		return session.insert(NAMESPACE + "batchAddUsers", users) > 0;
	}

	@Override
	public Integer selectUserCount(UserCountQueryParameter queryParameter) {

		return session.selectOne(NAMESPACE + "selectUserCount", queryParameter);
	}

	@Override
	public List<String> selectUserNamesByFilter(UserCountQueryParameter queryParameter) {

		return session.selectList(NAMESPACE + "selectUserNamesByFilter", queryParameter);
	}

	@Override
	public List<IportalUserWithLoginInfo> selectOnlineUsersWithLoginInfo(
			OnlineUserSearchParameter onlineUserSearchParameter) {

		// Rewritten for the list query only, since this method returns no page total.
		DaoTool.buildKeyword(onlineUserSearchParameter.keywords);

		List<IportalUserWithLoginInfo> onlineUsersWithLoginInfo = session
				.selectList(NAMESPACE + "selectOnlineUsersWithLoginInfo", onlineUserSearchParameter);

		DaoTool.restoreKeyword(onlineUserSearchParameter.keywords);

		return onlineUsersWithLoginInfo;
	}

	@Override
	public Page<IportalUserWithLoginInfo> selectOnlineUsersWithLoginInfoInPage(
			OnlineUserSearchParameter onlineUserSearchParameter) {

		DaoTool.buildKeyword(onlineUserSearchParameter.keywords);

		// The list and the count below use the same statement parameter, so they filter the same
		// users.
		List<IportalUserWithLoginInfo> onlineUsersWithLoginInfo = session
				.selectList(NAMESPACE + "selectOnlineUsersWithLoginInfo", onlineUserSearchParameter);

		Page<IportalUserWithLoginInfo> page = new Page<IportalUserWithLoginInfo>();
		page.content = onlineUsersWithLoginInfo;
		page.currentPage = onlineUserSearchParameter.currentPage;
		page.pageSize = onlineUserSearchParameter.pageSize;
		// The total comes from a separate online-user count query.
		page.total = session.selectOne(NAMESPACE + "selectOnlineUsersCount", onlineUserSearchParameter);
		page.calculateTotalPage();

		DaoTool.restoreKeyword(onlineUserSearchParameter.keywords);

		return page;
	}

	@Override
	public void upgradeUserJoinTime() {
		// The current time in milliseconds is passed as the only parameter to the upgrade
		// statement.
		session.update(NAMESPACE + "upgradeUserJoinTime", System.currentTimeMillis());
	}

	@Override
	public List<IportalUserWithLoginInfo> selectUsersWithLoginInfoByDistribution(
			UserDistributionSearchParameter parameter) {

		// Keywords are restored after the single list query.
		DaoTool.buildKeyword(parameter.keywords);

		List<IportalUserWithLoginInfo> usersWithLoginInfoByDistribution = session
				.selectList(NAMESPACE + "selectUsersWithLoginInfoByDistribution", parameter);

		DaoTool.restoreKeyword(parameter.keywords);

		return usersWithLoginInfoByDistribution;
	}

	@Override
	public Page<IportalUserWithLoginInfo> selectUsersWithLoginInfo(UserDistributionSearchParameter parameter) {
		DaoTool.buildKeyword(parameter.keywords);

		// Uses the same list statement as selectUsersWithLoginInfoByDistribution, with a count
		// added to fill the page.
		List<IportalUserWithLoginInfo> usersWithLoginInfoByDistribution = session
				.selectList(NAMESPACE + "selectUsersWithLoginInfoByDistribution", parameter);

		Page<IportalUserWithLoginInfo> page = new Page<IportalUserWithLoginInfo>();
		page.content = usersWithLoginInfoByDistribution;
		page.currentPage = parameter.currentPage;
		page.pageSize = parameter.pageSize;
		// The total comes from the distribution count statement on the same parameter.
		page.total = session.selectOne(NAMESPACE + "selectUsersCountByDistribution", parameter);
		page.calculateTotalPage();

		DaoTool.restoreKeyword(parameter.keywords);

		return page;
	}

	@Override
	public Long selectFirstJoinTime() {

		return session.selectOne(NAMESPACE + "selectFirstJoinTime");
	}

	@Override
	public List<AccumulatedCountInfo> selectUserCountPerInterval(Map<String, Object> parameter) {

		return session.selectList(NAMESPACE + "selectUserCountPerInterval", parameter);
	}

	@Override
	public boolean updateExtendAttrs(String userName, String extendAttrs) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// The user is keyed as "name" here. Other statements use "username" or "userName", so each
		// key must match its own mapped statement.
		parameterMap.put("name", userName);
		parameterMap.put("extendAttrs", extendAttrs);

		return session.update(NAMESPACE + "updateExtendAttrs", parameterMap) > 0;
	}

	@Override
	public boolean updateUserType(String userName, IportalUser.UserType userType) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("username", userName);
		parameterMap.put("userType", userType);

		// True if any row changed.
		return session.update(NAMESPACE + "updateUserType", parameterMap) > 0;
	}

	@Override
	public Integer selectCreatorsCount() {
		return session.selectOne(NAMESPACE + "selectCreatorsCount");
	}

	@Override
	public boolean updateThumbnail(String username, String thumbnail) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("username", username);
		// Both values go to the statement as they are, null included.
		parameterMap.put("thumbnail", thumbnail);
		return session.update(NAMESPACE + "updateThumbnail", parameterMap) > 0;
	}

	@Override
	public boolean updateUserBasicInfo(UserBasicInfo basicInfo) {
		// Name and nickname must both be non-blank. Otherwise false is returned and no update
		// runs.
		if (basicInfo == null || StringUtils.isBlank(basicInfo.name) || StringUtils.isBlank(basicInfo.nickname)) {
			return false;
		}
		return session.update(NAMESPACE + "updateUserBasicInfo", basicInfo) > 0;
	}

}
