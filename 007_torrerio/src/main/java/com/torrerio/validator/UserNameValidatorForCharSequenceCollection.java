/*
 * Applies UserName to CharSequence collections, with a UserNameValidatorForCharSequence passed to
 * the collection base class as its delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UserName;

public class UserNameValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<UserName> {
    public UserNameValidatorForCharSequenceCollection() {
        super(new UserNameValidatorForCharSequence());
    }
}
