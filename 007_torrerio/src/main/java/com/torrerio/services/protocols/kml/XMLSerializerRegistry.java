/*
 * Keeps one process-wide map from class to XML serializer. Serializers are added through registry
 * and read back by exact class.
 */
package com.torrerio.services.protocols.kml;

import java.util.HashMap;
import java.util.Map;

public final class XMLSerializerRegistry {
    private  Map<Class, XMLSerializer> serializers = new HashMap<Class, XMLSerializer>( );
    private static XMLSerializerRegistry instance = new XMLSerializerRegistry();

    private XMLSerializerRegistry() {
    }

    public static XMLSerializerRegistry getInstance(){
        return instance;
    }

    /**
     * Replaces any serializer already held for the same class.
     */
    public void registry(Class<?> clz,XMLSerializer serializer){
        serializers.put(clz,serializer);
    }

    /**
     * Returns null when nothing is registered for exactly this class; superclasses are not
     * searched.
     */
    public XMLSerializer getXMLSerializer(Class<?> clz){
        return serializers.get(clz);
    }
}
