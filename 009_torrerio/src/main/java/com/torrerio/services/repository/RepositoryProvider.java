package com.torrerio.services.repository;

import java.util.List;
import java.util.Map;

/**
 * 临时对象仓库的提供者：按分组（group）保存、读取、更新和删除对象，每个对象有自己的保存时长。
 */
public interface RepositoryProvider {
    /**
     * 用配置初始化提供者。
     *
     * @return 配置可用且初始化成功时返回 true
     */
    boolean init(RepositorySetting setting);

    /**
     * 保存对象，已有同 id 的对象时替换它。
     *
     * @param holdTime 保存时长（秒），不大于 0 时不过期
     */
    boolean save(String group, String id, Object obj, int holdTime);

    /** 分组中 id 对应的对象；不存在或已过期时返回 null。 */
    Object get(String group, String id);

    /** 更新已有的对象，保存时长不变；对象不存在时返回 false。 */
    boolean update(String group, String id, Object toUpdate);

    boolean remove(String group, String id);

    boolean contain(String group, String id);

    /** 分组中所有对象的 id。 */
    List<String> getAllStatusKeys(String group);

    /** 分组中所有对象，以 id 为键。 */
    Map<String, Object> getAllStatusObject(String group);

    /** 释放提供者占用的资源。 */
    void destroy();
}
