/*
 * Runs FilePathValidatorForCharSequence on every element of a CharSequence array and fails when
 * any element fails.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathNoSpecialChars;

public class FilePathValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<FilePathNoSpecialChars> {
    public FilePathValidatorForCharSequenceArray() {
        super(new FilePathValidatorForCharSequence());
    }
}
