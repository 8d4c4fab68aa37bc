/*
 * Reads and writes service groups through two DAOs. Each loaded group gets its services list
 * filled by looking up its linked service IDs one at a time. Inserts and updates first store the
 * group row and then the set of service IDs linked to it. An update skips the row write when only
 * the services differ.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.ServiceGroup;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceGroupComponent;
import com.torrerio.iportal.web.dao.ServiceGroupDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("serviceGroupComponent")
public class ServiceGroupComponentImpl implements ServiceGroupComponent {
    @Autowired
    private ServiceGroupDao      serviceGroupDao;

    @Autowired
    private ServiceInfoDao       serviceInfoDao;

    public ServiceGroupComponentImpl() {
    }

    public ServiceGroupComponentImpl(ServiceGroupDao serviceGroupDao, ServiceInfoDao serviceInfoDao) {
        this.serviceGroupDao = serviceGroupDao;
        this.serviceInfoDao = serviceInfoDao;
    }

    /**
     * Returns null when no group has this id, since loadServices leaves null untouched.
     */
    @Override
    public ServiceGroup getServiceGroupById(Integer id) {
        ServiceGroup serviceGroup = serviceGroupDao.selectServiceGroupById(id);
        loadServices(serviceGroup);
        return serviceGroup;
    }

    /**
     * Replaces any services list the group already had with a new one. IDs whose lookup returns
     * null are dropped, so a group linked to IDs 3, 4 and 5, where 4 no longer resolves, ends up
     * with two services.
     */
    private void loadServices(ServiceGroup serviceGroup) {
        if (serviceGroup != null) {
            serviceGroup.services = new ArrayList<ServiceInfo>();
            List<Integer> serviceIds = serviceGroupDao.selectServiceIdsByServiceGroupId(serviceGroup.id);
            for (Integer serviceId : serviceIds) {
                ServiceInfo serviceInfo = serviceInfoDao.selectServiceInfoById(serviceId);
                if (serviceInfo != null) {
                    serviceGroup.services.add(serviceInfo);
                }
            }
        }
    }

    @Override
    public int getServiceGroupIdByServiceId(Integer serviceId) {
        return serviceGroupDao.selectServiceGroupIdByServiceId(serviceId);
    }

    @Override
    public ServiceGroup getServiceGroupByName(String serviceGroupName) {
        ServiceGroup serviceGroup = serviceGroupDao.selectServiceGroupByName(serviceGroupName);
        loadServices(serviceGroup);
        return serviceGroup;
    }

    @Override
    public List<ServiceGroup> selectServiceGroups() {
        List<ServiceGroup> serviceGroups = serviceGroupDao.selectServiceGroups();
        // A null or empty list is returned as it came back from the DAO.
        if (!CollectionUtils.isEmpty(serviceGroups)) {
            for (ServiceGroup serviceGroup : serviceGroups) {
                loadServices(serviceGroup);
            }
        }

        return serviceGroups;
    }

    @Override
    public boolean insertServiceGroupInfo(ServiceGroup serviceGroup) {
        if (serviceGroup == null) {
            return false;
        }

        boolean insertResult = serviceGroupDao.insertServiceGroup(serviceGroup);
        if (insertResult && !CollectionUtils.isEmpty(serviceGroup.services)) {
            List<Integer> serviceIds = new ArrayList<Integer>();
            for (ServiceInfo serviceInfo : serviceGroup.services) {
                serviceIds.add(serviceInfo.id);
            }
            serviceGroupDao.updateServiceAndServiceGroupRelation(serviceIds, serviceGroup.id);
        }

        return insertResult;
    }

    @Override
    public boolean updateServiceGroupInfo(ServiceGroup serviceGroup) {
        if (serviceGroup == null) {
            return false;
        }
        // The group must already exist; otherwise false is returned and nothing is written.
        ServiceGroup ServiceGroupTemp = serviceGroupDao.selectServiceGroupById(serviceGroup.id);
        if (ServiceGroupTemp == null) {
            return false;
        }
        // services is iterated directly, so it must be non-null; an empty list sends an empty ID
        // list to the relation update.
        List<ServiceInfo> services = serviceGroup.services;
        List<Integer> serviceIds = new ArrayList<Integer>();
        for (ServiceInfo serviceInfo : services) {
            serviceIds.add(serviceInfo.id);
        }

        // The row is rewritten only when a field other than services differs from the stored copy.
        // Relations are always rewritten, keyed by the stored id, and that result is returned.
        if (!ServiceGroupTemp.equalsIgnoreServices(serviceGroup)) {
            serviceGroupDao.updateServiceGroup(serviceGroup);
        }

        return serviceGroupDao.updateServiceAndServiceGroupRelation(serviceIds, ServiceGroupTemp.id);
    }

    @Override
    public boolean deleteServiceGroup(Integer id) {
        return serviceGroupDao.deleteServiceGroup(id);
    }
}
