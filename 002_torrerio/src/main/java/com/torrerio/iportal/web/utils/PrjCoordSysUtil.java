/*
 * Parses a projected coordinate system sent as JSON and normalises it before use.
 * getPrjCoordSysFromJson is the entry point. It converts the text, and when the EPSG code is
 * positive it lets lookupByEpsgCode swap in the definition held by PrjCoordSysConversionTool. It
 * then adjusts units and coordSystem for the BD and GCJ02 code families. Invalid JSON and unknown
 * codes both end as HTTP 400 errors with localized messages.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TypedResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.data.Status;

public class PrjCoordSysUtil {

    private PrjCoordSysUtil() {
    }

    /**
     * Supplies the localized texts for the 400 errors thrown below.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);

    protected static final String PRJCOORDSYS_PARAM = "prjCoordSys";

    /**
     * 从json中获取地图坐标系信息
     *
     * @param prjCoordSysJson
     * @return 地图坐标系
     */
    public static PrjCoordSys getPrjCoordSysFromJson(String prjCoordSysJson) {
        // Blank or null input means no coordinate system was sent, so the caller gets null instead
        // of an error.
        if (StringUtils.isBlank(prjCoordSysJson)) {
            return null;
        }
        PrjCoordSys prjCoordSys;
        try {
            prjCoordSys = new JsonConverter().to(prjCoordSysJson, PrjCoordSys.class);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.PARAM_NOT_VALID_JSON, PRJCOORDSYS_PARAM));
        }
        prjCoordSys = lookupByEpsgCode(prjCoordSys);

        // 检查：如果是百度或谷歌坐标系，那么修改单位和类型
        if (prjCoordSys.epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value() || prjCoordSys.epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value()) {
            // The Mercator variants use meters for both coordinates and distances, while the plain
            // PCS_BD and PCS_GCJ02 codes below keep degree coordinates with meter distances; both
            // take the WGS1984 coordSystem.
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.distanceUnit = Unit.METER;
            prjCoordSys.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
        } else if (prjCoordSys.epsgCode == PrjCoordSysType.PCS_BD.value() || prjCoordSys.epsgCode == PrjCoordSysType.PCS_GCJ02.value()) {
            prjCoordSys.coordUnit = Unit.DEGREE;
            prjCoordSys.distanceUnit = Unit.METER;
            prjCoordSys.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
        }
        return prjCoordSys;
    }

    /**
     * Returns the input untouched when epsgCode is zero or negative. Otherwise the parsed object
     * is dropped in favour of the looked-up one, so any other fields sent in the JSON are ignored.
     */
    private static PrjCoordSys lookupByEpsgCode(PrjCoordSys prjCoordSys) {
        PrjCoordSys target = prjCoordSys;
        if (prjCoordSys.epsgCode > 0) {
            target = PrjCoordSysConversionTool.getPrjCoordSys(prjCoordSys.epsgCode);
            // A null result, or a definition whose code differs from the requested one, is
            // rejected as a bad request.
            if (target == null || prjCoordSys.epsgCode != target.epsgCode) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.GET_PRJCOORDSYS_BY_EPSGCODE_NOT_EXIT));
            }
        }
        return target;
    }
}
