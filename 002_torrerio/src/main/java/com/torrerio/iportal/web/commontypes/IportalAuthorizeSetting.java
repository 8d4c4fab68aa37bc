/*
 * Two public lists with no accessors or checks of their own.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 批量更新资源共享设置的参数：要更新的资源 id 及其授权实体。
 */
public class IportalAuthorizeSetting {

	public List<Integer> ids;

	public List<IportalAuthorizeEntity> entities;
}
