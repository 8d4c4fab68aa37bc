/*
 * Supplies a set of convertors under one priority; lower values are searched first.
 */
package com.torrerio.iobjects.common.convertor;

public interface IConvertorFactory {

    default int getPriority() {
        return 50;
    }

    IConvertor[] getConvertors();


}
