/*
 * Builds on-disk cache paths and cache keys for rendered map images. getTempImageFileName joins
 * two parts. The directory comes from getTempDirectory: output folder, map name, viewer size in
 * hex, zoom level and a tile-grid cell from getTileGridName. The file name is the view center's
 * pixel offset plus a hash from getTempKey, or a random number when caching is off. All pixel
 * offsets derive from the same map-units-per-pixel scales, computed from viewBounds and the viewer
 * size. getTempKey hashes many rendering parameters together with the class-load time, so keys
 * built in one JVM run are tied to that run.
 */
package com.torrerio.imageservice.util;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ImageServiceCacheHelperImpl implements ImageServiceCacheHelper {
    private final static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

    /**
     * Root folder under which temp/ is created; set once by the constructor.
     */
    private String outputDir;

    // 切片参数
    /**缓存图片支持最大的像素*/
    private final static int MAX_CACHE_PIXELS = 400 * 400;
    /**单张切片生成最大像素*/
    private final static int TILE_SIZE = 20000;
    /**启动服务的时间，作为key的一部分*/
    private final static long START_TIME = System.currentTimeMillis();
    /**缓存文件夹名称*/
    private final static String TEMP_DIR_NAME = "temp";
    /**最初始的缩放比例*/
    private final static int INITIAL_LEVEL = 1;

    public ImageServiceCacheHelperImpl(String outputDir) {
        this.outputDir = outputDir;
    }


    @Override
    public String getTempImageFileName(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) {
        StringBuilder sb = new StringBuilder();

        // With caching off, the name is just the absolute value of a random number and no key is
        // computed.
        if (!imageServiceParameter.cacheEnabled) {
            sb.append(Math.abs(Tool.getRandom()));
        } else {
            sb.append(getCenterCoordKey(imageServiceParameter));
            sb.append("_");
            // The key is a hash string and its first character is dropped, so -12345 becomes
            // 12345. The key is built before the format below is changed.
            sb.append(getTempKey(imageServiceParameter, outputOption).substring(1));
        }
        sb.append(".");

        // DEFAULT and BINARY are rewritten to PNG on the caller's own outputOption, so the caller
        // sees PNG afterwards. The extension is the lower-case format name.
        if ((outputOption.format.equals(OutputFormat.DEFAULT) ||
                outputOption.format.equals(OutputFormat.BINARY))) {
            outputOption.format = OutputFormat.PNG;
        }
        sb.append(outputOption.format.name().toLowerCase(Locale.ROOT));

        // Example: outputDir /data, map world, viewer 256 by 256, scale 0.0001 and a center offset
        // of 300 by 100 give /data/temp/world_100x100/10000/0x0/300x100_ followed by the key and
        // .png, with File.separator wherever the code uses it.
        return getTempDirectory(imageServiceParameter) + sb;
    }

    /**
     * Map units per pixel horizontally: viewBounds width divided by viewer pixel width. For
     * example, 1000 units over 500 pixels gives 2.
     */
    private static double getHorizontalScale(ImageServiceParameter imageServiceParameter) {
        return imageServiceParameter.viewBounds.width() / imageServiceParameter.viewer.getWidth() * 1.;
    }

    private static double getVerticalScale(ImageServiceParameter imageServiceParameter) {
        return imageServiceParameter.viewBounds.height() / imageServiceParameter.viewer.getHeight() * 1.;
    }

    /**
     * Horizontal pixel distance of the view center from the left-bottom corner of bounds,
     * truncated toward zero. Center x 500, left x 0 and scale 2 give 250; the result is negative
     * when the center lies left of bounds.
     */
    private static long getCenterOffsetX(ImageServiceParameter imageServiceParameter) {
        double horizontalScale = getHorizontalScale(imageServiceParameter);
        return (long) ((imageServiceParameter.center.x - imageServiceParameter.bounds.leftBottom.x) / horizontalScale);
    }

    private static long getCenterOffsetY(ImageServiceParameter imageServiceParameter) {
        double verticalScale = getVerticalScale(imageServiceParameter);
        return (long) ((imageServiceParameter.center.y - imageServiceParameter.bounds.leftBottom.y) / verticalScale);
    }


    private String getTempDirectory(ImageServiceParameter imageServiceParameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(outputDir);
        // Adds a slash only when outputDir does not already end in a separator, so none is
        // doubled.
        if (!outputDir.endsWith(File.separator) && !outputDir.endsWith("/")) {
            sb.append("/");
        }
        sb.append(TEMP_DIR_NAME);
        sb.append("/");
        sb.append(imageServiceParameter.name);
        sb.append("_");
        // Viewer width and height are written in hex, so 256 by 256 gives 100x100.
        sb.append(Integer.toHexString(imageServiceParameter.viewer.getWidth()));
        sb.append("x");
        sb.append(Integer.toHexString(imageServiceParameter.viewer.getHeight()));
        sb.append(File.separator);
        String Zoom;
        // Scales above 1 give N plus the truncated scale, so 2.5 gives N2. Otherwise the rounded
        // inverse is used: 0.0001 gives 10000 and 0.3 gives 3.
        if (imageServiceParameter.scale > 1) {
            Zoom = "N" + (long) imageServiceParameter.scale;
        } else {
            Zoom = String.valueOf(Math.round(1 / imageServiceParameter.scale));
        }
        sb.append(Zoom);
        sb.append(File.separator);
        sb.append(getTileGridName(imageServiceParameter));
        sb.append(File.separator);

        return sb.toString();
    }

    /**
     * 获取当前切片的 行列号 对应的矩阵名
     */
    private static String getTileGridName(ImageServiceParameter imageServiceParameter) {
        StringBuilder sb = new StringBuilder();
        //获取切片大小
        double horizontalScale = getHorizontalScale(imageServiceParameter);
        // Dividing the viewBounds width by width-per-pixel brings the total back to the viewer's
        // pixel width, truncated; the height works the same way.
        long sliceWidthTotal = (long) (imageServiceParameter.viewBounds.width() / horizontalScale);
        double verticalScale = getVerticalScale(imageServiceParameter);
        long distanceHeightTotal = (long) (imageServiceParameter.viewBounds.height() / verticalScale);
        // INITIAL_LEVEL times 400 gives the starting cell size of 400 pixels.
        int widthRatio = INITIAL_LEVEL * 400;
        int heightRatio = INITIAL_LEVEL * 400;
        // When the counts of 20000-pixel blocks stay within both limits, the cell size starts at
        // 400. If either side exceeds 20000 pixels, it doubles at least once until the cell count
        // is at most 2500. For a 100000 by 100000 viewer this goes 800 (15625 cells), then 1600
        // (3844), then stops at 3200 (961). Views of 20000 pixels or less on each side keep 400,
        // and the else branch uses 20000-pixel cells.
        if (sliceWidthTotal / TILE_SIZE * (distanceHeightTotal / TILE_SIZE) <= MAX_CACHE_PIXELS &&
                (sliceWidthTotal / TILE_SIZE) * (distanceHeightTotal / TILE_SIZE) <= 10000) {
            //如果总的切片数量不超过10000，则从400开始按倍数放大切片大小
            //计算绘制区域路径
            if (sliceWidthTotal > TILE_SIZE || distanceHeightTotal > TILE_SIZE) {
                do {
                    widthRatio *= 2;
                    heightRatio *= 2;
                } while ((sliceWidthTotal / widthRatio) * (distanceHeightTotal / heightRatio) > 2500);
            }
        } else {
            //其他情况下，则自动按照一个尽可能大的切片计算
            widthRatio = TILE_SIZE;
            heightRatio = TILE_SIZE;
        }

        long centerOffsetX = getCenterOffsetX(imageServiceParameter);
        long centerOffsetY = getCenterOffsetY(imageServiceParameter);
        // The cell column and row are the center offsets divided by the cell size with integer
        // division. Offsets 7000 and 300 at size 3200 give 2x0.
        long j = centerOffsetX / widthRatio;
        long i = centerOffsetY / heightRatio;
        sb.append(j);
        sb.append("x");
        sb.append(i);

        return sb.toString();
    }

    /**
     * 获取当前中心点的偏移量，作为缓存图片的key
     */
    private static String getCenterCoordKey(ImageServiceParameter imageServiceParameter) {
        StringBuilder sb = new StringBuilder();
        // The key part is the undivided center pixel offset written as XxY, for example 250x40.
        long x = getCenterOffsetX(imageServiceParameter);
        long y = getCenterOffsetY(imageServiceParameter);
        sb.append(x);
        sb.append("x");
        sb.append(y);
        return sb.toString();
    }

    @Override
    public String getTempKey(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) {
        // Both arguments are required; a null raises IllegalArgumentException with a localized
        // message.
        if (imageServiceParameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "imageServiceParameter"));
        }
        if (outputOption == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "outputOption"));
        }

        StringBuilder sb = new StringBuilder();
        // Fields are joined with commas. Optional ones are added, together with their comma, only
        // when present, and object fields contribute their hashCode rather than their text.
        sb.append(imageServiceParameter.name);
        sb.append(",");
        sb.append(imageServiceParameter.angle);
        sb.append(",");
        sb.append(imageServiceParameter.antialias);
        sb.append(",");
        sb.append(imageServiceParameter.customEntireBoundsEnabled);
        sb.append(",");
        if (imageServiceParameter.customEntireBoundsEnabled && imageServiceParameter.customEntireBounds != null) {
            sb.append(imageServiceParameter.customEntireBounds.hashCode());
            sb.append(",");
        }
        if (imageServiceParameter.customParams != null) {
            sb.append(imageServiceParameter.customParams);
            sb.append(",");
        }
        if (imageServiceParameter.description != null) {
            sb.append(imageServiceParameter.description);
            sb.append(",");
        }
        sb.append(imageServiceParameter.dynamicProjection);
        sb.append(",");
        sb.append(imageServiceParameter.markerAngleFixed);
        sb.append(",");
        sb.append(imageServiceParameter.maxVisibleTextSize);
        sb.append(",");
        sb.append(imageServiceParameter.maxVisibleVertex);
        sb.append(",");
        sb.append(imageServiceParameter.maxScale);
        sb.append(",");
        sb.append(imageServiceParameter.minScale);
        sb.append(",");
        sb.append(imageServiceParameter.minVisibleTextSize);
        sb.append(",");
        sb.append(imageServiceParameter.overlapDisplayed);
        sb.append(",");
        if (imageServiceParameter.overlapDisplayedOptions != null) {
            sb.append(imageServiceParameter.overlapDisplayedOptions.hashCode());
            sb.append(",");
        }
        sb.append(imageServiceParameter.paintBackground);
        sb.append(",");
        sb.append(imageServiceParameter.textAngleFixed);
        sb.append(",");
        sb.append(imageServiceParameter.textOrientationFixed);
        sb.append(",");
        if (imageServiceParameter.backgroundStyle != null) {
            sb.append(imageServiceParameter.backgroundStyle.hashCode());
            sb.append(",");
        }
        if (imageServiceParameter.clipRegionEnabled && imageServiceParameter.clipRegion != null) {
            sb.append(imageServiceParameter.clipRegion.hashCode());
            sb.append(",");
        }
        if (imageServiceParameter.colorMode != null) {
            sb.append(imageServiceParameter.colorMode.name());
            sb.append(",");
        }
        if (imageServiceParameter.coordUnit != null) {
            sb.append(imageServiceParameter.coordUnit);
            sb.append(",");
        }
        if (imageServiceParameter.customEntireBounds != null) {
            sb.append(imageServiceParameter.customEntireBounds.hashCode());
            sb.append(",");
        }
        if (imageServiceParameter.distanceUnit != null) {
            sb.append(imageServiceParameter.distanceUnit);
            sb.append(",");
        }
        if (imageServiceParameter.prjCoordSys != null) {
            sb.append(imageServiceParameter.prjCoordSys.hashCode());
            sb.append(",");
        }
        if (imageServiceParameter.userToken != null) {
            sb.append(imageServiceParameter.userToken.hashCode());
            sb.append(",");
        }

        if (imageServiceParameter.rasterfunction != null) {
            sb.append(imageServiceParameter.rasterfunction.hashCode());
            sb.append(",");
        }

        // Each layer adds its hashCode in list order, so reordering the layers changes the key.
        List<? extends Layer> layers = imageServiceParameter.layers;
        if (layers != null) {
            for (Layer layer : layers) {
                sb.append(layer.hashCode());
                sb.append(",");
            }
        }
        if (imageServiceParameter.trackingLayer != null) {
            sb.append(imageServiceParameter.trackingLayer.hashCode());
            sb.append(",");
        }

        if (imageServiceParameter.imageRenderingRule != null) {
            sb.append(imageServiceParameter.imageRenderingRule.hashCode());
            sb.append(",");
        }

        if (imageServiceParameter.displayFilter != null) {
            sb.append(imageServiceParameter.displayFilter.hashCode());
            sb.append(",");
        }

        // The output option hash is followed directly by START_TIME with no comma between, tying
        // every key to the moment this class was loaded.
        sb.append(outputOption.hashCode());
        sb.append(START_TIME);
        sb.append(",");

        // The dpi is included only when it differs from 96.0, so the default dpi adds nothing to
        // the key.
        if (imageServiceParameter.dpi != 96.0) {
            sb.append(String.valueOf(imageServiceParameter.dpi).hashCode());
        }
        // The whole string is reduced to its 32-bit String hashCode, which can be negative;
        // getTempImageFileName strips its first character.
        return String.valueOf(sb.toString().hashCode());
    }
}
