/*
 * A full web app record: identity, content, create and update timestamps, owner names, thumbnail,
 * visit and favorite counters, tags, authorization settings and review details. Equality and hash
 * code cover the same eighteen fields. Any difference in any field makes two objects unequal,
 * including the counters, the review fields, or element order in tags and authorizeSetting. A
 * field added to one method must also be added to the other, or equal objects could hash
 * differently.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WebAppObject
{
	public Integer id;
	public String name;
	public String description;
	public String content;
	public Long createTime;
	public Long updateTime;
	public String userName;
	public String nickname;
	public String thumbnail;
	/**
	 * Starts at 0 rather than null, so an object whose count was never set holds 0, not null, and
	 * compares that way.
	 */
	public Integer visitCount = 0;
	public List<String> tags;
	public List<IportalAuthorizeEntity> authorizeSetting;
	public Integer favoriteCount = 0;
	/**
	 * 是否通过审核
	 */
	public CheckStatus checkStatus;
	/**
	 * 审核人登录用户名
	 */
	public String checkUser;
	/**
	 * 当前审核时间戳
	 */
	public Long checkTime;
	
	/**
	 * 审核未通过原因
	 */
	public String verifyReason;
	
	/**
	 * 审核人昵称
	 */
	public String checkUserNick;

	@Override
	public int hashCode()
	{
		// Appends the same fields as equals, so objects that are equal get equal hashes. The two
		// seed numbers only fix the hash sequence.
		HashCodeBuilder builder = new HashCodeBuilder(20180707, 20180711);
		builder.append(id).append(name).append(description).append(content).append(createTime).append(updateTime)
				.append(userName).append(nickname).append(thumbnail).append(visitCount).append(authorizeSetting)
				.append(tags).append(favoriteCount).append(checkStatus).append(checkUser).append(checkTime).append(verifyReason).append(checkUserNick);
		return builder.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Exact class comparison means a subclass instance never equals a plain WebAppObject,
		// which keeps equals symmetric.
		if (getClass() != obj.getClass())
		{
			return false;
		}

		WebAppObject info = (WebAppObject) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// Each append compares with equals and stops on the first mismatch. Two nulls count as
		// equal, while null against a value does not.
		builder.append(id, info.id);
		builder.append(name, info.name);
		builder.append(description, info.description);
		builder.append(content, info.content);
		builder.append(createTime, info.createTime);
		builder.append(updateTime, info.updateTime);
		builder.append(userName, info.userName);
		builder.append(nickname, info.nickname);
		builder.append(thumbnail, info.thumbnail);
		builder.append(visitCount, info.visitCount);
		builder.append(authorizeSetting, info.authorizeSetting);
		builder.append(tags, info.tags);
		builder.append(favoriteCount, info.favoriteCount);
		builder.append(checkStatus, info.checkStatus);
		builder.append(checkUser, info.checkUser);
		builder.append(checkTime, info.checkTime);
		builder.append(verifyReason, info.verifyReason);
		builder.append(checkUserNick, info.checkUserNick);
		return builder.isEquals();
	}
}
