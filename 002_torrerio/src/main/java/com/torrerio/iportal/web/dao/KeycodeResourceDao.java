package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataAccessRecord;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;

import java.util.List;

/**
 * Quota and usage rows per key and resource. Key ids are primitive ints in most methods, so none
 * can be null. The quota in updateQuotasByKeycodeId is an Integer, so a null quota can be passed.
 */
public interface KeycodeResourceDao {
    /**
     *
     * @param keycodeResourceInfos 需要被统计的资源信息
     * @return 是否执行成功
     */
    boolean insertKeycodeResourceInfos(List<KeyResourceQuotaInfo> keycodeResourceInfos);

    /**
     * Pairs with selectKeyResourceQuotasCount, which takes the same parameter type, to give a list
     * and its total.
     */
    List<KeyResourceQuotaInfo> selectKeyResourceQuotas(KeyResourceSearchParameter keyResourceQuotaInfoParameter);

    /**
     * 根据密钥管理的res搜索条件查询结果集合的大小
     * @param keyResourceSearchParameter 查询param
     * @return 返回结果集合大小
     */
    Integer selectKeyResourceQuotasCount(KeyResourceSearchParameter keyResourceSearchParameter);

    /**
     * 对used_count做原子性+1操作，会先提取出quota,maxCount,usedCount,当有一个字段不符合规定，则返回false
     * @param keycodeId 密钥id
     * @param resId 资源id
     * @return 是否成功修改访问量
     */
    boolean increaseUsedCount(int keycodeId, int resId);

    /**
     * 将某种类型的密钥下所有资源的使用量清空
     * @param maxCountTypeParam 待修改的maxCountType
     * @return 是否执行成功
     */
    boolean resetUsedCountByMaxCountType(KeyInfo.MaxCountType maxCountTypeParam);

    /**
     * 删除某密钥下不在remainIds中的所有资源的信息
     * @param keyIdParam 密钥id
     * @param remainIds 需要保留的资源id集合
     */
    void deleteByKeycodeIdAndReaminIds(int keyIdParam, List<Integer> remainIds);

    /**
     * 修改某密钥下所有资源的配额
     * @param keyIdParam 密钥id
     * @param quota 配额
     * @param keyMaxCountType 密钥的maxCountType
     * @return 是否更新成功
     */
    boolean updateQuotasByKeycodeId(int keyIdParam, Integer quota, KeyInfo.MaxCountType keyMaxCountType);

    /**
     * 更新keycodeResourceInfo的有效参数
     * @param quotaInfo 配额信息
     * @return 是否更新成功
     */
    boolean updateQuota(KeyResourceQuotaInfo quotaInfo);

    /**
     * 修改某密钥管理的所有资源used_count为0
     * @param keyIdParam 密钥id值
     */
    void resetUsedCountByKeycodeId(int keyIdParam);

    /**
     * 修改某密钥下所有资源的最大访问量
     * @param keyIdParam 密钥id
     * @param maxCount 即将修改的最大访问量
     */
    void updateMaxCountByKeycodeId(int keyIdParam, int maxCount);

    /**
     * 根据resourceIds and resourceType 批量删除keycode_resource表里的对应资源信息
     * @param deleteInfoIds 即将被删除的资源id
     * @param resourceType 即将被删除的类型
     */
    void deleteByResources(List<Integer> deleteInfoIds, KeyResourceTypeEnum resourceType);

    /**
     * Stores one access record. The boolean reports whether the insert succeeded.
     */
    boolean insertDataAccessRecord(DataAccessRecord dataAccessRecord);

}
