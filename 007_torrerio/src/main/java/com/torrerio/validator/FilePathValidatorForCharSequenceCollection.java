/*
 * Runs FilePathValidatorForCharSequence on each element of a CharSequence collection and fails at
 * the first rejected element.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathNoSpecialChars;

public class FilePathValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<FilePathNoSpecialChars> {
    public FilePathValidatorForCharSequenceCollection() {
        super(new FilePathValidatorForCharSequence());
    }
}
