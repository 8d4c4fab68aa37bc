/*
 * Describes the members a projected coordinate system exposes as an inline parameter: its name as
 * a String from getName and its EPSG code as an Integer from getEPSGCode.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

/**
 * 坐标系的定义
 */
public class PrjCoordSysInlineParameterDef extends AbstractInlineParameterDef<PrjCoordSys> {
	

     @Override protected void initMembers() {
        InlineParameterMember nameMember = new MethodInlineParameterMember("name", String.class, "getName");
        // The name title is looked up through ProcessesProperties, while the EPSG title is a fixed
        // literal.
        nameMember.setTitle(ProcessesProperties.getString("String_Name"));
        members.add(nameMember);
        InlineParameterMember epsgMember = new MethodInlineParameterMember("epsg", Integer.class, "getEPSGCode");
        epsgMember.setTitle("EPSG");
        members.add(epsgMember);
    }

    @Override 
	public Class<PrjCoordSys> getType() {
        return PrjCoordSys.class;
    }
}
