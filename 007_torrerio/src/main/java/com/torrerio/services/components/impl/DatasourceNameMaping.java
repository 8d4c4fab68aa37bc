/*
 * Lists the datasource names of a Data component in the order getDatasourceInfos returns them,
 * skipping null entries and entries without a name and keeping duplicates.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.commontypes.DatasourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据服务组件的名称映射：组件提供的数据源名称。
 */
public class DatasourceNameMaping implements NameMapping<Object> {

    @Override
    public List<String> getNames(Object component) {
        List<String> names = new ArrayList<String>();
        // Any other component type falls through and gets an empty list.
        if (component instanceof Data) {
            try {
                List<DatasourceInfo> infos = ((Data) component).getDatasourceInfos();
                if (infos != null) {
                    for (DatasourceInfo info : infos) {
                        if (info != null && info.name != null) {
                            names.add(info.name);
                        }
                    }
                }
            } catch (DataException e) {
                // When getDatasourceInfos fails, no names have been collected yet, and the
                // component is reported with an empty list instead of an exception.
                return new ArrayList<String>();
            }
        }
        return names;
    }
}
