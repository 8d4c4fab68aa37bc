/*
 * Supplies a Jackson JsonSerializer and its associated class.
 */
package com.torrerio.sps.core.serializer;

import com.fasterxml.jackson.databind.JsonSerializer;

public interface IJsonSerializer {
    JsonSerializer getSerializer();

    Class getSerializerClass();
}
