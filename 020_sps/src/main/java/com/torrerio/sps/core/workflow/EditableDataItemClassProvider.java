/*
 * Supplies an array of the classes of editable data items.
 */
package com.torrerio.sps.core.workflow;

public interface EditableDataItemClassProvider {

    /**
     * 返回可编辑数据项的类型的数组
     */
    Class<?>[] getEditableDataItemClasses();
}
