/*
 * Builds an InstancesSetting from the config held by the ServiceBeansManager. Component and
 * provider settings are copied and have global properties substituted; provider copies also get
 * their data paths replaced. Provider-set names in each component's provider list are expanded
 * into their member providers. Finally, components with no known interface, or with any provider
 * missing from the provider settings, are dropped.
 */
package com.torrerio.server.master;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingProvider;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceBeansManagerBasedInstancesSettingProvider implements InstancesSettingProvider {
    private ServiceBeansManager serviceBeansManager;

    @Override
    public InstancesSetting getInstancesSetting() {
        Config config = currentConfig();
        // Global properties are fetched once per call and used for both the component and the
        // provider copies.
        Map<String, String> globalProperties = serviceBeansManager.getGlobalProperties();
        NamedCollection interSettings = new NamedCollection().set(config.listInterfaceSettings());
        NamedCollection<ComponentSetting> compSettings = new NamedCollection<ComponentSetting>().set(transformComponentSettings(config.listComponentSettings(), globalProperties));
        NamedCollection<ProviderSetting> providerSettings = new NamedCollection<ProviderSetting>().set(transformProviderSettings(config.listProviderSettings(), globalProperties));
        NamedCollection<ProviderSettingSet> providerSettingSets = new NamedCollection<ProviderSettingSet>().set(config.listProviderSettingSets());
        // Rewrites each component's provider list in place. For example, if a is a provider and b
        // is only a provider set holding p1 and p2, the list a,b becomes a,p1,p2.
        for (ComponentSetting set : compSettings.values()) {
            String[] providerNames = BeanNameUtils.split(set.providers);
            List<String> list = Lists.newLinkedList();
            for (String prov : providerNames) {
                // a name that is not a single provider but a provider set expands to the set's members
                if (!providerSettings.contains(prov) && providerSettingSets.contains(prov)) {
                    for (ProviderSetting providerSetting : providerSettingSets.get(prov).settings) {
                        list.add(providerSetting.name);
                    }
                } else {
                    list.add(prov);
                }
            }
            set.providers = BeanNameUtils.join(list);
        }
        return filterComponentSettings(InstancesSetting.from(interSettings, compSettings, providerSettings, false));
    }

    /**
     * For each component, keeps only the interface names defined in the interface settings. For
     * example, i1,i2 with only i1 defined becomes i1. A component is dropped when none remain, or
     * when any of its providers, such as p9 in p1,p9, is not a defined provider.
     */
    private InstancesSetting filterComponentSettings(InstancesSetting setting) {
        Set<String> names = Sets.newHashSetWithExpectedSize(setting.componentSettings.size());
        for (ComponentSetting comp : setting.componentSettings.values()) {
            String[] interfaceNames = BeanNameUtils.split(comp.interfaceNames);
            // A HashSet removes duplicate interface names but does not keep their order, so the
            // rewritten list may come out in a different order.
            Set<String> inters = Sets.newHashSetWithExpectedSize(interfaceNames.length);
            for (String inter : interfaceNames) {
                if (setting.interfaceSettings.contains(inter)) {
                    inters.add(inter);
                }
            }
            if (inters.isEmpty()) {
                names.add(comp.name);
                continue;
            }
            comp.interfaceNames = BeanNameUtils.join(inters);
            String[] providerNames = BeanNameUtils.split(comp.providers);
            for (String name : providerNames) {
                if (!setting.providerSettings.contains(name)) {
                    names.add(comp.name);
                    break;
                }
            }
        }
        // Names are collected during the loop and removed afterwards, so the collection is not
        // changed while it is being iterated.
        setting.componentSettings.remove(names);
        return InstancesSetting.from(setting.interfaceSettings, setting.componentSettings, setting.providerSettings);
    }

    /**
     * Lists.transform returns a lazy view that applies the function each time an element is read,
     * not once up front. Each copy is taken from deepCopyProviderSetting, never the config's own
     * object, before substitution and data-path replacement.
     */
    private List<ProviderSetting> transformProviderSettings(List<ProviderSetting> providerSettings, final Map<String, String> globalProperties) {
        return Lists.transform(providerSettings, new Function<ProviderSetting, ProviderSetting>() {
            @Override
            public ProviderSetting apply(ProviderSetting providerSetting) {
                ProviderSetting p = ServerImplTool.deepCopyProviderSetting(providerSetting);
                ServerImplTool.setReplaceableFieldWithGlobalProperty(p, globalProperties);
                PublishedDataUtil.replaceDataPath(p.config);
                return p;
            }
        });
    }

    /**
     * Like the provider transform, this is a lazy view. It substitutes global properties into a
     * result of deepCopyComponentSetting rather than into the original setting.
     */
    private List<ComponentSetting> transformComponentSettings(List<ComponentSetting> componentSettings, final Map<String, String> globalProperties) {
        return Lists.transform(componentSettings, new Function<ComponentSetting, ComponentSetting>() {
            @Override
            public ComponentSetting apply(ComponentSetting setting) {
                ComponentSetting componentSetting = ServerImplTool.deepCopyComponentSetting(setting);
                ServerImplTool.setReplaceableFieldWithGlobalProperty(componentSetting, globalProperties);
                return componentSetting;
            }
        });
    }

    /**
     * Asks the manager every time, so each getInstancesSetting call reflects its current config.
     */
    private Config currentConfig() {
        return serviceBeansManager.getConfig();
    }

    public void setServiceBeansManager(ServiceBeansManager value) {
        this.serviceBeansManager = value;
    }


}
