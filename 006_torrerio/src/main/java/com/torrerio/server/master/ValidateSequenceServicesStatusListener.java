/*
 * Filters worker service changes through a SequenceValidator before passing them on to another
 * WorkerServicesCollection. Both addService and removeService ask the validator about the service
 * name and sequence, and forward the call unchanged only when it returns true. A rejected call is
 * dropped without any signal to the caller. Both setters must be called before either method runs.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

public class ValidateSequenceServicesStatusListener implements WorkerServicesCollection {
    private SequenceValidator sequenceValidator;
    private WorkerServicesCollection listener;

    @Override
    public void addService(WorkerId workerID, String serviceName, Sequence serviceSequence) {
        if (!sequenceValidator.validate(serviceName, serviceSequence)) {
            return;
        }

        listener.addService(workerID, serviceName, serviceSequence);
    }

    @Override
    public void removeService(WorkerId workerID, String serviceName, Sequence sequence) {

        if (!sequenceValidator.validate(serviceName, sequence)) {
            return;
        }

        listener.removeService(workerID, serviceName, sequence);
    }

    public void setSequenceValidator(SequenceValidator value) {
        sequenceValidator = value;
    }

    public void setListener(WorkerServicesCollection value) {
        listener = value;
    }
}
