/*
 * Adds raster properties to the common dataset members for a DatasetGrid: size in cells, value
 * range, the no-value marker and pixel format, all read through getters, plus two resolutions that
 * have no getter and are computed. The computed members use InlineParameterMemberImpl with a
 * Double definition from createDef and a value-support function, and super.initMembers runs first
 * so the common members precede these.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.DatasetGrid;
import com.torrerio.data.PixelFormat;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.inline.InlineParameterMember;
import com.torrerio.sps.core.inline.InlineParameterMemberImpl;
import com.torrerio.sps.core.inline.MethodInlineParameterMember;

public class DatasetGridInlineParameterDef extends AbstractDatasetInlineParameterDef<DatasetGrid> {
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
        InlineParameterMember maxValue = new MethodInlineParameterMember(
                "maxValue", Double.class, "getMaxValue");
        maxValue.setTitle(ProcessesProperties.getString("String_MaxValue"));
        this.members.add(maxValue);
        InlineParameterMember minValue = new MethodInlineParameterMember(
                "minValue", Double.class, "getMinValue");
        minValue.setTitle(ProcessesProperties.getString("String_MinValue"));
        this.members.add(minValue);
        InlineParameterMember noValue = new MethodInlineParameterMember(
                "noValue", Double.class, "getNoValue");
        noValue.setTitle(ProcessesProperties.getString("String_NoValue"));
        this.members.add(noValue);
        InlineParameterMember pixelFormat = new MethodInlineParameterMember(
                "pixelFormat", PixelFormat.class, "getPixelFormat");
        pixelFormat.setTitle(ProcessesProperties.getString("String_PixelFormat"));
        this.members.add(pixelFormat);
        // X resolution is the bounds width divided by the column count, e.g. bounds 1000 units
        // wide over 500 columns gives 2.0. The division is in double, so a zero column count
        // yields Infinity, or NaN if the bounds width is also zero, rather than an exception.
        InlineParameterMemberImpl xResolution = new InlineParameterMemberImpl("xResolution");
        xResolution.setInlineParameterDef(createDef(Double.class));
        xResolution.setTitle("X"+ProcessesProperties.getString("String_resolution"));
        // Any value that isn't a DatasetGrid, including null, gives a null resolution instead of a
        // cast error.
        xResolution.setValueSupport((datasetGrid)->{if(datasetGrid instanceof DatasetGrid){
            DatasetGrid grid = (DatasetGrid) datasetGrid;
            return  grid.getBounds().getWidth()/grid.getWidth();
        }
        return null;   });
        this.members.add(xResolution);
        // Same as X but with bounds height over row count, e.g. 300 units over 100 rows gives 3.0.
        InlineParameterMemberImpl yResolution = new InlineParameterMemberImpl("yResolution");
        yResolution.setInlineParameterDef(createDef(Double.class));
        yResolution.setTitle("Y"+ProcessesProperties.getString("String_resolution"));
        yResolution.setValueSupport((datasetGrid)->{if(datasetGrid instanceof DatasetGrid){
            DatasetGrid grid = (DatasetGrid) datasetGrid;
            return  grid.getBounds().getHeight()/grid.getHeight();
        }
            return null;   });
        this.members.add(yResolution);
    }

    @Override
    public Class<DatasetGrid> getType() {
        return DatasetGrid.class;
    }
}
