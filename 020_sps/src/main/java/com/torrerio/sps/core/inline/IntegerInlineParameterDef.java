/*
 * Describes Integer inline parameters. Its three members are hex, octal and binary from
 * NumberInlineParameterDef, so a route like input.n#hex gives the value's hexadecimal string.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.parameters.IDataProperty;

/**
 * Integer 类型的 {@link InlineParameterDef} 实现。
 *
 */
public class IntegerInlineParameterDef extends NumberInlineParameterDef<Integer> {

    @Override
    protected void initMembers() {
        members.add(createHexMember());
        members.add(createOctalMember());
        members.add(createBinaryMember());
    }

    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public Class<? extends IDataProperty> getPropertyType() {
        return null;
    }
}
