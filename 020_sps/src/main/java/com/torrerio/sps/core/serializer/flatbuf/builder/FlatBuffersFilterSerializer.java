/*
 * Converts workflow filters to and from FlatBuffers FilterMsg tables. On read, serializeFrom finds
 * a filter description by the message id and creates a plain or negation filter from it. It then
 * passes each PropertyMsg to applyProperty, which converts the string values to the property's
 * declared type, either as one value or, through parseValueArray, as an array. On write,
 * serializeTo turns each non-null property value into a PropertyMsg and wraps them with the filter
 * id and negation flag. Scalars are written as one string; arrays become a string vector with
 * isCollection set. Every write goes into the single builder given to the constructor.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.IPropertyDescriptionSupport;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.NegationFilter;
import com.torrerio.sps.core.serializer.AbstractFilterSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.FilterMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.workflow.FilterFactory;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FlatBuffersFilterSerializer extends AbstractFilterSerializer {

    /**
     * Shared by every serializeTo call; when it is null, serializeTo writes nothing and returns 0.
     */
    private final FlatBufferBuilder builder;

    public FlatBuffersFilterSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    @Override
    public IFilter<?> serializeFrom(Object object) {
        // Any other input type yields null instead of throwing.
        if (!(object instanceof FilterMsg)) {
            return null;
        }
        FilterMsg filterMsg = (FilterMsg) object;
        // When no description matches the id, no filter is built and null is returned.
        FilterFactory.FilterDescription description = getFilterDescription(filterMsg.id());
        IFilter<?> newFilter = null;

        if (description != null) {
            // The negation flag read here is the one serializeTo writes as "filter instanceof
            // NegationFilter", so negation survives a round trip.
            if (filterMsg.negation()) {
                newFilter = description.newNegationFilter();
            } else {
                newFilter = description.newFilter();
            }
            PropertyMsg.Vector propertiesVector = filterMsg.propertiesVector();
            // A message without a property vector gives a filter that keeps its default property
            // values.
            if (propertiesVector != null) {
                for (int i = 0; i < propertiesVector.length(); i++) {
                    applyProperty(newFilter, propertiesVector.get(i));
                }
            }
        }
        return newFilter;
    }

    /**
     * Skips silently on a null filter or message, an empty key, or a key the filter has no
     * description for, so unknown properties in a message are ignored.
     */
    private void applyProperty(IFilter<?> findFilter, PropertyMsg propertyMsg) {
        if (findFilter == null || propertyMsg == null) {
            return;
        }
        String key = propertyMsg.key();
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        IFilterPropertyDescription propertyDescription = findFilter.getPropertyDescription(key);
        if (propertyDescription == null) {
            return;
        }
        Class<?> propertyType = propertyDescription.getPropertyType();
        // The values vector is read only when the declared type is an array and the message is
        // flagged as a collection, which matches how serializeTo writes arrays.
        if (propertyType.isArray() && propertyMsg.isCollection()) {
            StringVector valuesVector = propertyMsg.valuesVector();
            if (valuesVector != null) {
                Object[] objects = parseValueArray(valuesVector, propertyType.getComponentType());
                findFilter.setProperty(key, objects);
            }
        } else {
            String value = propertyMsg.value();
            // A missing single value leaves the property unchanged.
            if (value != null) {
                Object convert = resolveSinglePropertyValue(value, propertyType);
                findFilter.setProperty(key, convert);
            }
        }
    }


    /**
     * Nested array component types are not handled and give an empty array. Each string is
     * converted to the component type.
     */
    private Object[] parseValueArray(StringVector values, Class<?> componentType) {
        if (values == null || componentType == null || componentType.isArray()) {
            return new Object[0];
        }
        Object[] objects = (Object[]) Array.newInstance(componentType, values.length());
        for (int i = 0; i < objects.length; i++) {
            objects[i] = resolveSinglePropertyValue(values.get(i), componentType);
        }
        // Entries that resolved to null are dropped, so the result can be shorter than the vector.
        // For example, with "1", "x", "3" where "x" resolves to null, two elements remain.
        return ArrayUtil.removeNull(objects);
    }

    @Override
    public Integer serializeTo(IFilter<?> filter) {
        // 0 is returned as the "nothing written" offset.
        if (filter == null || builder == null) {
            return 0;
        }
        // An empty property map is turned into null, so the loop below is skipped and an empty
        // property vector is written.
        Map<String, Object> propertyValues = Optional.ofNullable(filter)
                .filter(Objects::nonNull)
                .map(IPropertyDescriptionSupport::getPropertyValues)
                .filter(Objects::nonNull)
                .filterFalse(Map::isEmpty)
                .orElse(null);
        // Property table offsets are collected first, because FlatBuffers needs the vector of
        // tables built only after every table in it is finished.
        List<Integer> propertyOffsets = new ArrayList<>();
        if (MapUtil.isNotEmpty(propertyValues)) {
            propertyValues.forEach((key, value) -> {
                // Null values produce no PropertyMsg; on read, such a property keeps its default.
                if (value != null) {
                    if (value.getClass().isArray()) {
                        // The value strings and the key string are created as arguments before
                        // createPropertyMsg starts its table, since FlatBuffers cannot nest object
                        // construction. The single value field stays 0 (absent) and isCollection
                        // is true.
                        int[] valuesOffset = createValueOffsets((Object[]) value);
                        int offset = PropertyMsg.createPropertyMsg(
                                builder,
                                FlatBuffersUtil.createStringOffset(builder, key),
                                0,
                                true,
                                PropertyMsg.createValuesVector(builder, valuesOffset)
                        );
                        propertyOffsets.add(offset);
                    } else {
                        int offset = PropertyMsg.createPropertyMsg(
                                builder,
                                FlatBuffersUtil.createStringOffset(builder, key),
                                createValueOffset(value),
                                false,
                                0
                        );
                        propertyOffsets.add(offset);
                    }
                }
            });
        }
        // The id string and the property vector are built while the arguments are evaluated,
        // before the FilterMsg table is opened.
        return FilterMsg.createFilterMsg(
                builder,
                FlatBuffersUtil.createStringOffset(builder, filter.getId()),
                filter instanceof NegationFilter,
                builder.createVectorOfTables(propertyOffsets.stream().mapToInt(Integer::intValue).toArray())
        );
    }

    /**
     * Null elements are removed first, so an empty or all-null array gives an empty values vector.
     */
    private int[] createValueOffsets(Object[] values) {
        values = ArrayUtil.removeNull(values);
        if (ArrayUtil.isEmpty(values)) {
            return new int[0];
        }
        int[] offsets = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            offsets[i] = createValueOffset(values[i]);
        }
        return offsets;
    }

    /**
     * Nested arrays give offset 0, meaning absent. Otherwise the value is converted to String
     * through ConvertorUtils, and toString is used when that result is null or empty.
     */
    private int createValueOffset(Object value) {
        if (value == null || value.getClass().isArray()) {
            return 0;
        }
        String resolve = ConvertorUtils.tryConvert(value, String.class);
        if (StringUtils.isNullOrEmpty(resolve)) {
            resolve = value.toString();
        }
        return FlatBuffersUtil.createStringOffset(builder, resolve);
    }

}
