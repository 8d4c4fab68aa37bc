/*
 * Stores Serializable values as Java-serialized byte arrays and hands every other type to the
 * parent's JSON or pass-through handling. Because String and the boxed primitives are
 * Serializable, they also take the byte path here.
 */
package com.torrerio.services.rest.repository;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class MongoDBObjSerializeRepoProvider extends MongoDBRepoProvider {

    @Override
    protected SerializeResult serialize(Object obj) {
        if (!(obj instanceof Serializable)) {
            return super.serialize(obj);
        }
        SerializeResult result = serializeResultBase(obj);
        result.content = SerializationUtils.serialize((Serializable) obj);
        return result;
    }

    @Override
    protected Object deserialize(String className, Object valueFromMongo) {
        Class<?> clazz = safeClassForName(className);
        if (clazz == null) {
            return null;
        }
        // The branch is chosen from the stored class name, so it mirrors the choice serialize made
        // when the value was written.
        if (!Serializable.class.isAssignableFrom(clazz)) {
            return super.deserialize(className, valueFromMongo);
        }
        return SerializationUtils.deserialize((byte[]) valueFromMongo);
    }
}
