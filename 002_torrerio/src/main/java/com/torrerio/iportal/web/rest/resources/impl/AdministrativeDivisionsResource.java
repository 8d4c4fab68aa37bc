/*
 * Serves the outline geometry of one administrative division, found by a three-letter country code
 * and a numeric division code. The country code picks a GeoPackage file under the application's
 * resources directory, and the same code names the dataset queried inside it. The first matching
 * feature's geometry is returned, converted from WGS 1984 when the caller passes a coordinate
 * system. The data provider is disposed on each path out of the method once it has been opened,
 * and every lookup failure ends in a not-found response.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PrjCoordSysUtil;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.providers.GeoPackageDataProvider;
import com.torrerio.services.providers.GeoPackageDataProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.apache.commons.collections4.CollectionUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@JaxrsResource
public class AdministrativeDivisionsResource
{

    /**
     * Message source shared by the logger and the not-found error text.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    protected final static LocLogger logger = LogUtil.getLocLogger(AdministrativeDivisionsResource.class, resourceManager);

    /**
     * Relative folder that Tool.getApplicationPath resolves; it holds one file per upper-cased
     * country code.
     */
    private static final String resourceDirectory =
            "." + File.separator + "resources" + File.separator + "AdministrativeDivisions";
    private static final String gpkgSuffix = ".gpkg";

    /**
     * The path regex admits only three ASCII letters for the country code, but any word characters
     * for the division code, so that code is checked again further down.
     */
    @GET
    @Path("/{A3Code:[a-zA-Z]{3}}/{adcode:\\w+}")
    public com.torrerio.services.components.commontypes.Geometry getAdministrativeDivisionGeometry(@PathParam("A3Code") String A3Code, @PathParam("adcode") String adcode, @QueryParam("prjCoordSys") String prjCoordSys) {

        // Upper-casing makes "chn" and "CHN" both resolve to file "CHN.gpkg" and dataset "CHN".
        A3Code = A3Code.toUpperCase();
        String dsName = A3Code;
        String fileName = A3Code + gpkgSuffix;

        String realFilePath = Tool.getApplicationPath(resourceDirectory) + File.separator + fileName;
        //校验文件是否存在
        File workSpaceFile = new File(realFilePath);
        // This check runs before the provider is built, so nothing needs disposing here.
        if(!workSpaceFile.exists()){
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));            }

        //处理坐标系参数
        PrjCoordSys prjCoord = PrjCoordSysUtil.getPrjCoordSysFromJson(prjCoordSys);

        GeoPackageDataProviderSetting dataProviderSetting = new GeoPackageDataProviderSetting();
        dataProviderSetting.setFilePath(realFilePath);
        GeoPackageDataProvider dataProvider = new GeoPackageDataProvider(dataProviderSetting);

        // Only all-digit codes reach the filter. For example "11ab" is a 404, while "110000"
        // becomes the filter "adcode = 110000".
        if (!adcode.matches("\\d+")) {
            dataProvider.dispose();
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        QueryParameter queryParameter = new QueryParameter();
        queryParameter.attributeFilter = "adcode = " + adcode;
        queryParameter.name = dsName;

        List<Feature> features = null;
        // A failed query is logged only at debug level and leaves features null, so it surfaces as
        // the same 404 as an empty result.
        try {
            features = dataProvider.getFeature(dsName, queryParameter);
        } catch (Exception exception) {
            logger.debug(exception.getMessage());
        }

        if (CollectionUtils.isEmpty(features)) {
            dataProvider.dispose();
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }

        //读取geometry
        Geometry queryGeometry = features.get(0).geometry;
        // Disposal happens after the geometry is read and before conversion, which no longer needs
        // the provider.
        dataProvider.dispose();

        if (queryGeometry != null) {
            // Stored geometry is treated as WGS 1984. Without a prjCoordSys it is returned
            // unchanged, and a null geometry is returned as null.
            if (prjCoord != null) {
                queryGeometry = CoordinateConversionTool.convert(queryGeometry, PrjCoordSysConversionTool.getWGS1984(), prjCoord);
            }
        }

        return queryGeometry;
    }
}
