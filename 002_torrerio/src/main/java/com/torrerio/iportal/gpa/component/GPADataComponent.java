package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * Data items are keyed by Integer ids, while the job and tool components use String ids, so ids
 * need converting between them. Most methods report success as a boolean; copyData returns the
 * resulting DataItem instead. updateDataStatus takes a primitive int, so a null id must be dealt
 * with before the call.
 */
public interface GPADataComponent {

    /**
     * ïŋ―Ðķïŋ―ïŋ―Ö·?Çŋïŋ―ïŋ―ïŋ―ïŋ―Ãŧïŋ?Ōŧïŋ―ïŋ―Ôīïŋïŋ―ïŋ―ïŋ―ïŋ―ïŋ―)ïŋ―?áđĐïŋ―ïŋ―Öŧïŋ―ïŋ―
     *
     * @param dataIds
     * @param user
     * @param type
     * @return
     */
    boolean hasPermission(List<Integer> dataIds, User user, IportalDataAuthorizeEntity.DataPermissionType type);

    /**
     * ïŋ―ïŋ―??Ôīïŋ―ïŋ―ïŋ―ïŋ―ïŋ―??ïŋ―ïŋ―?áđĐïŋ―ïŋ―Öŧïŋ―ïŋ―
     *
     * @param dataIds
     * @return
     */
    List<DataItem> getDataItemsByIds(List<Integer> dataIds);

    /**
     * ?ïŋ―ïŋ―?Ôīïŋ―ïŋ―ïŋ―ïŋ―ïŋ―áŽŦïŋ―ïŋ―ÉĄïŋ?
     *
     * @param dataId
     * @param status
     *
     * @return
     */
    boolean updateDataStatus(int dataId, StoredItemInfo.Status status);

    /**
     * ïŋ―ïŋ―ïŋ―ïŋ―?áđĐïŋ―ïŋ―Öŧïŋ―ïŋ―ëģĒãŧïŋ―ïŋ―ïŋ―ïŋ―?ïŋ―ïŋ―áđĐïŋ―à·ŋïŋø·Ãŋïŋ―ïŋ―ïŋ―?ÉūïŋïŋĄïŋ?
     *
     * @param dataIds
     * @return
     */
    boolean deleteDataItems(List<Integer> dataIds);


    /**
     * ïŋ―ïŋ―ïŋ―ïŋ―?áđĐïŋ―ïŋ―Öŧïŋ―ïŋ―ëģĒãŧïŋ―ïŋ―ïŋ―ïŋ―?ïŋ―ïŋ―áđĐïŋ―à·ŋïŋø·Ãŋïŋ―ïŋ―ïŋ―?ïŋ―ïŋ―ïŋ―?
     *
     * @param dataItem
     * @return
     */
    boolean createDataItem(DataItem dataItem);

    /**
     * ïŋ―ïŋ―ïŋ―Æļïŋïŋï―dataitem, emtalï¿―ïŋ―??ïŋ―ïŋ―Ũšïŋ―ïŋ―Âĩïŋïŋïŋ?
     * ?ïŋ―ïŋ―ïŋ№ïŋ―Ō―
     *
     * @param newData
     * @return
     */
    DataItem copyData(DataItem newData);

    /**
     * ?ïŋ―ïŋ―Ý·ïŋïŋïŋïŋïŋïŋïŋïŋ―ïŋ―ïŋ―ïŋïŋïŋ―?Úģïŋïŋïŋ―Ô±ïŋïŋïŋïŋïŋïŋïŋ―áđđïŋ―Ôĩïŋ―?ÝŋâĩŧïŋïŋïŋĘąïŋïŋïŋïŋïŋïŋ―ïŋ―ïŋ―?ïŋ―ïŋ―Ãŧïŋïŋïŋïŋ―ïŋ―ïŋ?
     *
     * @return
     */
    boolean deleteStructuredDataDBUser(String Userdgn);


}
