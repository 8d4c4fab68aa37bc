/*
 * Keeps one process-wide map from class to GeoRSS serializer. Serializers are added through
 * registry and read back by exact class.
 */
package com.torrerio.services.protocols.georss;

import java.util.HashMap;
import java.util.Map;

public final class GeoRSSSerializerRegistry {
    private  Map<Class, GeoRSSSerializer> serializers = new HashMap<Class, GeoRSSSerializer>( );
    private static GeoRSSSerializerRegistry instance = new GeoRSSSerializerRegistry();

    private GeoRSSSerializerRegistry() {
    }

    public static GeoRSSSerializerRegistry getInstance(){
        return instance;
    }

    /**
     * Replaces any serializer already held for the same class.
     */
    public void registry(Class<?> clz,GeoRSSSerializer serializer){
        serializers.put(clz,serializer);
    }

    /**
     * Returns null when nothing is registered for exactly this class; superclasses are not
     * searched.
     */
    public GeoRSSSerializer getGeoRSSSerializer(Class<?> clz){
        return serializers.get(clz);
    }
}
