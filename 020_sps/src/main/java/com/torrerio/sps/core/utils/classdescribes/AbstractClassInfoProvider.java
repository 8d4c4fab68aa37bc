/*
 * Keeps a map from Java classes to their name, title and description; subclasses fill it through
 * addInfo, and getClassInfos hands out that same map.
 */
package com.torrerio.sps.core.utils.classdescribes;

import com.torrerio.sps.core.utils.DescribeInfo;
import com.torrerio.sps.core.utils.DescribleInfoImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractClassInfoProvider implements ClassInfoProvider {

    private final Map<Class<?>, DescribeInfo> classInfos = new HashMap<>();

    protected void addInfo(Class<?> cls, String typeName, String typeTitle, String typeDescription) {
        
        // A second call for the same class replaces the earlier entry, because HashMap.put
        // overwrites it.
        this.classInfos.put(cls, new DescribleInfoImpl(typeName, typeTitle, typeDescription));
    }

    @Override
    public Map<Class<?>, DescribeInfo> getClassInfos() {
        
        return this.classInfos;
    }
}
