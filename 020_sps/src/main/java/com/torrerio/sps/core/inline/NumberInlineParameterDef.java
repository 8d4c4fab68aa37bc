/*
 * Base for numeric inline parameter definitions. It supplies factory methods for the hex, octal
 * and binary members, and subclasses choose which to add in initMembers. Each member calls a
 * static method that takes the value itself, looked up on the value's own runtime class, and takes
 * its title from CoreProperties.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.CoreProperties;

/**
 * 针对 {@link Number} 的通用 {@link InlineParameterDef} 实现。
 *
 */
public abstract class NumberInlineParameterDef<T extends Number> extends AbstractInlineParameterDef<T> {

    protected InlineParameterMember<String> createHexMember() {
        // For example, an Integer value of 255 reaches Integer.toHexString(int) and gives "ff".
        InlineParameterMember<String> hexMember = new StaticMethodInlineParameterMember<>("hex", String.class, "toHexString");
        hexMember.setTitle(CoreProperties.getString("String_Hex"));
        return hexMember;
    }

    protected InlineParameterMember<String> createOctalMember() {
        InlineParameterMember<String> octalMember = new StaticMethodInlineParameterMember<>("octal", String.class, "toOctalString");
        octalMember.setTitle(CoreProperties.getString("String_Octal"));
        return octalMember;
    }

    protected InlineParameterMember<String> createBinaryMember() {
        InlineParameterMember<String> binaryMember = new StaticMethodInlineParameterMember<>("binary", String.class, "toBinaryString");
        binaryMember.setTitle(CoreProperties.getString("String_Binary"));
        return binaryMember;
    }
}
