/*
 * Persistence contract for built-in base map records: single inserts, deletion by an id list or of
 * every record, paged listing, and an existence check by id.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.BuildinMapDO;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

public interface BuildinMapDao {
    /**
     * 插入内置底图数据
     *
     * @return
     */
    boolean insertBuildinMap(BuildinMapDO buildinMapDO);

    /**
     * 根据内置底图Id删除底图
     *
     * @return
     */
    boolean deleteBuildinMaps(List<Integer> buildinMapId);

    /**
     * Returns one page of records selected by the generic search parameter.
     */
    Page<BuildinMapDO> selectBuildinMaps(SearchParameter searchParameter);

    /**
     * 内置底图是否存在
     *
     * @return
     */
    boolean isBuildinMapExist(Integer buildinMapId);

    /**
     * 清空内置底图
     */
    void deleteAllBuildinMaps();
}
