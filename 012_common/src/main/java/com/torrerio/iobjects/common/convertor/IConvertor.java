/*
 * Two-way conversion contract between a source type and a target type; valueTo converts forward
 * and valueOf converts back.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Map;

public interface IConvertor<Source, Target> {

    Class<Source> getSourceType();

    Class<Target> getTargetType();

    Target valueTo(Source source);

    Source valueOf(Target target);

    /**
     * The defaults carry no metadata and ignore properties; JavaEnumConvertor overrides them.
     */
    default Map<String, String> getMetas() {
        return null;
    }

    default void addProperty(String key, String value) {

    }

    default boolean removeProperty(String key) {
        return false;
    }


    /**
     * Runs a full conversion and treats any non-null result as valid; exceptions from valueTo
     * propagate to the caller.
     */
    default boolean validateSource(Source source) {
        return valueTo(source) != null;
    }

    default boolean validateTarget(Target target) {
        return valueOf(target) != null;
    }

    /**
     * When true, Convertors matches any subclass of the source type and hands out a fresh
     * instance, telling it the subclass through setSubSourceType.
     */
    default boolean isSourceSubClassSupported() {
        return false;
    }

    default void setSubSourceType(Class<? extends Source> subType) {

    }

    default Class<? extends Source> getSubSourceType() {
        return null;
    }

    /**
     * 是否支持目标类型的子类
     */
    default boolean isTargetSubClassSupported() {
        return false;
    }


}
