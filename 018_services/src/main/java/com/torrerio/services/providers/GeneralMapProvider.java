/*
 * Renders one PNG of a whole datasource. outputImage loads every dataset of the named datasource
 * into a temporary Map, zooms to its full extent and encodes the bitmap. outputURL saves those
 * bytes under a random file name and returns an address for them. setInfo must be called first;
 * until then workspace is null and both methods give an empty result.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 用数据源的全部数据集出一幅全幅地图图片，供只有数据组件的服务（如 WMS 的 GeneralData）出图。
 */
public class GeneralMapProvider implements GeneralMap {

    private static final ResourceManager resource = new ResourceManager("com.torrerio.services.providers.GeneralMapProvider");

    private static final LocLogger logger = LogUtil.getLocLogger(GeneralMapProvider.class, resource);

    private static final String IMAGE_FORMAT = "png";

    private Workspace workspace;

    private String outputFolder;

    private String outputSite;

    /**
     * Supplies the state both output methods read; a null outputFolder makes outputURL return
     * null, and a null outputSite makes it return the bare file name.
     */
    public void setInfo(Workspace workspace, String outputFolder, String outputSite) {
        this.workspace = workspace;
        this.outputFolder = outputFolder;
        this.outputSite = outputSite;
    }

    @Override
    public void setComponentContext(ComponentContext componentContext) {
    }

    /**
     * 图片写到出图目录，返回出图站点下的地址。
     */
    @Override
    public String outputURL(SimpleMapParameter simpleMapParameter) {
        byte[] image = outputImage(simpleMapParameter);
        // An empty image (outputImage returns one for each failure it handles) or a missing output
        // folder gives null.
        if (image == null || image.length == 0 || outputFolder == null) {
            return null;
        }
        // A random UUID keeps calls writing into the same folder from overwriting each other's
        // files.
        String fileName = UUID.randomUUID().toString() + '.' + IMAGE_FORMAT;
        try {
            FileUtils.writeByteArrayToFile(new File(outputFolder, fileName), image);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        // Adds exactly one slash between site and name when the site lacks a trailing one: site
        // "images" and name "x.png" give "images/x.png".
        return outputSite == null ? fileName : (outputSite.endsWith("/") ? outputSite : outputSite + '/') + fileName;
    }

    /**
     * 地图依次加入数据源中的各数据集，全幅显示后输出为 PNG。
     */
    @Override
    public byte[] outputImage(SimpleMapParameter simpleMapParameter) {
        if (workspace == null || simpleMapParameter == null) {
            return new byte[0];
        }
        // An unknown datasource name gives an empty array rather than an exception.
        Datasource datasource = workspace.getDatasources().get(simpleMapParameter.datasourceName);
        if (datasource == null) {
            return new byte[0];
        }
        // The Map is created per call and disposed in the finally block whether rendering succeeds
        // or fails.
        Map map = new Map(workspace);
        try {
            Datasets datasets = datasource.getDatasets();
            for (int i = 0; i < datasets.getCount(); i++) {
                map.getLayers().add(datasets.get(i), true);
            }
            map.viewEntire();
            BufferedImage image = map.outputMapToBitmap();
            if (image == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, IMAGE_FORMAT, out);
            return out.toByteArray();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return new byte[0];
        } finally {
            map.dispose();
        }
    }
}
