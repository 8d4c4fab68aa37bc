/*
 * Declares operations around GPA tools and jobs for an iPortal user: filtering and checking tool
 * permissions, listing sensitive and system model tool ids, preparing a ParseRunModelParam before
 * a job runs, and handling job status and data status callbacks. Each method is one independent
 * call; the interface itself holds no state and fixes no order between them.
 */
package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.gpa.commontypes.GPACallbackParam;
import com.torrerio.iportal.gpa.commontypes.ParseRunModelParam;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * GPAđ«―§ÏūÏī????đ????
 */
public interface GPAComponent {

    /**
     * ”ŧÍĶ??ÏĒID(Įéī???ÍŽŧ??Æĩ??ÖĩĮēïŧ)ËĩÃ??ËĩÄđ?ļŅąęŧũŋÆ·Ãž???ÅĄÏđ???Íŧ??ÏĒõĨŋŠ īŦ??ÚĩÄļÃ??¯Ôē■÷Ûļ??Ô§ëĖĐĶ?ÖļÂ????pÄđ?ļŅąęļÄīŦ?Úīïŧ??ëĖēŧ―þŧ??ŧôīŦ?ÚĩÄđ?ļŅąę??
     * ?ĒēŧÄŽūÏŋŠŅŋïŋôīŦ?Úĩ??ëĖïŋŋÉĻÆ°Ë°?ÎŧÎŧíŧïŋïŋïŋïŋĪïŋ―ïŋ―?ŌŅ­ïŋïŋïŋïŋïŋ?ïŋŋïŋïŋïŋ―ŌŠïŋ????ïŋ?ïŋ??ïŋ?ïŋ????―ļøŊ??ÃŧÐĩïŋïŋïŋŌŠïŋŌŠïŋ?úŋïŋïŋïŋ?????ÜūÖē?ïŋïŋĸïŋïŋïŋāĢŋ
     * regex : ĩ???Ōŧïŋ―ïŋ―ïŋ―???°ïŋïŋ?????Ę―,trueĘđïŋïŋ?????Ę―Æĩïŋïŋïŋïŋ―ïŋïŋïŋéąĢïŋ―ïŋ―ïŋ?Ôđïŋï―īïŋïŋŌŠïŋﮍĩ???Ōŧïŋïŋïŋïŋ?Äąïŋïŋïŋ??
     */
    public String filterUnauthorisedTools(String linkIds, User user ,boolean regex);

    /**
     * Checks one link id against one permission type, whereas filterUnauthorisedTools takes its
     * ids packed into a single String and returns a String.
     */
    public boolean hasToolPermission(String linkId, IportalAuthorizeEntity.PermissionType type, User user);

    /**
     * Gives one boolean for the whole list of job ids, so a single refused id cannot be told apart
     * from several.
     */
    public boolean hasJobDeletePermission(List<String> ids, User user);

    /**
     * Has the same signature as GPASensitiveToolsComponent.getSensitiveTools.
     */
    public List<String> getSensitiveTools();

    /**
     * ÍŽÉÏŋïŋ―ïŋ―Ð·ïŋ―ïŋ―čēĩïŋ―ïŋ―Ï―ïŋ―??Ä―ïŋ―ïŋ―Ōŧïŋïŋ·ïŋ―ïŋ―ïŋ―ïŋ―čēĩïŋ―ïŋï―ïŋïŋïŋ―ïŋïŋ-?
     * ïŋ―ïŋ―ïŋ??ïŋ―ïŋ―ïŋï―Ę―ïŋ―ïŋ―ïŋ―ïŋ―Ę―ïŋ―ïŋ―ïŋïŋ―ïŋ―Ęļïŋïŋ―??Ö·ïŋ―ïŋïŋïŋ??
     *
     * @return
     */
    public List<String> getSystemModelToolIds();

    /***
     # Job Î?ïŋ―ïŋ―Öŧïŋïŋ―Âŧïŋ―Iportalïŋïŋ????.......
     # ???ïŋ―Æŋïŋïŋïŋï―
     # ??ïŋ―ïŋ―
     * **/
    public ParseRunModelParam processIPortalData(ParseRunModelParam param);
    /**
     * ïŋïŋ????Âĩïŋ―ïŋ―ïŋïŋïŋïŋ―Ę―Ņ°ïŋ―ïŋ―ïŋ―ïŋ―
     *
     * @param param
     * @return
     */
    public ParseRunModelParam processNewToolJobIPortalData(ParseRunModelParam param);

    /**
     * Returns nothing, so a caller gets no result value from it.
     */
    public void checkJobStatus(ParseRunModelParam params);

    /**
     * Returns a MethodResult rather than a boolean, so the caller of the callback can be sent a
     * structured reply.
     */
    public MethodResult callbackUpdateDataStatus(GPACallbackParam callbackParam);

    /**
     * The source user is given by name but the destination user by id, so callers must not pass
     * two values of the same kind.
     */
    public boolean addAllToolByGroup(String sourceUserName, String desUserId, String groupName);
    /**
     * ËĩÃ???Ũŋïŋ―ïŋ―ïŋ―ïŋ―ÉūïŋïŋĄïŋ?
     *
     * @param id
     */
    void unpublishModelTool(String id);
    /**
     * ???ïŋ―ïŋ―ïŋ?iServer ïŋ―Äžïŋ―Â·ïŋ―?
     * @param param
     */
    void checkIServerFilePathInParam(ParseRunModelParam param);
}
