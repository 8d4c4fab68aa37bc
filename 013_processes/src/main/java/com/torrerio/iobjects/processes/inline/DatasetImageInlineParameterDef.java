/*
 * Describes a DatasetImage as an inline parameter: the common dataset members from the parent come
 * first, then its width, height and band count, each read through the named getter as an Integer
 * and titled from ProcessesProperties; getType ties the definition to DatasetImage.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.DatasetImage;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class DatasetImageInlineParameterDef extends AbstractDatasetInlineParameterDef<DatasetImage> {
    @Override
    protected void initMembers() {
        super.initMembers();
        InlineParameterMember width = new MethodInlineParameterMember("width",
                Integer.class, "getWidth");
        width.setTitle(ProcessesProperties.getString("String_Width"));
        this.members.add(width);
        InlineParameterMember height = new MethodInlineParameterMember(
                "height", Integer.class, "getHeight");
        height.setTitle(ProcessesProperties.getString("String_Height"));
        this.members.add(height);
        // Band count is the one member here not shared with the grid definition, which adds value
        // range and resolution members instead.
        InlineParameterMember bandCount = new MethodInlineParameterMember(
                "bandCount", Integer.class, "getBandCount");
        bandCount.setTitle(ProcessesProperties.getString("String_BandCount"));
        this.members.add(bandCount);
    }

    @Override
    public Class<DatasetImage> getType() {
        return DatasetImage.class;
    }
}
