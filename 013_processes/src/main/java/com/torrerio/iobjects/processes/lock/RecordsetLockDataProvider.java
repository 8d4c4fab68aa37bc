/*
 * Maps a source object to the object used as lock scope data. A Recordset is replaced by its
 * dataset, null stays null, and any other object passes through unchanged.
 */
package com.torrerio.iobjects.processes.lock;

import com.torrerio.data.Recordset;
import com.torrerio.sps.impl.annotated.annotation.LockDataProvider;

/**
 * 将记录集的来源数据集设置到锁范围数据中
 */
public class RecordsetLockDataProvider implements LockDataProvider {
    /**
     * Reports Recordset as the source type that this provider handles.
     */
    @Override public Class getSourceType() {
        return Recordset.class;
    }

    @Override public Object get(Object source) {
        Object target = null;
        if (source == null) {
            return null;
        }
        if (source instanceof Recordset) {
            target = ((Recordset) source).getDataset();
        } else {
            target = source;
        }
        return target;
    }
}
