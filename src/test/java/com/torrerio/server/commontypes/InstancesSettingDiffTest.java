/*
 * Builds two InstancesSetting snapshots from one rest interface and a list of components, then
 * diffs the old against the new. Raising map-world's instance count from 1 to 2 must report
 * map-world/rest as updated. The new map-china component must appear among the added names and not
 * among the updated ones.
 */
package com.torrerio.server.commontypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import java.util.Arrays;

import org.junit.Test;

public class InstancesSettingDiffTest {

    private static ComponentSetting component(String name, int instanceCount) {
        ComponentSetting component = new ComponentSetting();
        component.name = name;
        // Every component publishes only through the rest interface defined in setting(), so each
        // yields one instance named <component>/rest.
        component.interfaceNames = "rest";
        component.instanceCount = instanceCount;
        return component;
    }

    private static InstancesSetting setting(ComponentSetting... components) {
        NamedCollection<InterfaceSetting> interfaces = new NamedCollection<>();
        InterfaceSetting rest = new InterfaceSetting();
        rest.name = "rest";
        interfaces.add(rest);
        NamedCollection<ComponentSetting> collection = new NamedCollection<>();
        for (ComponentSetting component : components) {
            collection.add(component);
        }
        // An empty provider collection is passed, not null.
        return InstancesSetting.from(interfaces, collection, new NamedCollection<ProviderSetting>(), false);
    }

    @Test
    public void anAddedInstanceIsReportedAsAddedOnlyNotAsUpdated() {
        InstancesSetting old = setting(component("map-world", 1));
        InstancesSetting now = setting(component("map-world", 2), component("map-china", 1));

        InstancesSettingDifference diff = old.diff(now);

        // assertArrayEquals demands exactly this one name, so map-china/rest showing up among the
        // updated names too would fail here.
        assertArrayEquals(new String[]{"map-world/rest"}, diff.updatedInstanceNames);
        assertTrue(Arrays.asList(diff.addedInstanceNames.toStringArray()).contains("map-china/rest"));
    }
}
