/*
 * Describes a Datasource as an inline parameter with four members, its name, engine type,
 * projection and workspace, each read through a getter and titled from ProcessesProperties. It
 * extends the generic definition directly, so none of the dataset members apply.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class DatasourceInlineParameterDef extends AbstractInlineParameterDef<Datasource> {
    @Override
    protected void initMembers() {

        // The member called name reads getAlias, so the value under the Name title is the
        // datasource's alias.
        InlineParameterMember name = new MethodInlineParameterMember("name", String.class,
                "getAlias");
        name.setTitle(ProcessesProperties.getString("String_Name"));
        this.members.add(name);
        InlineParameterMember engineType = new MethodInlineParameterMember(
                "engineType", EngineType.class, "getEngineType");

        engineType.setTitle(ProcessesProperties.getString("String_EngineType"));
        this.members.add(engineType);
        InlineParameterMember prjCoordSys = new MethodInlineParameterMember(
                "prjCoordSys", PrjCoordSys.class, "getPrjCoordSys");
        prjCoordSys.setTitle(ProcessesProperties.getString("String_PrjCoordSys"));
        this.members.add(prjCoordSys);
        InlineParameterMember workspace = new MethodInlineParameterMember("workspace",
                Workspace.class, "getWorkspace");
        workspace.setTitle(ProcessesProperties.getString("String_Workspace"));
        this.members.add(workspace);
    }

    /**
     * Returns Datasource.class, matching the type argument.
     */
    @Override
    public Class<Datasource> getType() {
        return Datasource.class;
    }
}
