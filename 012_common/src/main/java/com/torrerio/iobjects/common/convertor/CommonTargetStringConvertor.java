/*
 * Turns any object into text through a Jackson ObjectMapper, accepting subclasses of Object as the
 * source, while text-to-object conversion returns null. On the first non-String value it builds a
 * Jackson module from the factories found by SPI. For each source type it registers the first
 * convertor with a String target as that type's serializer, so nested values of those types are
 * written through their convertors. A top-level result that Jackson writes as a quoted string has
 * its quotes removed.
 */
package com.torrerio.iobjects.common.convertor;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.torrerio.iobjects.common.utils.SPIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTargetStringConvertor extends TargetStringConvertor<Object> {

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Set only after the module is registered, so the SPI scan runs on first use. If loading
     * throws, the flag stays false and the scan is retried on the next call.
     */
    private boolean initialized;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadFormatters() {

        SimpleModule simpleModule = new SimpleModule();

        // Groups factories by priority so that lower values register first. When two convertors
        // share a source type, the first one wins; e.g. an Integer convertor at priority 50
        // shadows one at 1000.
        Map<Integer, List<IConvertorFactory>> factories = new HashMap<>();
        SPIUtils.foreachRemaining(IConvertorFactory.class, factory -> {
            int key = factory.getPriority();
            if (!factories.containsKey(key)) {
                factories.put(key, new ArrayList<>());
            }
            factories.get(key).add(factory);
        });

        Integer[] keys = factories.keySet().stream().sorted(Integer::compare).toArray(Integer[]::new);
        List<Class> strings = new ArrayList<>();
        if (ArrayUtil.isNotEmpty(keys)) {
            for (Integer key : keys) {
                factories.get(key).forEach(item -> {
                    IConvertor[] convertors = item.getConvertors();
                    if (!ArrayUtil.isEmpty(convertors)) {
                        for (IConvertor convertor : convertors) {
                            Class sourceType = convertor.getSourceType();
                            // Skips sources of Object, such as this class itself, so no catch-all
                            // serializer is registered for every value.
                            if (convertor.getTargetType().equals(String.class)
                                    && !sourceType.equals(Object.class)
                                    && !strings.contains(sourceType)) {
                                strings.add(sourceType);
                                simpleModule.addSerializer(sourceType, new ConvertorSerializer(sourceType, convertor));
                            }
                        }
                    }
                });
            }
        }
        mapper.registerModule(simpleModule);

        initialized = true;
    }

    @Override
    public Class getSourceType() {
        return Object.class;
    }

    @Override
    public boolean isSourceSubClassSupported() {
        return true;
    }


    @SuppressWarnings("unchecked")
    @Override
    protected String internalValueTo(Object value) {

        try {
            // Strings are returned as they are, so Jackson never quotes them.
            if (value instanceof String) {
                return value.toString();
            }
            if (!initialized) {
                loadFormatters();
            }
            String strValue = mapper.writeValueAsString(value);
            // isTypeJSON only accepts object or array text. A quoted scalar is unwrapped; e.g. a
            // Color written through its convertor gives "\"#ff0000\"", which becomes #ff0000.
            if (!JSONUtil.isTypeJSON(strValue) && StrUtil.isSurround(strValue, "\"", "\"")) {
                strValue = strValue.substring(1, strValue.length() - 1);
            }
            return strValue;
        } catch (Exception ex) {
            // Any serialization failure falls back to the object's own toString, and
            // loadFormatters errors land here too.
            return value.toString();
        }
    }

    @Override
    protected Object internalValueOf(String value) {
        return null;
    }

    @SuppressWarnings("serial")
    private static class ConvertorSerializer<T extends Object> extends StdSerializer<T> {

        private IConvertor convertor;

        protected ConvertorSerializer(Class<T> t, IConvertor convertor) {
            super(t);
            this.convertor = convertor;
        }

        @Override
        @SuppressWarnings({"deprecation", "serial", "unchecked"})
        public void serialize(T value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            // The result is always written as a JSON string token, so nested numbers converted
            // this way stay quoted inside objects and arrays. Only the top-level result is
            // unwrapped later.
            generator.writeString(convertor.valueTo(value).toString());
        }

    }


}
