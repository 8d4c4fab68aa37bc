/*
 * Maps the GP data interface onto the portal's data item layer. Permission checks go to the
 * permission DAO, reads and status updates go to the data item DAO, and creation, deletion and
 * database-user removal are handed to the data item component. Copying is unsupported and always
 * throws.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.gpa.component.GPADataComponent;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * gp服务中数据在iportal的查询、创建等操作
 */
@Service("gpaDataComponent")
public class GPADataComponentImpl implements GPADataComponent {
    @Autowired
    private DataItemComponent dataItemComponent;

    @Autowired
    private DataItemDao dataItemDao;

    @Autowired
    private IportalPermissionDao iportalPermissionDao;

    @Override
    public boolean hasPermission(List<Integer> dataIds, User user, IportalDataAuthorizeEntity.DataPermissionType right) {
        // A null or empty id list is denied rather than granted by default.
        if (CollectionUtils.isEmpty(dataIds)) {
            return false;
        }
        // Every id must pass. The loop stops at the first id the user lacks the requested right
        // on, and the right is passed to the DAO by its enum constant name.
        for (int dataId : dataIds) {
            boolean canAccess = iportalPermissionDao.hasPermission(ResourceEntity.ResourceType.DATA, dataId, user, right.name());
            if (!canAccess) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<DataItem> getDataItemsByIds(List<Integer> dataIds) {
        // The id list is passed through unscreened here, as are the arguments of the methods
        // below, unlike in hasPermission.
        return dataItemDao.selectDataItemsByIds(dataIds);
    }

    @Override
    public boolean updateDataStatus(int dataId, StoredItemInfo.Status status) {
        return dataItemDao.updateStatus(dataId, status);
    }

    @Override
    public boolean deleteDataItems(List<Integer> dataIds) {
        return dataItemComponent.deleteDataItems(dataIds);
    }

    @Override
    public boolean createDataItem(DataItem dataItem) {
        return dataItemComponent.addDataItem(dataItem);
    }

    /**
     * iportal暂不支持复制数据
     */
    @Override
    public DataItem copyData(DataItem dataItem) {
        throw new UnsupportedOperationException("Unsupported copy data");
    }

    @Override
    public boolean deleteStructuredDataDBUser(String userName) {
        return dataItemComponent.deleteStructuredDataDBUser(userName);
    }
}
