/*
 * Collects every IConvertor registered directly through SPI into one factory at priority 50. These
 * are searched before the priority-1000 group that holds the generic Object-to-String convertor.
 */
package com.torrerio.iobjects.common.convertor;

import com.torrerio.iobjects.common.utils.SPIUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultConvertorFactory implements IConvertorFactory {

    private List<IConvertor> convertors;

    public DefaultConvertorFactory() {
        convertors = new ArrayList<>();
        SPIUtils.foreachRemaining(IConvertor.class, convertors::add);
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public IConvertor[] getConvertors() {
        return convertors.toArray(new IConvertor[0]);
    }
}
