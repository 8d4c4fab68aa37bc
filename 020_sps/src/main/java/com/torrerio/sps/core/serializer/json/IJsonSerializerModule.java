/*
 * Builds one shared Jackson SimpleModule when the enum constant is created, registering every
 * IJsonSerializer that SPIUtils.foreachRemaining supplies; callers obtain it through getModule.
 */
package com.torrerio.sps.core.serializer.json;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.serializer.IJsonSerializer;

public enum IJsonSerializerModule {
    instance;
    
    private SimpleModule module;

    IJsonSerializerModule() {
        module = new SimpleModule();
        SPIUtils.foreachRemaining(IJsonSerializer.class, serializer -> {
            // Each serializer is registered under the class it reports as its target.
            module.addSerializer(serializer.getSerializerClass(), serializer.getSerializer());
        });
    }
    
    public SimpleModule getModule() {
        return this.module;
    }
}
