/*
 * Keeps only the RESTREALSPACE (3D) services for the inherited PublishServiceCommand logic, the
 * complement of PublishServiceFromRelationshipCommand's filter; a list of one RESTREALSPACE
 * service and two others leaves just the one.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;

import java.util.List;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class PublishServiceFromRelationshipWith3DCommand extends PublishServiceCommand {

    public PublishServiceFromRelationshipWith3DCommand(ServiceCommandArgument arg) {
        super(arg);

        // 只保留三维服务类型
        List<PublishService> tmpServices = Lists.newArrayList(services);
        tmpServices.removeIf(t -> t.serviceType != DataServiceType.RESTREALSPACE);
        services = tmpServices;
    }
}
