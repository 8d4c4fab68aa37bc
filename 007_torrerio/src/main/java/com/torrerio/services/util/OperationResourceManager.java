/*
 * Wraps the inherited message lookups so that operation messages start with the fixed "OPERATION
 * -" text. Only the single-key, object-array and enum overloads add it. The enum overload gets the
 * prefix by passing the constant's name and its varargs array on to the object-array override. The
 * single-string-parameter and parameter-object overloads return the inherited text unchanged.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

public class OperationResourceManager extends ResourceManager {
    private final static String operationPrefix = "OPERATION -";

    public OperationResourceManager(String bundleName) {
        super(bundleName);
    }

    @Override
    public String getMessage(String key) {
        return operationPrefix + super.getMessage(key);
    }

    @Override
    public String getMessage(String key, String param) {
        return super.getMessage(key, param);
    }

    @Override
    public String getMessage(String key, Object[] params) {
        return operationPrefix + super.getMessage(key, params);
    }

    @Override
    public String getMessage(MessageParameterObj messageParameterObj) throws MessageConveyorException {
        return super.getMessage(messageParameterObj);
    }

    @Override
    public <E extends Enum<?>> String getMessage(E key, Object... arrayOfObject) throws MessageConveyorException {
        return getMessage(key.name(), arrayOfObject);
    }
}
