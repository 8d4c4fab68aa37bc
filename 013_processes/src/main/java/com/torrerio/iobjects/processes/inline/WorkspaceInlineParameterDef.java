/*
 * Describes the members a Workspace exposes as an inline parameter: a String name and a
 * WorkspaceType type. Each is read through a named getter and titled from a ProcessesProperties
 * key.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class WorkspaceInlineParameterDef extends AbstractInlineParameterDef<Workspace> {

    @Override protected void initMembers() {
        // The member is exposed as name, but its value comes from getAlias, so it carries the
        // workspace alias.
        InlineParameterMember nameMember = new MethodInlineParameterMember("name", String.class,"getAlias");
        nameMember.setTitle(ProcessesProperties.getString("String_Name"));
        members.add(nameMember);
        InlineParameterMember typeMember = new MethodInlineParameterMember("type", WorkspaceType.class,"getType");
        typeMember.setTitle(ProcessesProperties.getString("String_WorkspaceType"));
        members.add(typeMember);
    }

    @Override public Class<Workspace> getType() {
        return Workspace.class;
    }

}
