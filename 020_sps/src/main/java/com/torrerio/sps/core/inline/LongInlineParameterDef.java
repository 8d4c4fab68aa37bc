/*
 * Describes Long inline parameters with hex, octal and binary members, each calling Long's static
 * string formatting methods on the value.
 */
package com.torrerio.sps.core.inline;

/**
 * Long 类型的 {@link InlineParameterDef} 实现。
 *
 */
public class LongInlineParameterDef extends NumberInlineParameterDef<Long> {

    @Override
    protected void initMembers() {
        members.add(createHexMember());
        members.add(createOctalMember());
        members.add(createBinaryMember());
    }

    @Override
    public Class<Long> getType() {
        return Long.class;
    }
}
