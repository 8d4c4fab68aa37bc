/*
 * Checks that the sequence validators follow the instances settings fed to the factory. A
 * component and its instance are accepted from the sequence of the setting that first carried
 * them. They are refused once a later setting drops them.
 */
package com.torrerio.server.master;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import org.junit.Test;

public class SequenceValidatorFactoryTest {

    /**
     * Each setting has one interface named rest and, only when withMap is true, one component
     * bound to it. Passing false builds the setting that stands for the removal of map-world.
     */
    private static InstancesSetting setting(Sequence sequence, boolean withMap) {
        NamedCollection<InterfaceSetting> interfaces = new NamedCollection<>();
        InterfaceSetting rest = new InterfaceSetting();
        rest.name = "rest";
        interfaces.add(rest);
        NamedCollection<ComponentSetting> components = new NamedCollection<>();
        if (withMap) {
            ComponentSetting map = new ComponentSetting();
            map.name = "map-world";
            map.interfaceNames = "rest";
            components.add(map);
        }
        // The provider collection is empty, and the setting is stamped with the given sequence
        // before it is returned.
        return InstancesSetting.from(interfaces, components, new NamedCollection<ProviderSetting>(), false)
                .setSequence(sequence);
    }

    @Test
    public void instancesAreValidFromTheSequenceTheyWereAddedAtUntilRemoved() {
        SequenceValidatorFactory factory = new SequenceValidatorFactory();
        Sequence added = new Sequence(10, 1);
        factory.update(setting(added, true));

        assertTrue(factory.instanceValidator().validate("map-world/rest", added));
        // A sequence whose first number is below the adding setting's 10 comes before the
        // component existed, so its instance is refused there.
        assertFalse(factory.instanceValidator().validate("map-world/rest", new Sequence(9, 1)));
        assertTrue(factory.componentValidator().validate("map-world", added));

        Sequence removed = new Sequence(11, 1);
        // The second update drops the component, and both checks below use that update's own
        // sequence 11.
        factory.update(setting(removed, false));
        assertFalse(factory.instanceValidator().validate("map-world/rest", removed));
        assertFalse(factory.componentValidator().validate("map-world", removed));
    }
}
