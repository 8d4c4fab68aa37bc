/*
 * Keeps the instance names from the latest InstancesSetting update as an unmodifiable set, empty
 * before the first update. As an InvocationHandler, it answers every proxied call with that set,
 * whatever the method or arguments.
 */
package com.torrerio.server.master;

import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

public class SaveInstanceNamesUpdater implements InstancesSettingUpdater, InvocationHandler {
    private Set<String> instanceNames = Collections.emptySet();

    @Override
    public void update(InstancesSetting setting) {
        // Replaces the set wholesale instead of changing it, so a set already handed out never
        // changes afterwards.
        instanceNames = Collections.unmodifiableSet(Sets.newHashSet(setting.instanceNames.toStringList()));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return instanceNames;
    }
}
