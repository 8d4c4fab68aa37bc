package com.torrerio.server.common;

import com.torrerio.services.Interface;
import com.torrerio.services.util.Tool;

/**
 * Whether a component can be published through an interface: an interface class without the
 * Interface annotation, or one that names no component types, takes any component; otherwise the
 * component must be one of the types it names.
 */
public class InterfaceAssembleValidator {
    public boolean canAssemble(Class<?> componentClass, Class<?> interfaceClass) {
        if (componentClass == null || interfaceClass == null) {
            return false;
        }
        Interface annotation = Tool.getAnnotation(interfaceClass, Interface.class);
        if (annotation == null || annotation.componentTypes().length == 0) {
            return true;
        }
        for (Class<?> type : annotation.componentTypes()) {
            if (type.isAssignableFrom(componentClass)) {
                return true;
            }
        }
        return false;
    }
}
