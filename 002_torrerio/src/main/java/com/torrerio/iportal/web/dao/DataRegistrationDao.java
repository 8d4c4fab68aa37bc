package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataRegistrationInfo;

/**
 * <PRE>
 * desc   : 数据注册表数据库访问对象
 * </PRE>
 */
public interface DataRegistrationDao {
    /**
     * 插入数据注册记录数据
     * @param registrationInfo 注册数据记录实例
     * @return 是否插入成功
     */
    boolean insertDataRegistration(DataRegistrationInfo registrationInfo);

    /**
     * 根据注册数据的 id 查找注册数据记录
     * @param dataId 注册数据的 id
     * @return 注册数据记录实例
     */
    DataRegistrationInfo selectDataRegistrationByDataId(Integer dataId);

    /**
     * 删除注册数据记录
     * @param dataId 注册数据的 id
     * @return 是否删除成功
     */
    boolean deleteByDataId(Integer dataId);
}
