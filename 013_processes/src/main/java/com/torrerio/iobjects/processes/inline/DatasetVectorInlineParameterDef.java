/*
 * Describes a DatasetVector as an inline parameter by appending field count, record count, charset
 * and spatial index type to the common dataset members, each read through its getter and titled
 * from ProcessesProperties.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Charset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.SpatialIndexType;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class DatasetVectorInlineParameterDef extends AbstractDatasetInlineParameterDef<DatasetVector>{

    /**
     * Returns DatasetVector.class, matching the type argument of the parent.
     */
    @Override
    public Class<DatasetVector> getType() {
        return DatasetVector.class;
    }

    @Override
    protected void initMembers() {
         // Calling the parent first puts the seven common members ahead of these four, eleven in
         // all; without it the common members would not be added.
         super.initMembers();
        InlineParameterMember fieldCount = new MethodInlineParameterMember(
                "fieldCount", Integer.class, "getFieldCount");
        fieldCount.setTitle(ProcessesProperties.getString("String_FieldCount"));
        this.members.add(fieldCount);
        InlineParameterMember recordCount = new MethodInlineParameterMember(
                "recordCount", Integer.class, "getRecordCount");
        recordCount.setTitle(ProcessesProperties
                .getString("String_RecordCount"));
        this.members.add(recordCount);
        InlineParameterMember charset = new MethodInlineParameterMember(
                "charset", Charset.class, "getCharset");
        charset.setTitle(ProcessesProperties.getString("String_Charset"));
        this.members.add(charset);
        InlineParameterMember spatialIndexType = new MethodInlineParameterMember(
                "spatialIndexType", SpatialIndexType.class, "getSpatialIndexType");
        spatialIndexType.setTitle(ProcessesProperties.getString("String_SpatialIndexType"));
        this.members.add(spatialIndexType);
    }
}
