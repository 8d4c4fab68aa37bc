/*
 * Applies FilePathNo2PointValidatorForCharSequence to each element of a CharSequence collection;
 * the first element containing ".." fails the collection.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathNo2Point;

public class FilePathNo2PointValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<FilePathNo2Point> {
    public FilePathNo2PointValidatorForCharSequenceCollection() {
        super(new FilePathNo2PointValidatorForCharSequence());
    }
}
