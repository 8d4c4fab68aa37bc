/*
 * Persists service root URLs. It supports insert returning an Integer, delete by ids, and lookup
 * by id, URL, service id or status. It also offers a search, an ownership check against user
 * names, updates to status, host, offline flag and credential, and a total count.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.RootUrlSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;

import java.util.List;

public interface ServiceRootUrlDao {
    Integer insertServiceRootUrl(ServiceRootUrl rootUrl);

    boolean deleteServiceRootUrl(List<Integer> ids);

    ServiceRootUrl selectServiceRootUrlById(Integer id);

    ServiceRootUrl selectServiceRootUrlByUrl(String url);

    ServiceRootUrl selectServiceRootUrlByServiceId(Integer serviceId);

    List<ServiceRootUrl> selectServiceRootUrlByStatus(ServiceRootUrlStatus status);

    List<ServiceRootUrl> selectServiceRootUrls(RootUrlSearchParameter searchParameter);

    boolean areRootUrlsRegisteredByThoseUsers(List<Integer> ids, List<String> userNames);

    /**
     * Sets one status on every listed id.
     */
    boolean updateServiceRootUrlStatus(List<Integer> ids, ServiceRootUrlStatus status);

    /**
     * Changes one root URL's host by id; host changes on service rows go through
     * ServiceInfoDao.updateServicesAddress as a separate call.
     */
    boolean updateRootUrlById(Integer id,String newHost);

    Integer selectServiceRootUrlCount();

    /**
     * Takes a primitive boolean, whereas ServiceInfoDao.updateOffline takes a boxed Boolean.
     */
    boolean updateServiceRootUrlOffline(Integer id,boolean offline);

    boolean updateCredentialById(Integer rootUrlId,Integer credentialId);
}
