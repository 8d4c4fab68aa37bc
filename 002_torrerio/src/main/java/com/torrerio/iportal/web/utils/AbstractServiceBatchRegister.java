package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.services.security.User;

/**
 * Registers all services of a GIS server root at once; one implementation per server type (see
 * {@link ServiceBatchRegisterGenerator}).
 */
public abstract class AbstractServiceBatchRegister {
    protected ServiceInfoComponent serviceInfoComponent;

    public void setServiceInfoComponent(ServiceInfoComponent value) {
        this.serviceInfoComponent = value;
    }

    public abstract BatchTaskRate batchRegister(BatchRegisterSetting batchRegisterSetting, User user);
}
