package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;

/**
 * Whether a configuration sequence is still the latest for the named bean.
 */
public interface SequenceValidator {
    boolean validate(String name, Sequence sequence);

    boolean[] validate(String[] names, Sequence sequence);
}
