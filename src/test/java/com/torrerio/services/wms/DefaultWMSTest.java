/*
 * Checks that GetFeatureInfo on a DefaultWMS backed only by an image source returns an empty
 * array. A proxy Image exposes one collection, "img", with default parameters: bounds from 0 to
 * 10, a 256 by 256 viewer and EPSG:4326. The query asks about the centre pixel of a request that
 * matches those bounds. Every other Image method returns null.
 */
package com.torrerio.services.wms;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

public class DefaultWMSTest {

    @Test
    public void featureInfoOnImageOnlyServiceFindsNothing() throws Exception {
        Image image = (Image) Proxy.newProxyInstance(Image.class.getClassLoader(), new Class<?>[]{Image.class}, (proxy, method, args) -> {
            if ("getCollectionNames".equals(method.getName())) {
                return Collections.singletonList("img");
            }
            if ("getDefaultImageServiceParameter".equals(method.getName())) {
                ImageServiceParameter parameter = new ImageServiceParameter();
                parameter.name = "img";
                parameter.bounds = new Rectangle2D(0, 0, 10, 10);
                parameter.viewBounds = parameter.bounds;
                parameter.viewer = new Rectangle(0, 0, 256, 256);
                parameter.scale = 1e-5;
                parameter.prjCoordSys = PrjCoordSysConversionTool.decode("EPSG:4326");
                return parameter;
            }
            return null;
        });
        WMSConfig config = new WMSConfig();
        config.serviceDescription = new ServiceDescription();
        // Null is passed as the first constructor argument, and the test expects GetFeatureInfo to
        // work with only the Image.
        DefaultWMS wms = new DefaultWMS(null, image, config);
        WMSQueryParameter query = new WMSQueryParameter();
        query.mapName = "img";
        query.queryLayers = new String[]{"img"};
        query.srs = "EPSG:4326";
        query.bounds = new Rectangle2D(0, 0, 10, 10);
        query.width = 256;
        query.height = 256;
        // Pixel 128,128 is the centre of the 256 by 256 image, which is map point 5,5 inside the 0
        // to 10 bounds.
        query.x = 128;
        query.y = 128;

        // The version string "1.1.1" is passed separately from the query.
        assertEquals(0, wms.getFeatureInfo("1.1.1", query).length);
    }
}
