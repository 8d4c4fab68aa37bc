/*
 * Collects the classes that may be used as editable data item types, once, in the constructor.
 * First come the concrete public classes that the converter registry can convert from String. Then
 * come the enum types described by each service-loaded IEnumDescription, and String itself last.
 * Duplicates are kept.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.IEnumDescription;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.workflow.EditableDataItemClassProvider;

import java.util.ArrayList;
import java.util.List;

public class EditableDataItemClassByConvertorProvider implements EditableDataItemClassProvider {

    private final List<Class<?>> classes = new ArrayList<>();

    public EditableDataItemClassByConvertorProvider() {
        // Asks which classes can be converted from at least one of the given source types, here
        // only String.
        Class<?>[] vector = Convertors.instance().findConvertableByAny(new Class[] { String.class });
        for (Class<?> clazz : vector) {
            if (!ClassUtils.isAbstract(clazz) && !ClassUtils.isNotPublic(clazz)) {
                classes.add(clazz);
            }
        }

        SPIUtils.foreachRemainingClass(IEnumDescription.class, c -> {
            // Each implementation class found through the service mechanism is instantiated, and
            // its enum type is added.
            SPIUtils.foreachRemaining(c, desc -> {
                classes.add(((IEnumDescription) desc).getEnumType());
            });
        });
        classes.add(String.class);
    }

    @Override
    public Class<?>[] getEditableDataItemClasses() {
        // A new array is returned on each call, so callers cannot change the stored list.
        return classes.toArray(new Class[0]);
    }
}
