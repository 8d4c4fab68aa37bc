/*
 * Copies values between two JSON objects through an ordered list of reversible field mappings.
 * MappingBuilder appends entries, which are either plain key-to-key copies or nested-path copies,
 * and build hands back the mapper it has been filling. copyForward runs every entry in insertion
 * order in one direction, and copyBackward runs them in the same order in the other direction, so
 * a later entry writing the same key wins.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;

class JsonFieldMapper {
    /**
     * MappingBuilder adds to this list directly; merge copies entry references from another mapper
     * rather than cloning them.
     */
    private List<MappingEntry> mappings = new LinkedList<>();

    void copyForward(JSONObject from, JSONObject to) {
        mappings.forEach(mappingEntry -> mappingEntry.copyForward(from, to));
    }

    void copyBackward(JSONObject from, JSONObject to) {
        mappings.forEach(mappingEntry -> mappingEntry.copyBackward(from, to));
    }

    abstract static class MappingEntry {
        abstract void copyForward(JSONObject from, JSONObject to);

        abstract void copyBackward(JSONObject from, JSONObject to);
    }

    /**
     * The value is copied even when it is null, so a missing source key still puts the target key
     * with null.
     */
    private static class SimpleMapping extends MappingEntry {
        String fromKey;
        String toKey;

        @Override
        void copyForward(JSONObject from, JSONObject to) {
            copyValue(from, fromKey, to, toKey);
        }

        private void copyValue(JSONObject from, String fromKey, JSONObject to, String toKey) {
            Object value = from.get(fromKey);
            to.put(toKey, value);
        }

        @Override
        void copyBackward(JSONObject from, JSONObject to) {
            copyValue(from, toKey, to, fromKey);
        }
    }

    /**
     * The forward getter and setter read the first path and write the second; the backward pair
     * does the opposite. A null read skips the write, so an existing target value survives. When
     * the value is present, the getter runs twice.
     */
    private static class FunctionMapping extends MappingEntry {
        private Function<JSONObject, Object> forwardGetter;
        private BiConsumer<JSONObject, Object> backwardSetter;
        private Function<JSONObject, Object> backwardGetter;
        private BiConsumer<JSONObject, Object> forwardSetter;

        @Override
        void copyForward(JSONObject from, JSONObject to) {
            copyValue(from, forwardGetter, to, forwardSetter);
        }

        private void copyValue(JSONObject from, Function<JSONObject, Object> forwardGetter, JSONObject to, BiConsumer<JSONObject, Object> forwardSetter2) {
            if (forwardGetter.apply(from) == null) {
                return;
            }
            forwardSetter2.accept(to, forwardGetter.apply(from));
        }

        @Override
        void copyBackward(JSONObject from, JSONObject to) {
            copyValue(from, backwardGetter, to, backwardSetter);
        }
    }

    /**
     * build returns the same mapper instance the builder keeps filling, so entries added after
     * build also appear in the returned mapper.
     */
    static class MappingBuilder {
        private JsonFieldMapper mappings = new JsonFieldMapper();

        private abstract class MappingBase {
            private String key;

            MappingBase(String key) {
                this.key = key;
            }

            /**
             * A new SimpleMapping is registered immediately, and the subclass decides which key is
             * the source.
             */
            protected MappingBuilder mapTo(String otherKey) {
                MappingBuilder result = MappingBuilder.this;
                SimpleMapping mapping = new SimpleMapping();
                configure(key, otherKey, mapping);
                result.mappings.mappings.add(mapping);
                return result;
            }

            protected abstract void configure(String key, String otherKey, SimpleMapping mapping);
        }

        class DirectMapping extends MappingBase {
            DirectMapping(String key) {
                super(key);
            }

            /**
             * direct("a").reverse("b") copies a to b forward and b to a backward.
             */
            MappingBuilder reverse(String otherKey) {
                return mapTo(otherKey);
            }

            @Override
            protected void configure(String key, String otherKey, SimpleMapping mapping) {
                mapping.fromKey = key;
                mapping.toKey = otherKey;
            }
        }


        /**
         * The entry is added to the mapper only when reverse is called, so path without reverse
         * has no effect. For example, path("a","b").reverse("c") copies from.a.b to to.c forward
         * and from.c to to.a.b backward.
         */
        class NestedPathMapping {

            private FunctionMapping entry = new FunctionMapping();

            public NestedPathMapping forwardPath(String[] fromKeys) {
                entry.forwardGetter = jsonObject -> WebMapUtils.getValueAt(jsonObject, fromKeys);
                entry.backwardSetter = (jsonObject, o) -> setNested(jsonObject, fromKeys, o);
                return this;
            }

            /**
             * Walks all keys but the last, creating and attaching an empty object wherever a level
             * is missing, then puts the value under the last key. For example, keys [a, b] on {}
             * give {a:{b:value}}.
             */
            private void setNested(JSONObject jsonObject, String[] fromKeys, Object o) {

                JSONObject temp = jsonObject;
                for (int i = 0; i < fromKeys.length - 1; i++) {
                    String key = fromKeys[i];
                    JSONObject obj = temp.getJSONObject(key);
                    if (obj == null) {
                        obj = new JSONObject();
                        temp.put(key,obj);
                    }
                    temp = obj;

                }

                temp.put(fromKeys[fromKeys.length-1], o);

            }

            public MappingBuilder reverse(String... fromKeys) {
                entry.backwardGetter = jsonObject -> WebMapUtils.getValueAt(jsonObject, fromKeys);
                entry.forwardSetter= (jsonObject, o) -> setNested(jsonObject, fromKeys, o);
                MappingBuilder.this.mappings.mappings.add(entry);
                return MappingBuilder.this;
            }
        }

        class ReverseMapping extends MappingBase {
            ReverseMapping(String key) {
                super(key);
            }

            MappingBuilder reverse(String otherKey) {
                return mapTo(otherKey);
            }

            @Override
            protected void configure(String key, String otherKey, SimpleMapping mapping) {
                // reverse("a").reverse("b") copies b to a forward and a to b backward.
                mapping.fromKey = otherKey;
                mapping.toKey = key;
            }
        }

        DirectMapping direct(String key) {
            return new DirectMapping(key);
        }


        NestedPathMapping path(String key, String... moreKeys) {
            // key is prepended to moreKeys, so path("a","b","c") yields [a, b, c].
            String[] fromKeys = ArrayUtils.insert(0, moreKeys, key);
            return new NestedPathMapping().forwardPath(fromKeys);
        }

        public MappingBuilder merge(JsonFieldMapper other) {
            this.mappings.mappings.addAll(other.mappings);
            return this;
        }

        public JsonFieldMapper build() {
            return this.mappings;
        }

        ReverseMapping reverse(String key) {
            return new ReverseMapping(key);
        }

        /**
         * Copies key to the same key in both directions.
         */
        MappingBuilder identity(String key) {
            SimpleMapping mapping = new SimpleMapping();
            mapping.fromKey = key;
            mapping.toKey = key;
            this.mappings.mappings.add(mapping);
            return this;
        }
    }
}
