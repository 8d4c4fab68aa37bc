/*
 * Describes a FieldInfo as an inline parameter with three members, its name, caption and field
 * type, each read through the getter named with it and titled from ProcessesProperties; it extends
 * the generic definition directly and getType returns FieldInfo.class.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class FieldInfoInlineParameterDef  extends AbstractInlineParameterDef<FieldInfo> {
    @Override
    protected void initMembers() {
        InlineParameterMember name = new MethodInlineParameterMember("name", String.class,
                "getName");
        name.setTitle(ProcessesProperties.getString("String_Name"));
        this.members.add(name);
        // Name and caption are read separately through getName and getCaption, so the two members
        // can hold different values.
        InlineParameterMember captionMember = new MethodInlineParameterMember(
                "caption", String.class, "getCaption");
        captionMember.setTitle(ProcessesProperties.getString("String_Caption"));
        this.members.add(captionMember);
        InlineParameterMember typeMember = new MethodInlineParameterMember("type",
                FieldType.class, "getType");
        typeMember.setTitle(ProcessesProperties.getString("String_FieldType"));
        this.members.add(typeMember);
    }

    @Override
    public Class<FieldInfo> getType() {
        return FieldInfo.class;
    }
}
