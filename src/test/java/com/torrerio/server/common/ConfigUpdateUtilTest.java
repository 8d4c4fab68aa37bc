package com.torrerio.server.common;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.impl.control.MemoryConfig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The instance diff that a config update runs between the old and the new config.
 */
public class ConfigUpdateUtilTest {

    /** Component sets that list no interface, or only one the config does not define, publish nothing; the diff still runs. */
    @Test
    public void componentSetsWithoutUsableInterfacesGiveNoInstance() {
        ComponentSetting member = new ComponentSetting();
        member.name = "map-world";
        member.type = "com.example.MapComponent";
        MemoryConfig newConfig = new MemoryConfig(null);
        newConfig.setComponentSets(Arrays.asList(componentSet("maps", null, member), componentSet("wms-maps", "wms", member)));

        ConfigUpdateUtil util = new ConfigUpdateUtil(new MemoryConfig(null), newConfig);

        assertEquals(Collections.emptyList(), util.getChangeServiceInstances(true));
    }

    private static ComponentSettingSet componentSet(String name, String interfaceNames, ComponentSetting member) {
        ComponentSettingSet set = new ComponentSettingSet();
        set.name = name;
        set.interfaceNames = interfaceNames;
        set.settings = Arrays.asList(member);
        return set;
    }
}
