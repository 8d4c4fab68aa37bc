/*
 * Supplies a single convertor, CommonTargetStringConvertor, at priority 1000. Convertors searches
 * priorities in ascending order, so it is tried after groups with smaller priority values.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.ArrayList;
import java.util.List;

public class CommonConvertorFactory implements IConvertorFactory {

    private List<IConvertor> convertors;

    public CommonConvertorFactory() {
        convertors = new ArrayList<>();
        convertors.add(new CommonTargetStringConvertor());

    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public IConvertor[] getConvertors() {
        return convertors.toArray(new IConvertor[0]);
    }
}
