package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;

public interface SequenceValidator {
    boolean validate(String arg0, Sequence arg1);
}
