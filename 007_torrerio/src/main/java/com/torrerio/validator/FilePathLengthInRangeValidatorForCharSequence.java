/*
 * Single-value validator for FilePathLengthInRange that hands 256 to the
 * AbstractLengthValidatorForCharSequence constructor.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathLengthInRange;

public class FilePathLengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<FilePathLengthInRange> {
    public FilePathLengthInRangeValidatorForCharSequence() {
        super(256);
    }
}
