/*
 * Creates a data item from an in-memory JSON string, sets its access rights and stores the content
 * through the shared storage instance. The item is first saved with status MODIFYING. Its size is
 * then recorded and the bytes are written. The stored storage id is refreshed only if the write
 * changed it, and the status becomes OK last. An exception at any step after the item is saved
 * leaves it in MODIFYING.
 */
package com.torrerio.iportal.web.database;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataUpgrader")
public class DataUpgrader {

    /**
     * Filled by field injection when Spring creates the bean, or passed directly through the
     * one-argument constructor.
     */
    @Autowired
    private DataItemComponent dataItemComponent;

    public DataUpgrader(){

    }

    public DataUpgrader(DataItemComponent dataItemComponent){
        this.dataItemComponent = dataItemComponent;
    }

    /**
     * Reads dataItem.id after addDataItem, so every later size, storage id and status update
     * targets the record that call stored.
     */
    public Integer addData(String dataName, ViewerMap viewerMap, String jsonContent, DataItem.DataItemType dataItemType) throws IOException {
        DataItem dataItem = new DataItem();
        dataItem.fileName = dataName;
        dataItem.status = StoredItemInfo.Status.MODIFYING;
        dataItem.type = dataItemType;
        long now = System.currentTimeMillis();
        dataItem.lastModfiedTime = now;
        dataItem.createTime = now;
        dataItem.userName = viewerMap.userName;
        // A storage id is created before any permission check, so a null permissionType below
        // still leaves this id allocated.
        dataItem.storageId = StorageManager.getInstance().getStorageInstance().create();
        List<IportalDataAuthorizeEntity> authList = null;
        if (CollectionUtils.isNotEmpty(viewerMap.authorizeSetting)) {
            authList = new ArrayList<>();
            IportalDataAuthorizeEntity auth = null;
            boolean hasSelfAuth = false;
            for (IportalAuthorizeEntity iportalAuthEntity : viewerMap.authorizeSetting) {
                if (iportalAuthEntity.permissionType == null) {
                    throw new IllegalArgumentException("permissionType is null");
                } else if (IportalAuthorizeEntity.PermissionType.READ == iportalAuthEntity.permissionType ||
                        IportalAuthorizeEntity.PermissionType.READWRITE == iportalAuthEntity.permissionType) {
                    // READ and READWRITE both become DOWNLOAD on the data item; DELETE and SEARCH
                    // map to their same-named data permissions.
                    auth = new IportalDataAuthorizeEntity(iportalAuthEntity.entityType, iportalAuthEntity.entityName,
                            IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
                } else if (IportalAuthorizeEntity.PermissionType.DELETE == iportalAuthEntity.permissionType) {
                    auth = new IportalDataAuthorizeEntity(iportalAuthEntity.entityType, iportalAuthEntity.entityName,
                            IportalDataAuthorizeEntity.DataPermissionType.DELETE);
                } else if (IportalAuthorizeEntity.PermissionType.SEARCH == iportalAuthEntity.permissionType){
                    auth = new IportalDataAuthorizeEntity(iportalAuthEntity.entityType, iportalAuthEntity.entityName,
                            IportalDataAuthorizeEntity.DataPermissionType.SEARCH);
                }
                // Once an entry names the owner as a USER, the flag stays true. For example, user
                // "alice" listed with READ counts as self-authorisation, so no extra DELETE entry
                // is added for her.
                if (!hasSelfAuth){
                    hasSelfAuth = IportalAuthorizeEntityBase.EntityType.USER.equals(iportalAuthEntity.entityType) && StringUtils.equals(iportalAuthEntity.entityName, viewerMap.userName);
                }
                authList.add(auth);
            }

            // If the owner is not listed, they still get DELETE on their own item, the same right
            // given in the no-settings branch below.
            if (!hasSelfAuth){
                authList.add(new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, viewerMap.userName, IportalDataAuthorizeEntity.DataPermissionType.DELETE));
            }
        } else {
            //createUser自身拥有删除权限
            authList = new ArrayList<>();
            authList.add(new IportalDataAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, viewerMap.userName, IportalDataAuthorizeEntity.DataPermissionType.DELETE));
        }

        dataItem.authorizeSetting = authList;
        dataItemComponent.addDataItem(dataItem);

        // The size counts UTF-8 bytes, not characters: "ab中" is 5 bytes, because the CJK character
        // takes 3.
        byte[] bytes = jsonContent.getBytes(StandardCharsets.UTF_8);
        Integer fileSize = bytes.length;
        // The data size is increased before the bytes are written, so a failed write still leaves
        // the increased size recorded.
        dataItemComponent.increamentDataSize(dataItem.id, fileSize);
        // Captured because storage add may replace dataItem.storageId; the comparison below
        // persists the new id only when it differs.
        String oldStorageId = dataItem.storageId;
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            //添加数据文件
            Preconditions.checkNotNull(inputStream, "get input stream failed");
            StorageManager.getInstance().getStorageInstance().add(dataItem, inputStream,null, fileSize);
        }
        //update storageid
        if (!StringUtils.equals(oldStorageId, dataItem.storageId)){
            dataItemComponent.updateStorageId(dataItem.id, dataItem.storageId);
        }

        // Marked OK only after content and storage id are saved, so MODIFYING means the write has
        // not completed.
        dataItemComponent.updateStatus(dataItem.id, StoredItemInfo.Status.OK);
        return dataItem.id;
    }
}
