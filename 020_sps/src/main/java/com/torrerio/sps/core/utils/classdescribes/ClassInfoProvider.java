/*
 * Supplies a map from Java classes to their DescribeInfo entries.
 */
package com.torrerio.sps.core.utils.classdescribes;

import com.torrerio.sps.core.utils.DescribeInfo;

import java.util.Map;

public interface ClassInfoProvider {

    Map<Class<?>, DescribeInfo> getClassInfos();
}
