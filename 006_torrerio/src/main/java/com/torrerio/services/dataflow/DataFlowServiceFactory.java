/*
 * Builds the dataflow server, services and interfaces by reflection from the type names in the
 * DataFlowServerMetaInfo read from the configer at construction. Each new* method checks that its
 * TypeDefinition has a non-blank type and creates the instance through instantiateType. It then
 * checks the instance against the expected interface and wires it up, and caught failures end in a
 * null return. Services are cached by setting name in servicesByName, and the server receives this
 * factory so it can call back into it.
 */
package com.torrerio.services.dataflow;

import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.dataflow.config.DataFlowConfiger;
import com.torrerio.services.dataflow.config.DataFlowConfigerImpl;
import com.torrerio.services.dataflow.config.DataFlowServerMetaInfo;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DataFlowServiceFactory {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private final static LocLogger logger = LogUtil.getLocLogger(DataFlowServiceFactory.class, resourceManager);

    private DataFlowConfiger dataFlowConfiger;
    private DataFlowServerMetaInfo serverMetaInfo;
    private ServletConfig servletConfig;
    /**
     * Service cache keyed by setting name; it is filled only by newDataFlowService.
     */
    private Map<String, DataFlowService> servicesByName = new HashMap<>();

    public DataFlowServiceFactory(ServletConfig servletConfig) {
        this(servletConfig, new DataFlowConfigerImpl());
    }

    public DataFlowServiceFactory(ServletConfig servletConfig, DataFlowConfiger dataFlowConfiger) {
        this.servletConfig = servletConfig;
        this.dataFlowConfiger = dataFlowConfiger;
        // Captured once; it is null when the configer has no loaded setting, and then every new*
        // method returns null.
        this.serverMetaInfo = dataFlowConfiger.getDataFlowServerMetaInfo();
    }

    /**
     * A missing type logs a warning and returns null. A class that fails to load, or that is not a
     * DataFlowServiceServer, also returns null, but without that warning.
     */
    public DataFlowServiceServer newDataFlowServiceServer() {
        try {
            if (serverMetaInfo == null || !isTypeConfigured(serverMetaInfo.serverType)) {
                logger.warn("DataFlowServiceServer server type null, cannot init DataFlowServiceServer.");
                return null;
            }
            Object o = instantiateType(serverMetaInfo.serverType);
            if (o instanceof DataFlowServiceServer) {
                DataFlowServiceServer server = (DataFlowServiceServer) o;
                server.setDataFlowServiceFactory(this);
                return server;
            }
            return null;
        } catch (Exception e) {
            logger.warn("DataflowServer init failed.", e);
            return null;
        }
    }

    /**
     * A cached service for the name is reused, but it still gets the new setting and another init
     * call. A null setting, or an exception from init, is caught and logged, and the method
     * returns null.
     */
    public DataFlowService newDataFlowService(DataFlowServiceSetting serviceSetting) {
        try {
            DataFlowService service;
            if (servicesByName.containsKey(serviceSetting.name)) {
                service = servicesByName.get(serviceSetting.name);
            } else {
                if (serverMetaInfo == null || !isTypeConfigured(serverMetaInfo.dataflowServiceType)) {
                    return null;
                }
                Object o = instantiateType(serverMetaInfo.dataflowServiceType);
                if (!(o instanceof DataFlowService)) {
                    return null;
                }
                service = (DataFlowService) o;
            }
            service.setServiceSetting(serviceSetting);
            service.init(servletConfig);
            // Reached only after init succeeded, so a service whose init throws is never cached;
            // putIfAbsent keeps any existing entry for the name.
            servicesByName.putIfAbsent(serviceSetting.name, service);
            return service;
        } catch (Exception e) {
            String s = StringUtils.join(new String[]{"New DataFlowService failed. Msg: ", e.getMessage()});
            logger.warn(s, e);
            return null;
        }
    }

    public DataFlowService getDataFlowServiceByName(String name) {
        if (servicesByName.containsKey(name)) {
            return servicesByName.get(name);
        }
        return null;
    }

    /**
     * Only drops the cache entry and returns the removed service, or null when the name is
     * unknown.
     */
    public DataFlowService removeDataFlowServiceByName(String name) {
        return servicesByName.remove(name);
    }

    /**
     * Interfaces are not cached: each call returns a new instance named interfaceName.
     */
    public DataFlowInterface newDataFlow(String interfaceName) {
        try {
            if (serverMetaInfo == null || !isTypeConfigured(serverMetaInfo.dataflowInterfaceType)) {
                return null;
            }
            Object o = instantiateType(serverMetaInfo.dataflowInterfaceType);
            if (!(o instanceof DataFlowInterface)) {
                return null;
            }

            DataFlowInterface dfi = (DataFlowInterface) o;
            dfi.setInterfaceName(interfaceName);
            return dfi;
        } catch (Exception e) {
            String s = StringUtils.join(new String[]{"New DataFlowInterface failed. Msg: ", e.getMessage()});
            logger.warn(s, e);
            return null;
        }
    }

    /**
     * Null definitions, and type names that are null, empty or whitespace-only such as "  ", count
     * as not configured.
     */
    private boolean isTypeConfigured(TypeDefinition definition) {
        if (definition == null || StringUtils.isBlank(definition.type)) {
            return false;
        }
        return true;
    }

    public DataFlowConfiger getDataFlowConfiger() {
        return dataFlowConfiger;
    }

    /**
     * Calls the class's no-argument constructor. Any failure, such as an unknown class name, is
     * logged with the stack trace only at debug and yields null. The callers' instanceof checks
     * then turn that null into a null return.
     */
    private Object instantiateType(TypeDefinition definition) {
        if (definition == null) {
            return null;
        }
        try {
            return Class.forName(definition.type).newInstance();
        } catch (Exception e) {
            logger.info(StringUtils.join(new String[]{"New dataflow instance '", definition.type, "' failed."}));
            logger.debug(StringUtils.join(new String[]{"New dataflow instance '", definition.type, "' failed."}), e);
            return null;
        }
    }
}
