package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * What an update of the service configuration changes: the deleted bean names, the instances to
 * rebuild and, per interface/provider/provider set/component, whether it changed.
 */
public class ServiceBeansUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String[] deleteInstances;
    public String[] deleteInterfaces;
    public String[] deleteComponents;
    public String[] deleteProviders;
    public String[] deleteProviderSets;
    public String[] instanceNames;
    public ModifyInfo[] interfaceInfo;
    public ModifyInfo[] providerInfo;
    public ModifyInfo[] providerSetInfo;
    public ModifyInfo[] componentInfo;

    /**
     * YES: the bean itself changed; Depend: only a bean it depends on changed; NO: unchanged.
     */
    public enum ModifyType {
        YES, NO, Depend
    }

    public static class ModifyInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public ModifyType type;
    }
}
