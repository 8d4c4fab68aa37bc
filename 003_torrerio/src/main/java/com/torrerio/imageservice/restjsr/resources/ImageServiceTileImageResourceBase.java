/*
 * Converts tile and map requests into ImageServiceParameter objects for the image resources.
 * getImageServiceParameter starts from the collection's current map status and chooses the
 * full-extent tile when no row or column is given. It computes the tile's bounds and center on a
 * grid whose cell at level L spans the global width divided by 2^L, anchored at the top-left of
 * the global bounds. The output parameter passes through handlePrjCoordSysParam, which checks
 * projection compatibility and builds a dynamic-projection copy, or simply copies the status when
 * no coordinate system is given. Further helpers build the SQL display filter, pick the output
 * format from Accept and rebuild the request URL; globalBound is instance state rewritten by each
 * tile computation.
 */
package com.torrerio.imageservice.restjsr.resources;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.util.ImageServiceRestUtil;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LargeDouble;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class ImageServiceTileImageResourceBase extends ImageServiceResourceBase {
    /**
     * 0 到 23 级的 Web 墨卡托瓦片层级
     */
    protected static final List<LODInfo> LOD_INFOS = LODUtils.getWebMercatorLODs(0, 23);
    /**
     * 当前坐标系的全球范围。
     */
    protected Rectangle2D globalBound = null;

    /**
     * Package-private, so only classes in this package can construct it directly.
     */
    ImageServiceTileImageResourceBase(ServletConfig servletConfig) {
        super(servletConfig);
    }

    protected ImageServiceParameter getImageServiceParameter(String mapName, int level, int x, int y, int width,
            int height, double escale) {
        // viewEntireParams and customParams are written onto the object that getCurrentMapStatus
        // returns.
        ImageServiceParameter parameter = getCurrentMapStatus(mapName);
        int epsgCode = parameter.prjCoordSys.epsgCode;
        // Recomputed on every call from the map's EPSG code, so it always matches the latest tile
        // computation.
        globalBound = ImageServiceRestUtil.getGlobalBounds(epsgCode);
        // 未指定行列号时，使用全幅显示的层级与行列号
        if (x == -1 && y == -1) {
            // Cached full-extent parameters are reused; otherwise they are computed from the map
            // bounds and stored back, and only a three-element result is read as level, row and
            // column, with the scale re-read for the new level.
            int[] params = ((parameter.viewEntireParams == null || parameter.viewEntireParams.length == 0)) ? ImageServiceRestUtil
                    .getViewEntireParams(parameter.bounds, globalBound, epsgCode) : parameter.viewEntireParams;
            parameter.viewEntireParams = params;
            parameter.customParams = params;
            if (parameter.customParams.length == 3) {
                level = params[0];
                y = params[1];
                x = params[2];
                escale = LOD_INFOS.get(level).scale;
            }
        }
        // Row comes before column; the resource reads x from index 2 and y from index 1.
        parameter.customParams = new int[] { level, y, x };
        // The map's own non-null coordinate system is passed, so the copy goes through the
        // dynamic-projection path with an identical source and target system.
        ImageServiceParameter param = getOutputParamFormRequest(parameter, escale, parameter.prjCoordSys);

        Point2D origin = new Point2D(globalBound.getLeft(), globalBound.getTop());

        double globalRange = ImageServiceRestUtil.getGlobalWidth(epsgCode);
        // For example, at level 2 with global width W, unit is W/4; for x=1, y=2, left = originX +
        // W/4 and top = originY - W/2, and the center (2*left+unit)/2, (2*top-unit)/2 is the
        // middle of that cell.
        double unit = globalRange / Math.pow(2, level);
        double left = LargeDouble.add(origin.x, LargeDouble.multi(x, unit));
        double top = LargeDouble.sub(origin.y, LargeDouble.multi(y, unit));
        double cenX = LargeDouble.divide(LargeDouble.add(LargeDouble.multi(2, left), unit), 2);
        double cenY = LargeDouble.divide(LargeDouble.sub(LargeDouble.multi(2, top), unit), 2);
        param.center = new Point2D(cenX, cenY);
        param.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        param.bounds = globalBound;
        // Arguments are left, bottom, right, top, so the view covers exactly one tile cell.
        param.viewBounds = new Rectangle2D(left, top - unit, left + unit, top);
        param.returnImage = true;
        // The viewer is the output size in pixels, 256x256 by default from the resource.
        param.viewer = new Rectangle(0, 0, width, height);
        return param;
    }

    /**
     * 单纯的处理prjCoordSys参数， 其他的属性复制自currentMapStatus，<br>
     * 如果是坐标系转换，设置dynamicProjection<br>
     * 
     * @param currentMapStatus
     * @param prjCoordSys
     */
    protected ImageServiceParameter handlePrjCoordSysParam(ImageServiceParameter currentMapStatus,
            PrjCoordSys prjCoordSys) {
        ImageServiceParameter dynamicParam = null;
        // A null prjCoordSys skips the checks and yields a plain copy of the status; otherwise the
        // dynamic copy has returnImage restored, because toDynamicProjectionParameter forces it to
        // false.
        if (prjCoordSys != null) {
            ensureProjectionCompatible(currentMapStatus.prjCoordSys, prjCoordSys);
            dynamicParam = toDynamicProjectionParameter(currentMapStatus, prjCoordSys);
            dynamicParam.returnImage = currentMapStatus.returnImage;
            // 使用输出坐标系的单位
            dynamicParam.coordUnit = dynamicParam.prjCoordSys.coordUnit;
        }
        // 如果请求参数没有坐标系转换，则不设置动态投影
        if (dynamicParam == null) {
            dynamicParam = new ImageServiceParameter(currentMapStatus);
        }
        return dynamicParam;
    }

    /**
     * Constructs a dynamic projection parameter from a copy of the given one.<br>
     * {@link ImageServiceParameter#customEntireBoundsEnabled} will be false; a valid
     * {@link ImageServiceParameter#viewBounds} is converted to the target coordinate system and
     * {@link RectifyType#BYVIEWBOUNDS} is used.<br>
     * 
     * @param dynamicParam
     * @param targetPrjCoordSys
     * @return
     */
    private static ImageServiceParameter toDynamicProjectionParameter(ImageServiceParameter dynamicParam,
            PrjCoordSys targetPrjCoordSys) {
        // Works on a copy, so the caller's parameter is not changed.
        ImageServiceParameter tmpParam = new ImageServiceParameter(dynamicParam);
        tmpParam.dynamicProjection = true;
        tmpParam.prjCoordSys = targetPrjCoordSys;
        tmpParam.returnImage = false;
        tmpParam.customEntireBoundsEnabled = false;
        // Only a non-null, valid viewBounds is converted and switches rectification to view
        // bounds; otherwise rectifyType is kept from the copy.
        if (tmpParam.viewBounds != null && tmpParam.viewBounds.isValid()) {
            Rectangle2D bounds;
            // 自定义投影转自定义投影时需转换 bounds，其他情况走通用逻辑
            if (CloudTransformationUtil.isCustomDataPrjCoordSysType(dynamicParam.customPrjCoordSysType)
                    && CloudTransformationUtil.isCustomEpsgCode(targetPrjCoordSys.epsgCode)) {
                // The source code is the untouched input's EPSG code, read before prjCoordSys on
                // the copy was replaced.
                bounds = convertBounds(tmpParam.viewBounds, dynamicParam.prjCoordSys.epsgCode,
                        targetPrjCoordSys.epsgCode);
            } else {
                bounds = CoordinateConversionTool.convert(tmpParam.viewBounds, dynamicParam.prjCoordSys,
                        targetPrjCoordSys);
            }

            tmpParam.viewBounds = bounds;
            tmpParam.rectifyType = RectifyType.BYVIEWBOUNDS;
        }
        return tmpParam;
    }

    private static Rectangle2D convertBounds(Rectangle2D bounds, int sourceEpsgCode, int targetEpsgCode) {
        if (bounds == null) {
            throw new IllegalArgumentException("bounds null");
        }
        // An identical code returns the same rectangle instance; otherwise only the two corners
        // are transformed and a new rectangle is built from them.
        if (sourceEpsgCode == targetEpsgCode) {
            return bounds;
        }
        CloudTransformationUtil.ConvertType type = CloudTransformationUtil.parseConvertTypeFromCode(sourceEpsgCode,
                targetEpsgCode);
        Point2D leftBottom = CloudTransformationUtil.convert(bounds.leftBottom, type);
        Point2D rightTop = CloudTransformationUtil.convert(bounds.rightTop, type);
        return new Rectangle2D(leftBottom, rightTop);
    }

    /**
     * 得到请求的地图的URL地址的字符串形式。
     */
    protected String getRequestImageURLString(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // The ".jpg" suffix is appended to the path, and the whole query string is
        // percent-encoded, so "a=1&b=2 c" becomes "a%3D1%26b%3D2%20c", with %20 replacing the "+"
        // URLEncoder uses for spaces.
        uri = uri + ".jpg";
        String queryString = request.getQueryString();
        String result = uri;
        if (StringUtils.isNotEmpty(queryString)) {
            result += "?" + encodeQueryString(queryString);
        }
        return result;
    }

    private static String encodeQueryString(String qString) {
        try {
            return URLEncoder.encode(qString, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            LOGGER.debug(e.getMessage(), e); // utf-8 是 JVM 标准编码，这里实际不会抛出该异常，仅因受检异常必须捕获。
            return qString;
        }
    }

    /**
     * 检查地图要求的投影和目标投影是否兼容，如果不兼容，抛HTTP异常。<br>
     * 平面（非地球）坐标系不支持投影转换，要求地图的当前坐标系和目标坐标系一致。
     * 
     * @param mapPrjCoordSys
     * @param prjCoordSys
     */
    private static void ensureProjectionCompatible(PrjCoordSys mapPrjCoordSys, PrjCoordSys prjCoordSys) {
        // 如果其中一个为平面（非地球）坐标系，只允许坐标系相同
        if (PrjCoordSysType.PCS_NON_EARTH.equals(mapPrjCoordSys.type)
                || PrjCoordSysType.PCS_NON_EARTH.equals(prjCoordSys.type)) {
            // Comparison uses PrjCoordSys.equals, so two non-earth systems must be equal in every
            // compared field, not only in EPSG code.
            if (!mapPrjCoordSys.equals(prjCoordSys)) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        RESOURCE_MANAGER.getMessage(
                                ImageServiceResource.MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_UNSUPPORTED,
                                new Object[] { String.valueOf(prjCoordSys.epsgCode) }));
            } else {
                // 坐标系相同，不进行动态投影。
                LOGGER.debug(RESOURCE_MANAGER
                        .getMessage(ImageServiceResource.MAPPING_UTIL_GEODETIC, new Object[0]));
            }
        }
        // 如果目标坐标系为用户自定义投影，要求目标坐标系必须包含地理坐标系
        if (PrjCoordSysType.PCS_USER_DEFINED.equals(prjCoordSys.type) && prjCoordSys.coordSystem == null) {
            // This check runs even after the non-earth check passes.
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    RESOURCE_MANAGER
                            .getMessage(ImageServiceResource.MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_NO_GEO_COORD_SYS,
                                    new Object[0]));
        }
    }

    /**
     * 根据当前地图参数、比例尺和坐标系获取地图输出参数。
     * 
     * @param currentParam
     *            当前的地图参数。
     * @param escale
     *            请求参数中特别提出的比例尺参数。
     * @param prjCoordSys
     *            输出坐标系。
     * @return 地图输出参数。
     */
    public ImageServiceParameter getOutputParamFormRequest(ImageServiceParameter currentParam, double escale,
            PrjCoordSys prjCoordSys) {
        // A null currentParam is rejected with IllegalArgumentException rather than an HTTP error.
        if (null == currentParam) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    ImageServiceResource.PARAM_NULL, new Object[] { "currentParam" }));
        }
        ImageServiceParameter param = handlePrjCoordSysParam(currentParam, prjCoordSys);
        ImageServiceParameter imageServiceParameter = new ImageServiceParameter(param);
        // A zero or negative escale keeps the scale from the status; rectifyType is then always
        // set to center-and-scale, replacing a BYVIEWBOUNDS set during dynamic projection.
        if (escale > 0) {
            imageServiceParameter.scale = escale;
        }
        imageServiceParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        return imageServiceParameter;
    }

    /**
     * 从客户端传来的参数拼接成 sql filter
     * 
     * @param sqlFilter
     * @param ids
     * @param names
     * @return
     */
    protected String getDisplayFilter(String sqlFilter, String ids, String names) {
        // Example: sqlFilter "A>1", ids "1,2", names "a,b" give "A>1 AND  SmID IN (1,2) AND
        // SmFileName IN ('a','b')"; all three blank give "".
        String displayFilter = "";
        if (StringUtils.isNotBlank(sqlFilter)) {
            displayFilter = sqlFilter;
        }

        if (StringUtils.isNotBlank(displayFilter)) {
            displayFilter += " AND ";
        }

        if (StringUtils.isNotBlank(ids)) {
            // Only digits, commas and whitespace are accepted, for example " 1, 2 ,3"; anything
            // else is answered with 400.
            if (!ids.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ids must be a comma separated list of numbers");
            }
            displayFilter = String.format("%s SmID IN (%s)", displayFilter, ids);
            if (StringUtils.isNotBlank(names)) {
                displayFilter += " AND ";
            }
        }

        if (StringUtils.isNotBlank(names)) {
            // 转义单引号，避免文件名破坏 SQL 字符串字面量
            names = names.replace("'", "''");
            // Each comma-separated name is wrapped in its own quotes, and spaces around commas
            // remain inside the quotes.
            if (names.contains(",")) {
                names = String.format("'%s'", names.replace(",", "','"));
            } else {
                names = String.format("'%s'", names);
            }
            displayFilter = String.format("%s SmFileName IN (%s)", displayFilter, names);
        }

        // A trailing AND is left only when sqlFilter is the sole clause, so it is stripped here.
        if (displayFilter.endsWith(" AND ")) {
            displayFilter = displayFilter.substring(0, displayFilter.length() - " AND ".length());
        }
        return displayFilter;
    }

    protected OutputFormat getOutputFormat(String accept) {
        OutputFormat outputFormat = OutputFormat.JPG;
        if (!StringUtils.isEmpty(accept)) {
            if (accept.equalsIgnoreCase("image/png")) {
                outputFormat = OutputFormat.PNG;
            } else if (accept.equalsIgnoreCase("image/webp")) {
                outputFormat = OutputFormat.WEBP;
            }
        }
        return outputFormat;
    }
}
