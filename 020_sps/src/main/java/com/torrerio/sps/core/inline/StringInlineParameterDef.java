/*
 * Describes String inline parameters with three members: length, lowerCase and upperCase. Each
 * calls the same-named instance method on the string through MethodInlineParameterMember and takes
 * its title from CoreProperties. A route like input.s#upperCase therefore resolves to a changed
 * copy of the value.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.parameters.IDataProperty;

/**
 * String 类型的 {@link InlineParameterDef} 实现。
 *
 */
public class StringInlineParameterDef extends AbstractInlineParameterDef<String> {

    @Override
    protected void initMembers() {

        // The members are added in this order: length, lower case, upper case.
        members.add(ensureMembers());
        members.add(createLowerCaseMember());
        members.add(createUpperCaseMember());
    }

    private InlineParameterMember<Integer> ensureMembers() {
        // Builds the length member. String.length() returns int, which reflection boxes to
        // Integer, so "abc" gives 3 with no conversion.
        MethodInlineParameterMember<Integer> lengthMember = new MethodInlineParameterMember<>(
                "length", Integer.class, "length");
        lengthMember.setTitle(CoreProperties.getString("String_Length"));
        return lengthMember;
    }

    private InlineParameterMember<String> createUpperCaseMember() {
        MethodInlineParameterMember<String> upperCaseMember = new MethodInlineParameterMember<>(
                "upperCase", String.class, "toUpperCase");
        upperCaseMember.setTitle(CoreProperties.getString("String_UpperCase"));
        return upperCaseMember;
    }

    private InlineParameterMember<String> createLowerCaseMember() {
        MethodInlineParameterMember<String> lowerCaseMember = new MethodInlineParameterMember<>(
                "lowerCase", String.class, "toLowerCase");
        lowerCaseMember.setTitle(CoreProperties.getString("String_LowerCase"));
        return lowerCaseMember;
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }

    @Override
    public Class<? extends IDataProperty> getPropertyType() {
        return null;
    }
}
