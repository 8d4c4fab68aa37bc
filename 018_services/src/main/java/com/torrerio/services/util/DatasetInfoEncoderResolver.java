/*
 * Encodes DatasetInfo and any subclass of it into a JSONObject through JsonConverter.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasetInfoEncoderResolver implements JsonEncoderResolver {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

    static LocLogger logger = locLoggerFactory.getLocLogger(LayerCollectionDecoderResolver.class);

    @Override
    public boolean canEncoder(Class clz) {
        // isAssignableFrom accepts DatasetInfo and every subclass, while a null class is rejected.
        if (clz != null && DatasetInfo.class.isAssignableFrom(clz)) {
            return true;
        }

        return false;
    }

    @Override
    public Object toFormatedObject(Object object) {
        JsonConverter jsonConverter = new JsonConverter();
        // The cast throws ClassCastException if the converter returns anything other than a
        // JSONObject.
        return (JSONObject) jsonConverter.toFormatedObject(object);
    }
}
