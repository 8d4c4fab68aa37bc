/*
 * Runs FilePathLengthInRangeValidatorForCharSequence over each element of a CharSequence
 * collection and rejects the collection at the first failing element.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathLengthInRange;

public class FilePathLengthInRangeValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<FilePathLengthInRange> {
    public FilePathLengthInRangeValidatorForCharSequenceCollection() {
        super(new FilePathLengthInRangeValidatorForCharSequence());
    }
}
