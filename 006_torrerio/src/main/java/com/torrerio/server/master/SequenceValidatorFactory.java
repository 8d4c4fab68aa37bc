/*
 * On each instance-settings difference, it records the current sequence, taken from the inherited
 * cur, against changed instance names in one validator and changed component names in another.
 * Names removed by the difference are deleted from each. A validator accepts a name only when it
 * has a recorded sequence and the given sequence is not earlier than that one.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.services.util.CollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class SequenceValidatorFactory extends DiffDependsUpdater {
    private SequenceValidatorImpl instanceValidatorImpl = new SequenceValidatorImpl();
    private SequenceValidatorImpl componentValidatorImpl = new SequenceValidatorImpl();

    @Override
    protected void doUpdate(InstancesSettingDifference diff) {
        Sequence sequence = cur.sequence;
        LinkedList<String> names = Lists.newLinkedList();
        ((List<String>) CollectionUtils.addAll(names, diff.updatedInstanceNames)).addAll(diff.addedInstanceNames.toStringList());
        instanceValidatorImpl.recordSequences(names, sequence);
        // Removal runs after recording, so a name that appears both among the removed and among
        // the added or updated ends up absent and fails validation.
        instanceValidatorImpl.removeNames(diff.removedInstanceNames);

        names = Lists.newLinkedList();
        CollectionUtils.addAll((List<String>) CollectionUtils.addAll(names, diff.addedComponentNames), diff.updatedComponentNames);
        componentValidatorImpl.recordSequences(names, sequence);
        componentValidatorImpl.removeNames(diff.removedComponentNames);
    }

    public SequenceValidator instanceValidator() {
        return instanceValidatorImpl;
    }

    public SequenceValidator componentValidator() {
        return componentValidatorImpl;
    }


    private static class SequenceValidatorImpl implements SequenceValidator {
        private ConcurrentMap<String, Sequence> sequences = Maps.newConcurrentMap();


        @Override
        public boolean validate(String name, Sequence sequence) {
            Sequence seq = sequences.get(name);
            // An unknown name is always rejected. If S was recorded, validating with S or a later
            // sequence passes, and an earlier one fails.
            return seq != null && sequence.compareTo(seq) >= 0;
        }

        @Override
        public boolean[] validate(String[] names, Sequence sequence) {
            boolean[] result = new boolean[names.length];
            for (int i = 0; i < names.length; i++) {
                result[i] = validate(names[i], sequence);
            }
            return result;
        }

        void recordSequences(List<String> names, Sequence sequence) {
            for (String name : names) {
                sequences.put(name, sequence);
            }
        }

        void removeNames(String[] names) {
            for (String name : names) {
                sequences.remove(name);
            }
        }
    }
}
