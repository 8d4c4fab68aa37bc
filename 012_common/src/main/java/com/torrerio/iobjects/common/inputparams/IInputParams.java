/*
 * Contract for provider parameter sets: resolve the raw command, then read normalized, original or
 * partly encrypted parameter maps.
 */
package com.torrerio.iobjects.common.inputparams;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public interface IInputParams {

    /**
     * The default has no alias table.
     */
    default Map<String, String> getInputToExpectedKeyMap() {
        return null;
    }

    Set<String> getExpectedKeySet();

    String getProviderType();

    String getParamsCommand();

    Map<String, String> getParams();

    void resolveOriginCommand();

    Map<String, String> getOriginParams();

    /**
     * Both defaults ignore the function and return the plain parameters; AbstractInputParams
     * overrides them.
     */
    default Map<String, String> encryptPartParams(Function<String, String> encryption) {
        return getParams();
    }

    default Map<String, String> decryptPartParams(Function<String, String> decryption) {
        return getParams();
    }
}
