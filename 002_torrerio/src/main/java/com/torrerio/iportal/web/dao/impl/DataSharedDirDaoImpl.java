/*
 * Keeps records of data items placed in shared directories, through the DataSharedDir mapper.
 * Insert and update count as successful only when exactly one row changes, and delete needs a
 * non-empty id list. The paged search builds a Page from a list query and a count query, run one
 * after the other on the same parameter.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataSharedDirSearchParameter;
import com.torrerio.iportal.web.dao.DataSharedDirDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataSharedDirDao")
public class DataSharedDirDaoImpl implements DataSharedDirDao {

    @Autowired
    private SqlSession session;
    private static final String dataIdsKey = "dataIds";

    @Override
    public boolean insertDataInSharedDir(DataInSharedDir data) {
        int result = 0;
        result = session.insert("DataSharedDir.insertDataInSharedDir", data);
        // Only exactly one inserted row gives true.
        return result == 1;
    }

    @Override
    public DataInSharedDir selectDataInSharedDir(Integer dataId) {
        return (DataInSharedDir) session.selectOne("DataSharedDir.selectDataInSharedDir", dataId);
    }

    @Override
    public boolean updateDataInSharedDir(DataInSharedDir data) {
        int result = 0;
        result = session.update("DataSharedDir.updateDataInSharedDir", data);
        // An update that matches no row, or more than one row, returns false.
        return result == 1;
    }

    @Override
    public boolean deleteDataInSharedDir(List<Integer> dataIds) {
        int result = 0;
        // A null or empty list skips the delete, so result stays 0 and the method returns false.
        if(CollectionUtils.isNotEmpty(dataIds)) {
            Map<String, Object> params = new HashMap<>();
            params.put(dataIdsKey, dataIds);
            result = session.delete("DataSharedDir.deleteDataInSharedDir", params);
        }
        return result>0;
    }

    @Override
    public Page<DataInSharedDir> selectDataSharedDirsByParam(DataSharedDirSearchParameter parameter) {
        // The list and the count both read the same parameter, so the total matches the filter
        // used for the content, and Page derives the number of pages from that total and pageSize.
        List<DataInSharedDir> pageDatas = session.selectList("DataSharedDir.selectDataSharedDirIdsByStatus", parameter);
        Page<DataInSharedDir> page=new Page<DataInSharedDir>();
        page.content=pageDatas;
        page.currentPage=parameter.currentPage;
        page.pageSize=parameter.pageSize;
        page.total=(Integer)session.selectOne("DataSharedDir.getDataSharedDirsCount",parameter);
        page.calculateTotalPage();
        return page;
    }

    @Override
    public Integer selectDirCountBySearchParameter(DataSharedDirSearchParameter parameter) {
        // Uses the same count statement as the paged search, so for the same parameter it gives
        // the same total.
        return (Integer) session.selectOne("DataSharedDir.getDataSharedDirsCount",parameter);
    }

    @Override
    public List<DataInSharedDir> selectDataSharedDirsByDataIds(List<Integer> dataIds) {
        return session.selectList("DataSharedDir.selectDataSharedDirsByDataIds", dataIds);
    }
}
