/*
 * Manages service groups and their link to services: lookup by id or name, listing, create,
 * update, delete, moving a list of services into a group, and lookups in both directions between
 * service and group.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ServiceGroup;

import java.util.List;

public interface ServiceGroupDao {
    ServiceGroup selectServiceGroupById(Integer serviceGroupId);

    ServiceGroup selectServiceGroupByName(String serviceGroupName);

    List<ServiceGroup> selectServiceGroups();

    boolean deleteServiceGroup(Integer serviceGroupId);

    boolean insertServiceGroup(ServiceGroup serviceGroup);

    boolean updateServiceGroup(ServiceGroup serviceGroup);

    boolean updateServiceAndServiceGroupRelation(List<Integer> serviceIds, Integer newServiceGroupId);

    /**
     * Returns a primitive int, so an implementation cannot return null for a service without a
     * group.
     */
    int selectServiceGroupIdByServiceId(Integer serviceId);

    List<Integer> selectServiceIdsByServiceGroupId(Integer serviceGroupId);
}
