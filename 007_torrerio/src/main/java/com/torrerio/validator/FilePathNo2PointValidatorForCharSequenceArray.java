/*
 * Applies FilePathNo2PointValidatorForCharSequence to every element of a CharSequence array, so
 * one element containing ".." fails the array.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathNo2Point;

public class FilePathNo2PointValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<FilePathNo2Point> {
    public FilePathNo2PointValidatorForCharSequenceArray() {
        super(new FilePathNo2PointValidatorForCharSequence());
    }
}
