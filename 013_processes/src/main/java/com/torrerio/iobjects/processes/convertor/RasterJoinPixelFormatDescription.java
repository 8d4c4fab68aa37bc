/*
 * Describes the RasterJoinPixelFormat enum through SmEnumDescription. getTitles maps each of the
 * fifteen formats to a caption loaded from the processes_resources resource, and getSortedItems
 * lists the same fifteen formats in a fixed order. The titles come back in a HashMap, which keeps
 * no order, so the array is the only source of ordering.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.analyst.spatialanalyst.RasterJoinPixelFormat;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

public class RasterJoinPixelFormatDescription implements SmEnumDescription<RasterJoinPixelFormat> {

    @Override
    public Class<RasterJoinPixelFormat> getEnumType() {
        return RasterJoinPixelFormat.class;
    }

    /**
     * Builds a new map and reloads every string on each call, so changes to a returned map do not
     * carry into later calls.
     */
    @Override
    public Map<RasterJoinPixelFormat, String> getTitles() {
        HashMap<RasterJoinPixelFormat, String> titles = new HashMap<>();
        titles.put(RasterJoinPixelFormat.RJPFIRST, InternalResource.loadString("String_RJP_First", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPLAST, InternalResource.loadString("String_RJP_Last", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPMAX, InternalResource.loadString("String_RJP_Max", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPMIN, InternalResource.loadString("String_RJP_Min", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPMAJORITY, InternalResource.loadString("String_RJP_Majority", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPMONO, InternalResource.loadString("String_RJP_Mono", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPFBIT, InternalResource.loadString("String_RJP_FBit", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPBYTE, InternalResource.loadString("String_RJP_Byte", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPTBYTE, InternalResource.loadString("String_RJP_TByte", "processes_resources"));
        // RJPLONGLONG takes the String_RJP_Int64 caption and RJPLONG takes String_RJP_Int32, so
        // these resource keys do not follow the enum names.
        titles.put(RasterJoinPixelFormat.RJPLONGLONG, InternalResource.loadString("String_RJP_Int64", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPLONG, InternalResource.loadString("String_RJP_Int32", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPFLOAT, InternalResource.loadString("String_RJP_Float", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPDOUBLE, InternalResource.loadString("String_RJP_Double", "processes_resources"));
        titles.put(RasterJoinPixelFormat.RJPRGB, InternalResource.loadString("String_RJP_RGB", "processes_resources"));
        // A format added to the enum needs an entry here to get a caption, and an entry in
        // getSortedItems to get a place in the order.
        titles.put(RasterJoinPixelFormat.RJPRJPRGBAFBit, InternalResource.loadString("String_RJP_RGBA", "processes_resources"));
        return titles;
    }

    @Override
    public RasterJoinPixelFormat[] getSortedItems() {
        // RJPLONG comes before RJPLONGLONG here, the reverse of their order in getTitles; this
        // array, not the map, sets the order.
        return new RasterJoinPixelFormat[]{
                RasterJoinPixelFormat.RJPFIRST,
                RasterJoinPixelFormat.RJPLAST,
                RasterJoinPixelFormat.RJPMAX,
                RasterJoinPixelFormat.RJPMIN,
                RasterJoinPixelFormat.RJPMAJORITY,
                RasterJoinPixelFormat.RJPMONO,
                RasterJoinPixelFormat.RJPFBIT,
                RasterJoinPixelFormat.RJPBYTE,
                RasterJoinPixelFormat.RJPTBYTE,
                RasterJoinPixelFormat.RJPLONG,
                RasterJoinPixelFormat.RJPLONGLONG,
                RasterJoinPixelFormat.RJPFLOAT,
                RasterJoinPixelFormat.RJPDOUBLE,
                RasterJoinPixelFormat.RJPRGB,
                RasterJoinPixelFormat.RJPRJPRGBAFBit,
        };
    }
}
