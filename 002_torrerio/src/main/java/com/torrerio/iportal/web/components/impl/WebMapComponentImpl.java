/*
 * Loads and stores web map JSON documents. load adds a root-URL placeholder and, for a base layer
 * whose layerType starts with "TIANDITU_", a key from the key supplier. It also turns EPSG
 * projections other than 3857, 4326 and codes at or below 0 into WKT through GeoTools. save
 * validates the content and reads title, center and level from either the v2 layout or the older
 * one. It then derives an EPSG code, updates the viewer map row, rewrites URL strings with the
 * caller's function and stores the result. saveUnsafe stores content as given.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONValidator;
import com.google.common.base.CharMatcher;
import com.torrerio.iportal.web.commontypes.DuplicatedMapAttributes;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.dao.WebMapDao;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("webMapComponent")
public class WebMapComponentImpl implements WebMapComponent {

    private static final String EPSG_PREFIX = "EPSG:";

    @Autowired
    private WebMapDao webMapDao;
    @Autowired
    private ViewerMapDao viewerMapDao;
    @Autowired
    private TiandituKeySupplier tiandituKey;
    /**
     * The package-private setValidator can replace this instance.
     */
    private WebMapValidator validator = new WebMapValidator();

    @Override
    public String load(Integer id) {
        String wcString = webMapDao.load(id);
        // Null or blank content is returned as is, without parsing.
        if (StringUtils.isBlank(wcString)) {
            return wcString;
        }
        JSONObject webMap = JSONObject.parseObject(wcString);
        // Set on every load and overwrites any stored rootUrl.
        webMap.put("rootUrl", "${iportalDirectoryServicesRootUrl}/../");
        Optional.ofNullable(webMap.getJSONObject("baseLayer")).ifPresent(baseLayer -> {
            if (!StringUtils.startsWith(baseLayer.getString("layerType"), "TIANDITU_")) {
                return;
            }
            // The key is fetched on each load, not stored with the map.
            baseLayer.put("tk", tiandituKey.get());
        });
        String projection = webMap.getString("projection");
        if (isEpsgProjection(projection)) {
            // Built-in codes and codes at or below 0 keep their "EPSG:n" string.
            if (isBuiltInProjection(projection)) {
                return webMap.toJSONString();
            }
            try {
                CoordinateReferenceSystem coordinateReferenceSystem = CRS.decode(projection);
                // Shortens the WKT axis names, so "Geodetic latitude" becomes "lat" and "Geodetic
                // longitude" becomes "lon".
                webMap.put("projection", coordinateReferenceSystem.toWKT()
                        .replaceAll("Geodetic latitude","lat")
                        .replaceAll("Geodetic longitude","lon"));
                return webMap.toJSONString();
            } catch (UnsupportedOperationException | FactoryException e) {
                // Decode failures surface as an unchecked IllegalStateException that names the
                // projection.
                throw new IllegalStateException("decode " + projection + " failed", e);
            }
        }
        return webMap.toJSONString();
    }

    private boolean isEpsgProjection(String projection) {
        return StringUtils.startsWith(projection, EPSG_PREFIX);
    }

    private boolean isBuiltInProjection(String projection) {
        // For example, "EPSG:0" parses to 0 and is treated as built-in. Because isEpsgProjection
        // matches "EPSG:" case-sensitively, the case-insensitive checks here only ever see
        // upper-case input.
        return "EPSG:3857".equalsIgnoreCase(projection)
                || "EPSG:4326".equalsIgnoreCase(projection)
                || Integer.parseInt(StringUtils.substring(projection, EPSG_PREFIX.length())) <= 0;
    }

    @Override
    public void save(Integer id, String content, Function<String, String> replaceUrlWithPlaceholder) {
        // Runs before parsing, so invalid content stops the save before any DAO write.
        validator.validate(content);
        JSONObject webMap = JSON.parseObject(content);
        String projection;
        DuplicatedMapAttributes duplicatedAttributes;
        if (ViewerMapAdapter.isWebMapV2(content)) {
            duplicatedAttributes = webMap.toJavaObject(DuplicatedMapAttributes.class);
            projection = webMap.getString("projection");
        } else {
            // The older layout is mapped onto v2 names: name becomes title, zoom becomes level,
            // and a center array [x, y] becomes an {x, y} object only when it has exactly two
            // elements.
            JSONObject wcV2Object = new JSONObject();
            wcV2Object.put("title", webMap.get("name"));
            JSONArray center = webMap.getJSONArray("center");
            if (!center.isEmpty() && center.size() == 2) {
                JSONObject centerObject = new JSONObject();
                centerObject.put("x", center.getDoubleValue(0));
                centerObject.put("y", center.getDoubleValue(1));
                wcV2Object.put("center", centerObject);
            }
            wcV2Object.put("level", webMap.get("zoom"));
            duplicatedAttributes = wcV2Object.toJavaObject(DuplicatedMapAttributes.class);
            // The older layout keeps its projection under "crs".
            projection = webMap.getString("crs");
        }

        duplicatedAttributes.id = id;
        Integer epsgCode = getEpsgCode(projection);
        duplicatedAttributes.epsgCode = epsgCode;
        // The attribute row is updated before the map body is stored.
        viewerMapDao.updateAttributesToSyncWithWebMap(duplicatedAttributes);
        // 保存地图数据
        JsonUtil.updateStringValuesInJsonStrAsNeeded(webMap, UrlTool::isUrl, replaceUrlWithPlaceholder);
        webMapDao.save(id, webMap.toJSONString());
    }

    /**
     * A JSON projection object supplies its "name" and "wkt" fields, and each falls back to the
     * whole string when blank. EPSG names are parsed directly; anything else is looked up through
     * ViewerMapAdapter.lookupEpsgCode.
     */
    protected Integer getEpsgCode(String projection) {
        String projectionName = projection;
        String proj4 = projection;
        if (JSONValidator.from(projection).validate()) {
            projectionName = StringUtils.firstNonBlank(JSONPath.read(projection, "name", String.class), projection);
            proj4 = StringUtils.firstNonBlank(JSONPath.read(projection, "wkt", String.class), projection);
        }
        if (isEpsgProjection(projectionName)) {
            // Keeps only digits and '-'. For example, "EPSG:4326" gives 4326 and "EPSG:-1000"
            // gives -1000.
            return Integer.parseInt(CharMatcher.inRange('0', '9').or(CharMatcher.is('-')).retainFrom(projectionName));
        } else {
            return ViewerMapAdapter.lookupEpsgCode(proj4);
        }
    }

    @Override
    public void saveUnsafe(Integer id, String content) {
        // Skips validation, attribute sync and URL replacement.
        webMapDao.save(id, content);
    }

    void setValidator(WebMapValidator validator) {
        this.validator = validator;
    }
}
