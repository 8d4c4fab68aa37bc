/*
 * Describes which properties of a dataset appear as inline parameter members: each member pairs a
 * name and a value type with the getter called on the dataset, and carries a title from
 * ProcessesProperties. The grid, image and vector definitions call this initMembers first and
 * append their own, and the plain dataset definition uses it unchanged, so in every shown subclass
 * the seven common members come first in the list.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.AbstractInlineParameterDef;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;
import com.torrerio.sps.core.parameters.IDataProperty;

/**
 * Generic in the dataset type so each subclass fixes T and returns the matching class from
 * getType.
 */
public abstract class AbstractDatasetInlineParameterDef<T extends Dataset> extends AbstractInlineParameterDef<T> {

    @Override
    protected void initMembers() {
        // Each getter name must match a method on the dataset; name reads getName while tableName
        // reads getTableName, so the two members come from different getters.
        InlineParameterMember name = new MethodInlineParameterMember("name",
                String.class, "getName");
        name.setTitle(ProcessesProperties.getString("String_Name"));
        this.members.add(name);
        InlineParameterMember datasetType = new MethodInlineParameterMember(
                "datasetType", DatasetType.class, "getType");
        datasetType.setTitle(ProcessesProperties.getString("String_DatasetType"));
        this.members.add(datasetType);
        InlineParameterMember encodeType = new MethodInlineParameterMember(
                "encodeType", EncodeType.class, "getEncodeType");
        encodeType.setTitle(ProcessesProperties.getString("String_EncodeType"));
        this.members.add(encodeType);
        InlineParameterMember bounds = new MethodInlineParameterMember(
                "bounds", Rectangle2D.class, "getBounds");
        bounds.setTitle(ProcessesProperties.getString("String_Bounds"));
        this.members.add(bounds);
        InlineParameterMember datasource = new MethodInlineParameterMember(
                "datasource", Datasource.class, "getDatasource");
        datasource.setTitle(ProcessesProperties.getString("String_Datasource"));
        this.members.add(datasource);
        InlineParameterMember prjCoordSys = new MethodInlineParameterMember(
                "prjCoordSys", PrjCoordSys.class, "getPrjCoordSys");
        prjCoordSys.setTitle(ProcessesProperties.getString("String_PrjCoordSys"));
        this.members.add(prjCoordSys);
        InlineParameterMember tableName = new MethodInlineParameterMember(
                "tableName", String.class, "getTableName");
        tableName.setTitle(ProcessesProperties.getString("String_TableName"));
        this.members.add(tableName);
    }

    @Override
    public Class<? extends IDataProperty> getPropertyType() {
        return null;
    }
}
