/*
 * Checks NamedCollection.remove with names where the first is absent. The missing name must be
 * skipped without stopping the removal, the removed members come back as their own collection, and
 * the rest stay in the original one.
 */
package com.torrerio.server.commontypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;

import org.junit.Test;

public class NamedCollectionTest {

    private static ComponentSetting component(String name) {
        ComponentSetting component = new ComponentSetting();
        component.name = name;
        return component;
    }

    @Test
    public void removeGoesOnPastANameThatIsNotThere() {
        NamedCollection<ComponentSetting> components = new NamedCollection<>();
        components.add(component("map-world"));
        components.add(component("map-china"));

        // "gone" matches nothing; map-world after it must still be removed, leaving map-china as
        // the only member.
        NamedCollection<ComponentSetting> removed = components.remove(new String[]{"gone", "map-world"});

        assertArrayEquals(new String[]{"map-world"}, removed.names());
        assertEquals(1, components.size());
        assertArrayEquals(new String[]{"map-china"}, components.names());
    }
}
