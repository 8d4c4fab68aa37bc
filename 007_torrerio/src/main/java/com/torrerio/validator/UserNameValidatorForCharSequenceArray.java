/*
 * Applies UserName to CharSequence arrays by delegating to a UserNameValidatorForCharSequence
 * through the array base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UserName;

public class UserNameValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<UserName> {
    public UserNameValidatorForCharSequenceArray() {
        super(new UserNameValidatorForCharSequence());
    }
}
