/*
 * Ignores the component and returns a new empty list on each call.
 */
package com.torrerio.services.components;

import java.util.ArrayList;
import java.util.List;

public class DefaultNameMapping implements NameMapping {
    @Override
    public List<String> getNames(Object component) {
        return new ArrayList<String>();
    }

}
