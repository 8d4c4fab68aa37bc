/*
 * Data property with a supportReadonly metadata flag and a DescribeInfo entry describing it.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.utils.DescribeInfo;
import com.torrerio.sps.core.utils.DescribleInfoImpl;

import com.torrerio.sps.core.utils.DescribeSupportValue;
import java.util.ArrayList;

public interface IPropertySupportReadonly extends IDataProperty {

    final String METAKEY_SUPPORT_READONLY = "supportReadonly";

    /**
     * parseBoolean gives true only for "true" in any letter case, so a missing or other value
     * reads as false.
     */
    default boolean getSupportReadonly() {
        // 未设置时返回false
        return Boolean.parseBoolean(getMeta().getString(METAKEY_SUPPORT_READONLY));
    }

    default DescribeInfo initSupportReadonlyDescribeInfo(){
        String supportReadonlyDes = CoreProperties.getString("String_supportReadonly");
        // The text looked up from CoreProperties is passed as both the second and third argument.
        return new DescribleInfoImpl(METAKEY_SUPPORT_READONLY, supportReadonlyDes,supportReadonlyDes,
                new ArrayList<DescribeSupportValue>(), Boolean.class);
    }
}
