/*
 * Contract for building one object from a map of named values.
 */
package com.torrerio.sps.impl.annotated.annotation;

import java.util.Map;

public interface AnnotatedParameterBuilder {
    Object build(Map<String,Object> fmap);
}
