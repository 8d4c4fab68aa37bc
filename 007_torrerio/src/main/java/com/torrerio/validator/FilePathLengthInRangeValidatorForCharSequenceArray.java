/*
 * Runs FilePathLengthInRangeValidatorForCharSequence over each element of a CharSequence array;
 * one failing element makes the whole array invalid.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathLengthInRange;

public class FilePathLengthInRangeValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<FilePathLengthInRange> {
    public FilePathLengthInRangeValidatorForCharSequenceArray() {
        super(new FilePathLengthInRangeValidatorForCharSequence());
    }
}
