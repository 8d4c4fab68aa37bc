/*
 * Declares create, read, update and delete for ServiceGroup records, looked up by Integer id or by
 * name. It also maps a service id to its group id, returned as a primitive int, so that lookup
 * cannot return null.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.ServiceGroup;

import java.util.List;

public interface ServiceGroupComponent {

	ServiceGroup getServiceGroupById(Integer groupId);

	ServiceGroup getServiceGroupByName(String groupName);

	int getServiceGroupIdByServiceId(Integer serviceId);

	List<ServiceGroup> selectServiceGroups();

	boolean insertServiceGroupInfo(ServiceGroup group);

	boolean deleteServiceGroup(Integer groupId);

	boolean updateServiceGroupInfo(ServiceGroup serviceGroup);
}
