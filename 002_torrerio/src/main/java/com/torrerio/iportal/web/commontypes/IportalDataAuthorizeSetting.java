/*
 * Same shape as IportalAuthorizeSetting, but its entries are IportalDataAuthorizeEntity objects.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 批量更新数据共享设置的参数：要更新的数据 id 及其授权实体。
 */
public class IportalDataAuthorizeSetting {
    public List<Integer> ids;
    public List<IportalDataAuthorizeEntity> entities;
}
