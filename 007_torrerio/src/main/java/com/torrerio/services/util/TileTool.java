/*
 * Crops, pads and rescales rendered map images into fixed-size tiles, converts between scale,
 * resolution and dpi, maps coordinates to tile rows and columns, and encodes or parses the compact
 * text form of single-colour tiles. A typical tile request goes through spiltImage(MapParameter,
 * ...), which calls cutTile, then getCuttingParameter or getFinalCuttingParameter to find the
 * crop, and then spiltImage/fillImage to bring the crop to the viewer size. The only shared state
 * is the static blank-image cache read and replaced by getBlankImage; every other method is a
 * static function of its arguments. isDefaultMapStatus and getLevel do write to the MapParameter
 * passed in, as do rectifyMapParameter and tileParamToMapParam.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ResolutionSelector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 瓦片工具类。
 */
public final class TileTool {
    /**
     * Prefix of the message of the IllegalStateException thrown by getMapImageData when reading or
     * re-encoding a file fails; the file path follows it.
     */
    private static final String IO_EXCEPTION_PREFIX = "IO_EXCEPTION ";
    /**
     * Cached white opaque blank image, owned by getBlankImage and replaced whenever a different
     * size is asked for.
     */
    private static BufferedImage opaqueBlankImage = null;
    /**
     * Cached fully transparent blank image, replaced by getBlankImage like the opaque one.
     */
    private static BufferedImage transparentBlankImage = null;

    /**
     * Upper bound of the tolerance isResolutionEqual uses; smaller resolutions get a tighter
     * tolerance there.
     */
    public static final double RESOLUTION_PRECESION = 1E-5;

    /**
     * Byte count above which isDistributedSolidImage rejects data at once, so ordinary encoded
     * tile images are never run through the regex.
     */
    private static final int MAX_SOLID_IMAGE_LENGTH = 500;

    /**
     * Groups are the signed decimal colour, the width, the height, and everything after
     * "FORMATNAME," up to the final ";". Because that last group is greedy, the encoded
     * "HASALPHA,...;" section ends up inside it, which is why getPureColorInfo splits it on ";".
     */
    private static final Pattern SOLID_IMAGE_PATTERN = Pattern
            .compile("PUREIMAGEINFO:RGB,([-0-9]*);WIDTH,([0-9]*);HEIGHT,([0-9]*);FORMATNAME,(.*);");

    /**
     * Group 2 holds the text between the last ";HASALPHA," and the closing ";", for example
     * "true".
     */
    private static final Pattern ALPHA_INFO_PATTERN = Pattern
            .compile("(.*);HASALPHA,(.*);");

    /**
     * isPurePic compares the first binary digit of a byte against this string.
     */
    private static final String ONE_STRING = "1";

    /**
     * getPureImageFileName adds this before a single-digit hex byte so each byte gives two
     * characters.
     */
    private static final String ZERO_STRING = "0";

    private static final String DOT_STRING = ".";

    /**
     * Default ratio limit for getAccurateResolution and getProximalResolution: a preset that
     * differs from the request by more than a factor of 5 is rejected.
     */
    private static final int DEFAULT_TOLERANCE = 5;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private TileTool() {

    }

    /**
     * 计算出切割初始点
     *
     * @param viewBounds     地图参数的viewBounds
     * @param tileResolution 瓦片分辨率
     * @param imageWidth     大图宽
     * @param imageHeight    大图高
     * @param imageAll       大图对象
     * @param tileOrigin     瓦片原点
     * @param tilePixWidth   切图宽
     * @param tilePixHeight  切图高
     */
    public static CuttingParameter getCuttingParameter(Rectangle2D viewBounds,
                                                       double tileResolution, int imageWidth, int imageHeight,
                                                       BufferedImage imageAll, Point2D tileOrigin, int tilePixWidth, int tilePixHeight) {

        // Each start is the pixel offset of the viewBounds edge inside the tile that contains it.
        // Example with resolution 1, 256-pixel tiles and origin x 0: left 300 gives dx 300, temp
        // 44, startX 44; left -300 gives temp 44, which is flipped to 256-44=212, the offset
        // inside the tile spanning -512..-256.
        int startX = 0;
        int startY = 0;
        int subImageWidth = imageWidth;
        int subImageHeight = imageHeight;

        double tileWidth = tileResolution * tilePixWidth;
        double tileHeight = tileResolution * tilePixHeight;

        // Distances are taken as absolute values, so the side of the origin the edge lies on is
        // handled afterwards by the flips inside the else branches.
        double dx = Math.abs(viewBounds.getLeft() - tileOrigin.x);
        double dy = Math.abs(tileOrigin.y - viewBounds.getTop());
        double temp = dx % tileWidth;
        double pixelResolution = tileWidth / tilePixWidth;

        // An edge within one pixel of a tile boundary counts as lying on it, so the crop starts at
        // pixel 0 rather than at 255 because of floating-point drift.
        if (temp < pixelResolution || (tileWidth - temp) < pixelResolution) {
            startX = 0;
        } else {
            if (viewBounds.getLeft() < tileOrigin.x) {
                temp = tileWidth - temp;
            }
            startX = (int) (temp / tileResolution);
        }

        temp = dy % tileHeight;
        pixelResolution = tileHeight / tilePixHeight;

        if (temp < pixelResolution || (tileHeight - temp) < pixelResolution) {
            startY = 0;
        } else {
            // Y grows upward while image rows grow downward, so the offset is flipped only when
            // the top lies above the origin, the opposite of the x case.
            if (viewBounds.getTop() > tileOrigin.y) {
                temp = tileHeight - temp;
            }
            startY = (int) (temp / tileResolution);
        }

        // The requested size is first capped to the big image, and then the start is pulled back
        // so the crop rectangle stays inside it; otherwise getSubimage in spiltImage would throw.
        if (subImageWidth > imageAll.getWidth()) {
            subImageWidth = imageAll.getWidth();
        }
        if (subImageHeight > imageAll.getHeight()) {
            subImageHeight = imageAll.getHeight();
        }
        if (startX + subImageWidth > imageAll.getWidth()) {
            startX = imageAll.getWidth() - subImageWidth;
        }
        if (startY + subImageHeight > imageAll.getHeight()) {
            startY = imageAll.getHeight() - subImageHeight;
        }

        return new CuttingParameter(startX, startY, subImageWidth,
                subImageHeight);
    }

    /**
     * 根据所请求的viewBounds获得切图参数
     *
     * @param viewBounds
     * @param bounds
     * @param tileResolution
     * @param imageWidth
     * @param imageHeight
     * @param imageAll
     * @param tileOrigin
     * @param tilePixWidth
     * @param tilePixHeight
     * @return
     */
    protected static CuttingParameter getFinalCuttingParameter(
            Rectangle2D viewBounds, Rectangle2D bounds, double tileResolution,
            int imageWidth, int imageHeight, BufferedImage imageAll, Point2D tileOrigin,
            int tilePixWidth, int tilePixHeight, boolean isResolutonSupported) {

        // Starts from the plain crop, then trims it where the requested view runs past the map
        // bounds, so no area beyond the data edge is cut out.
        CuttingParameter spiltImageParam = TileTool.getCuttingParameter(
                viewBounds, tileResolution, imageWidth, imageHeight, imageAll,
                tileOrigin, tilePixWidth, tilePixHeight);

        // When the view reaches below the bounds, the height becomes the ground distance from view
        // top to bounds bottom in pixels, at least 1. For example, top 100, bottom bound -156 and
        // resolution 1 give 256 rows. Both trims apply only when the resolution is supported.
        if (viewBounds.getBottom() < bounds.getBottom() && isResolutonSupported) {
            spiltImageParam.subImageHeight = Math.max((int) (Math.abs(viewBounds
                    .getTop() - bounds.getBottom()) / tileResolution), 1);
        }

        if (viewBounds.getRight() > bounds.getRight() && isResolutonSupported) {
            spiltImageParam.subImageWidth = Math.max((int) (Math.abs(bounds
                    .getRight() - viewBounds.getLeft()) / tileResolution), 1);
        }

        return spiltImageParam;
    }

    /**
     * 切图函数
     *
     * @param viewBounds
     * @param bounds
     * @param width
     * @param height
     * @param tileResolution
     * @param imageWidth
     * @param imageHeight
     * @param image
     * @param isResolutonSupported
     * @return
     */
    private static BufferedImage cutTile(Rectangle2D viewBounds,
                                         Rectangle2D bounds, int width, int height, double tileResolution,
                                         int imageWidth, int imageHeight, BufferedImage image,
                                         boolean isResolutonSupported, boolean isTransparent,
                                         Point2D tileOrigin, int tilePixWidth, int tilePixHeight, boolean ignoreBoundsToCut) {
        // bPutTy is set when the nominal image size exceeds the pixels actually present; it forces
        // spiltImage to stretch the crop to the output size instead of padding it.
        boolean bPutTy = false;
        if (imageWidth > image.getWidth()) {
            bPutTy = true;
        }
        if (imageHeight > image.getHeight()) {
            bPutTy = true;
        }

        CuttingParameter myParam = null;

        // ignoreBoundsToCut skips the trimming against map bounds and uses the raw tile-aligned
        // crop.
        if (ignoreBoundsToCut) {// 这种情况下，就是通过viewBounds选择瓦片时，不考虑分辨率是否支持了
            myParam = TileTool.getCuttingParameter(viewBounds, tileResolution,
                    imageWidth, imageHeight, image, tileOrigin, tilePixWidth, tilePixHeight);
        } else {
            myParam = TileTool.getFinalCuttingParameter(viewBounds, bounds,
                    tileResolution, imageWidth, imageHeight, image, tileOrigin, tilePixWidth, tilePixHeight, isResolutonSupported);
        }

        return spiltImage(image, width, height, myParam,
                isResolutonSupported, isTransparent, bPutTy);
    }

    /**
     * 根据切割参数切图
     *
     * @param imageAll
     * @param width
     * @param height
     * @param spiltImageParam
     * @return
     */
    public static BufferedImage spiltImage(BufferedImage imageAll, int width,
                                           int height, CuttingParameter spiltImageParam,
                                           boolean isResolutionSupported, boolean isTransparent, boolean bPutTy) {
        // getSubimage returns a view sharing pixels with imageAll, so drawing on the result before
        // it is copied below would change the big image.
        BufferedImage subImage = imageAll.getSubimage(spiltImageParam.startX,
                spiltImageParam.startY, spiltImageParam.subImageWidth,
                spiltImageParam.subImageHeight);
        BufferedImage image = null;
        // An unsupported resolution or a short source means the crop does not match the output at
        // 1:1, so it is scaled onto a new width by height canvas. The canvas is white RGB when
        // opaque and transparent ARGB otherwise.
        if (!isResolutionSupported || bPutTy) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            if (!isTransparent) {
                image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, width, height);
                g.dispose();
            }
            image.getGraphics().drawImage(subImage, 0, 0, width, height, null);
            subImage = image;
        }
        // Reached with a size mismatch only when no scaling happened, for example a crop trimmed
        // at the map edge. The crop is then placed at the top-left and the rest is filled by
        // fillImage.
        if (subImage.getHeight() != height || subImage.getWidth() != width) {
            subImage = fillImage(width, height, 0, 0, subImage, isTransparent);
        }
        return subImage;
    }

    /**
     * 在不足一幅瓦片的情况下，拼图操作
     *
     * @param width
     * @param height
     * @param startX
     * @param startY
     * @param image
     * @return 拼图操作
     */
    public static BufferedImage fillImage(int width, int height, int startX,
                                          int startY, BufferedImage image, boolean isTransparent) {

        // The background is transparent ABGR or white BGR, matching the background spiltImage uses
        // for the same flag.
        BufferedImage fillImage;
        if (isTransparent) { // 如果是透明背景
            fillImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_4BYTE_ABGR);
        } else {
            fillImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = fillImage.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.dispose();
        }
        Graphics gh = fillImage.getGraphics();
        // The image is drawn at its own size without scaling, so anything beyond width by height
        // is clipped and any shortfall shows the background.
        gh.drawImage(image, startX, startY, image.getWidth(),
                image.getHeight(), null);
        return fillImage;
    }

    /**
     * 空背景图片编码 "PUREIMAGEINFO:RGB,16777215(值);
     * WIDTH,256(宽);HEIGHT,256(高);FORMATNAME,png(格式);"
     *
     * @return 单色图片信息
     */
    public static byte[] encodeSolidTileInfoByte(PureColorInfo pureColorInfo) {
        // Integer.toHexString gives the unsigned hex of the ARGB int, which the other overload
        // parses back. For example, -16777216 becomes "ff000000" and then -16777216 again.
        return encodeSolidTileInfoByte(
                Integer.toHexString(pureColorInfo.rgb), pureColorInfo.width,
                pureColorInfo.height,
                OutputFormat.valueOf(pureColorInfo.format),
                pureColorInfo.hasAlpha);
    }

    /**
     * 空背景图片编码 "PUREIMAGEINFO:RGB,16777215(值);
     * WIDTH,256(宽);HEIGHT,256(高);FORMATNAME,png(格式);"
     *
     * @param TileRGB
     * @param tileWidth
     * @param tileHeight
     * @param formatName
     * @return 单色图片信息
     */
    public static byte[] encodeSolidTileInfoByte(String TileRGB,
                                                 int tileWidth, int tileHeight, OutputFormat formatName, boolean hasAlpha) {
        // Builds "PUREIMAGEINFO:RGB,<int>;WIDTH,<w>;HEIGHT,<h>;FORMATNAME,<enum
        // name>;HASALPHA,<true|false>;" and returns its bytes in the platform charset, which the
        // parsers decode with the same default charset.
        StringBuilder codingPure = new StringBuilder();
        codingPure.append("PUREIMAGEINFO:RGB,");
        // intValue keeps the low 32 bits, so an 8-digit hex with a high alpha byte turns into a
        // negative int. For example, "ffffff" gives 16777215 and "ff000000" gives -16777216;
        // SOLID_IMAGE_PATTERN accepts the minus sign.
        codingPure.append(new BigInteger(TileRGB, 16).intValue());
        codingPure.append(";");
        codingPure.append("WIDTH,");
        codingPure.append(tileWidth);
        codingPure.append(";");
        codingPure.append("HEIGHT,");
        codingPure.append(tileHeight);
        codingPure.append(";");
        codingPure.append("FORMATNAME,");
        codingPure.append(formatName.name());
        codingPure.append(";");
        codingPure.append("HASALPHA,");
        codingPure.append(String.valueOf(hasAlpha));
        codingPure.append(";");
        return codingPure.toString().getBytes();
    }

    /**
     * 根据地图参数和大图进行切图，并返回生成瓦片 首先进行缩放，再进行分割
     *
     * @param mapParam
     * @param tileResolution
     * @param imageWidth
     * @param imageHeight
     * @param image
     * @param isResolutonSupported
     * @param isTransparent
     * @return
     */
    public static BufferedImage spiltImage(MapParameter mapParam,
                                           double tileResolution, int imageWidth, int imageHeight,
                                           BufferedImage image, boolean isResolutonSupported, boolean isTransparent,
                                           Point2D tileOrigin, int tilePixWidth, int tilePixHeight, OutputFormat actualTileFormat) {
        // Same as the overload below with ignoreBoundsToCut false, so the crop is trimmed to the
        // map bounds.
        return spiltImage(mapParam, tileResolution, imageWidth, imageHeight,
                image, isResolutonSupported, isTransparent, tileOrigin, tilePixWidth, tilePixHeight, actualTileFormat, false);
    }

    /**
     * 根据地图参数和大图进行切图，并返回生成瓦片 首先进行缩放，再进行分割
     *
     * @param mapParam
     * @param tileResolution
     * @param imageWidth
     * @param imageHeight
     * @param image
     * @param isResolutonSupported
     * @param isTransparent
     * @return
     */
    public static BufferedImage spiltImage(MapParameter mapParam,
                                           double tileResolution, int imageWidth, int imageHeight,
                                           BufferedImage image, boolean isResolutonSupported, boolean isTransparent,
                                           Point2D tileOrigin, int tilePixWidth, int tilePixHeight, OutputFormat actualTileFormat,
                                           boolean ignoreBoundsToCut) {
        // The output tile size is the viewer's pixel size, while imageWidth/imageHeight describe
        // the expected size of the rendered image.
        BufferedImage tmpImage = cutTile(mapParam.viewBounds, mapParam.bounds,
                mapParam.viewer.getWidth(), mapParam.viewer.getHeight(),
                tileResolution, imageWidth, imageHeight, image,
                isResolutonSupported, isTransparent, tileOrigin, tilePixWidth, tilePixHeight, ignoreBoundsToCut);
        // For WEBP the tile is rebuilt on its own copy of the pixels before encoding; other
        // formats return the cropped image as it is.
        if (OutputFormat.WEBP.equals(actualTileFormat)) {
            return spiltImageWithWebp(tmpImage);
        }
        return tmpImage;
    }

    /**
     * 根据地图参数和大图进行切图，并返回生成瓦片 生成webp的时候，解决rgb颜色问题
     *
     * @param tmpImage
     * @return
     */
    public static BufferedImage spiltImageWithWebp(BufferedImage tmpImage) {
        // getData with a rectangle returns a copy of the pixels, so the new image no longer shares
        // the larger image's buffer or its subimage offsets, and its data starts at (0,0).
        Raster raster = tmpImage.getData(new Rectangle(0, 0, tmpImage.getWidth(), tmpImage.getHeight()));
        if (raster instanceof WritableRaster) {
            tmpImage = new BufferedImage(tmpImage.getColorModel(), (WritableRaster) raster, false, null);
        }
        return tmpImage;
    }

    /**
     * 通过地图名、当前比例尺以及格式获得该瓦片路径
     *
     * @param mapName
     * @param curTileGridX
     * @param curTileGridY
     * @param tileScale
     * @param actualTileFormat
     * @return
     */
    public static String getTilePath(String mapName, int curTileGridX,
                                     int curTileGridY, double tileScale, String actualTileFormat) {
        // Scales above 1 are written as "N" plus the truncated value, and others as the rounded
        // denominator. For example, 1/50000 gives "50000" and 2.5 gives "N2", so a path reads like
        // "name/50000/3/7.png".
        String szTileScale = "";
        if (tileScale > 1) {
            szTileScale = "N" + (long) tileScale;
        } else {
            szTileScale = String.valueOf(Math.round(1 / tileScale));
        }
        String path = encodeMapName(mapName) + "/" + szTileScale + "/"
                + curTileGridX + "/" + curTileGridY + "." + actualTileFormat;
        // Any backslash, for example from the map name, is turned into "/" so the path uses one
        // separator.
        return path.replaceAll("\\\\", "/");
    }

    /**
     * 获得hash code 瓦片路径
     *
     * @param dataset
     * @param curTileGridX
     * @param curTileGridY
     * @param tileScale
     * @param urlHashCode
     * @param actualTileFormat
     * @return
     */
    public static String getHashCodeTilePath(String dataset, int curTileGridX,
                                             int curTileGridY, double tileScale, int urlHashCode,
                                             String actualTileFormat) {
        // Same scale folder rule as getTilePath; the URL hash code adds one more directory level
        // below the row.
        String szTileScale = "";
        if (tileScale > 1) {
            szTileScale = "N" + (long) tileScale;
        } else {
            szTileScale = String.valueOf(Math.round(1 / tileScale));
        }
        String path = encodeMapName(dataset) + "/" + szTileScale + "/"
                + curTileGridX + "/" + curTileGridY + "/" + urlHashCode + "."
                + actualTileFormat;
        return path.replaceAll("\\\\", "/");
    }

    /**
     * 获得编码后的地图名称
     *
     * @param szTemp
     * @return
     */
    public static String encodeMapName(String szTemp) {
        // Encodes the name one character at a time so spaces become "%20" rather than the "+"
        // URLEncoder gives. For example, "my map/a" becomes "my%20map%2Fa".
        String mapName = null;
        try {
            // 编码结果中的加号统一替换为%20
            mapName = encodeEachChar(szTemp);
            if (mapName.contains("+")) {
                mapName = mapName.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            // 只有编码方式不支持的情况下,才会抛出异常.当前使用的编码方式为utf-8，所以出现该异常的可能性极小.
            if (szTemp.contains(" ")) {//szTemp with space;
                // Only reached if UTF-8 is unsupported. mapName is then set only when the name
                // holds a space, so any other name returns null.
                mapName = szTemp.replace(" ", "%20");
            }
        }
        return mapName;
    }

    private static String encodeEachChar(String szTemp) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < szTemp.length(); i++) {
            // Each one-char substring is encoded on its own, so every reserved or non-ASCII
            // character becomes its UTF-8 percent escapes.
            String str = szTemp.substring(i, i + 1);
            if (" ".equals(str)) {
                sb.append("%20");
            } else {
                sb.append(URLEncoder.encode(str, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * 通过地图分辨率计算地图比例尺
     *
     * @param resolution 分辨率
     * @param dpi        像素精度
     * @param mapUnit    地图单位
     * @return 比例尺
     */
    public static double resolutionToScale(double resolution, double dpi,
                                           Unit mapUnit) {
        // Uses 6378137 as the axis, which only matters for degree units in getMeterPerMapUnit.
        return resolutionToScale(resolution, dpi, mapUnit, 6378137);
    }

    /**
     * 通过地图分辨率计算地图比例尺
     *
     * @param resolution 分辨率
     * @param dpi        像素精度
     * @param mapUnit    地图单位
     * @return 比例尺
     */
    public static double resolutionToScale(double resolution, double dpi,
                                           Unit mapUnit, double axis) {
        // 39.37007874015748 equals 1/0.0254, the inch-to-metre rate used in
        // getDpiByScaleAndResolution. For example, 1 m per pixel at 96 dpi in metres gives
        // 1/(96*39.37) ≈ 1/3779.5.
        return 1 / (resolution * dpi
                * 39.37007874015748 * getMeterPerMapUnit(mapUnit, axis));
    }

    /**
     * 通过地图比例尺计算地图分辨率
     *
     * @param scale   比例尺
     * @param dpi     像素精度
     * @param mapUnit 地图单位
     * @return 分辨率
     */
    public static double[] scalesToResolutions(Double[] scale, double dpi,
                                               Unit mapUnit) {
        // The result has the same length and order as the input scales. A null entry fails when it
        // is unboxed.
        double[] resolution = new double[scale.length];
        for (int i = 0; i < scale.length; i++) {
            resolution[i] = scaleToResolution(scale[i], dpi, mapUnit);
        }
        return resolution;
    }


    /**
     * 通过比例尺计算地图分辨率
     *
     * @param scale   比例尺
     * @param dpi     像素精度
     * @param mapUnit 地图单位
     * @return 分辨率
     */
    public static double scaleToResolution(double scale, double dpi, Unit mapUnit) {
        // Same relation as resolutionToScale with scale and resolution swapped, since
        // resolution*scale*dpi*39.37*metres-per-unit equals 1. It uses the default axis.
        return 1 / (scale * dpi * 39.37007874015748 * getMeterPerMapUnit(mapUnit));
    }

    /**
     * 比例尺转换为单位为米的分辨率
     *
     * @param scale 比例尺
     * @param dpi   像素精度
     * @return 分辨率
     */
    public static double scaleToGroundResolution(double scale, double dpi) {
        return scaleToResolution(scale, dpi, Unit.METER);
    }

    /**
     * 地图的像素精度 (resolution * dpi * 39.37007874015748 * getMeterPerMapUnit(mapUnit) =
     * 1 / mapScale)
     *
     * @param scale        比例尺
     * @param groundResolution 分辨率
     * @param mapUnit      地图单位
     * @return dpi
     */
    public static double getDpi(double scale, double groundResolution, Unit mapUnit) {
        // Solves that same relation for dpi. For example, scale 1/3779.5 at 1 metre per pixel
        // gives about 96.
        return 1 / groundResolution / scale
                / 39.37007874015748 / getMeterPerMapUnit(mapUnit);
    }

    /**
     * 判断dpi是否足够接近
     *
     * @param newDpi 实时请求的dpi
     * @param dpi    地图的dpi
     * @return
     */
    public static boolean isDpiEqualsOrNot(double newDpi, double dpi) {

        // The tolerance is 10^(floor(log10(smaller dpi)) - 3), about four significant digits. For
        // 96 and 96.05 the exponents are 1 and 1, so the tolerance is 0.01 and the result is
        // false; 96.005 would pass.
        double exp1 = Math.floor(Math.log10(newDpi));
        double exp2 = Math.floor(Math.log10(dpi));
        int exp = (int) Math.min(exp1, exp2) - 3;

        // BigDecimal.valueOf subtracts the decimal string forms, which avoids binary noise such as
        // 96.1-96.
        Double dbSub = BigDecimal.valueOf(newDpi).subtract(BigDecimal.valueOf(dpi)).doubleValue();

        return Math.abs(dbSub) < Math.pow(10, exp);
    }

    /**
     * 获取地图单位转换为米的转换因子
     *
     * @param mapUnit
     * @return
     */
    public static double getMeterPerMapUnit(Unit mapUnit) {
        return getMeterPerMapUnit(mapUnit, 6378137);
    }

    /**
     * 获取地图单位转换为米的转换因子
     *
     * @param mapUnit
     * @return
     */
    public static double getMeterPerMapUnit(Unit mapUnit, double axis) {
        double mapUnitToInchUnit = 0;
        // Degrees become the arc length of one degree on a circle of radius axis, 2π·axis/360;
        // with 6378137 that is about 111319.49 m. Units not listed throw IllegalStateException
        // with a message key.
        if (mapUnit.equals(Unit.METER)) {
            mapUnitToInchUnit = 1;
        } else if (mapUnit.equals(Unit.DEGREE)) {
            mapUnitToInchUnit = 2 * Math.PI * axis / 360;
        } else if (mapUnit.equals(Unit.KILOMETER)) {
            mapUnitToInchUnit = 1000;
        } else if (mapUnit.equals(Unit.INCH)) {
            mapUnitToInchUnit = 0.025399999918;
        } else if (mapUnit.equals(Unit.FOOT)) {
            mapUnitToInchUnit = 0.3048;
        } else {
            throw new IllegalStateException(
                    "resolutionToScale.unit.notConvertToMeter");
        }
        return mapUnitToInchUnit;
    }

    /**
     * 获取地图单位转换为米的转换因子
     *
     * @param mapUnit
     * @return
     */
    public static double getMeterPerDegreeForAGS(Unit mapUnit) {
        // Same table as getMeterPerMapUnit but with a fixed radius R of 6371000, about 111194.93 m
        // per degree, and a separate inch factor.
        double mapUnitToInchUnit = 0;
        double R = 6371000;
        if (mapUnit.equals(Unit.METER)) {
            mapUnitToInchUnit = 1;
        } else if (mapUnit.equals(Unit.DEGREE)) {
            mapUnitToInchUnit = 2 * Math.PI * R / 360;
        } else if (mapUnit.equals(Unit.KILOMETER)) {
            mapUnitToInchUnit = 1000;
        } else if (mapUnit.equals(Unit.INCH)) {
            mapUnitToInchUnit = 1 / 39.37007886725774;
        } else if (mapUnit.equals(Unit.FOOT)) {
            mapUnitToInchUnit = 0.3048;
        } else {
            throw new IllegalStateException(
                    "resolutionToScale.unit.notConvertToMeter");
        }
        return mapUnitToInchUnit;
    }

    /**
     * 获得图片后缀
     *
     * @param outputFormat
     * @return
     */
    public static String getImageFilePostfix(OutputFormat outputFormat) {
        // PNG is the fallback for every other format, including null, because equals is called on
        // the constant.
        String postfix = "png";
        if (OutputFormat.JPG.equals(outputFormat)) {
            postfix = "jpg";
        } else if (OutputFormat.BMP.equals(outputFormat)) {
            postfix = "bmp";
        } else if (OutputFormat.GIF.equals(outputFormat)) {
            postfix = "gif";
        }
        return postfix;
    }

    /**
     * 获取图片数据
     *
     * @param filePath
     * @return ByteArray
     */
    public static byte[] getMapImageData(String filePath) {
        return getMapImageData(filePath, "png");
    }

    /**
     * 获取图片数据
     * @param filePath
     * @param format
     * @return
     */
    public static byte[] getMapImageData(String filePath, String format) {
        // Decodes the file and re-encodes it in the given format. An IOException is rethrown as
        // IllegalStateException with the path in the message.
        File fp = new File(filePath);
        try {
            BufferedImage image = ImageIO.read(fp);
            ByteArrayOutputStream byteArOutStream = new ByteArrayOutputStream();
            ImageIO.write(image, format, byteArOutStream);
            return byteArOutStream.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(IO_EXCEPTION_PREFIX + filePath, e);
        }
    }

    /**
     * 通过map指定路径，输出图片ByteArray，不存在时返回一张默认的图片
     *
     * @param mapPath        图片路径
     * @param width          当mapPath值不存在时,默认赋值一张height * width,
     * @param isTransparent  是否透明
     * @return
     */
    public static byte[] getMapImageData(String mapPath, int width, int height,
                                         boolean isTransparent) {
        // Returns the file's raw bytes unchanged. Any IOException, including a missing file,
        // yields a blank PNG instead, which getBlankImageByte also writes to mapPath so the next
        // call finds a file.
        byte byteMapData[] = null;
        FileInputStream isMapFile = null;
        try {
            isMapFile = new FileInputStream(mapPath);
            byteMapData = IOUtils.toByteArray(isMapFile);
        } catch (IOException e) {
            byteMapData = getBlankImageByte(mapPath, width, height, isTransparent);
        } finally {
            IOUtils.closeQuietly(isMapFile);
        }
        return byteMapData;
    }

    /**
     * @param mapPath     空白图片的缓存路径，为空时不写文件
     * @param width       空白图片宽度
     * @param height      空白图片高度
     * @param transparent 是否透明
     * @return byte[]
     * 告诉方法图片路径、高和宽去生成图片
     */
    public static byte[] getBlankImageByte(String mapPath, int width, int height, boolean transparent) {
        // The PNG bytes come from the in-memory stream; writing the cache file is a side step. An
        // IOException from either write makes the result an empty array.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            BufferedImage blankImage = TileTool.getBlankImage(width, height, transparent);
            ImageIO.write(blankImage, "png", output);
            // 缓存空白图片
            ImageOutputOption outputOptions = new ImageOutputOption();
            outputOptions.format = OutputFormat.PNG;
            // A blank or null path skips the file write and only the bytes are returned.
            if (!StringUtils.isBlank(mapPath)) {
                outputImageToFile(mapPath, blankImage, outputOptions);
            }
            return output.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * 从BufferedImage对象获取byte数组
     *
     * @param image  指定的图片BufferedImage对象
     * @param format 图片的格式
     * @return
     */
    public static byte[] getBytesFromBufferedImage(BufferedImage image,
                                                   String format) {
        // "DEFAULT" and "PNG8" map to the PNG writer and any name ending in WEBP to "webp". Any
        // other name is passed to ImageIO as it is; when no writer exists the stream stays empty
        // and an empty array results.
        if (StringUtils.endsWithIgnoreCase(format, "DEFAULT")) {
            format = "PNG";
        }
        if (StringUtils.endsWithIgnoreCase(format, "PNG8")) {
            format = "PNG";
        }
        if (StringUtils.endsWithIgnoreCase(format, "WEBP")) {
            format = "webp";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, output);
            return output.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * 从二进制数组中获取到图片缓存
     *
     * @param byteMapData
     * @return BufferedImage 图片
     */
    public static BufferedImage getBufferedImageFromBytes(
            byte[] byteMapData) {
        // Returns null for null input. When the normal decoder throws and the data starts with the
        // JPEG marker bytes FF D8, the raster-level decoder below is tried.
        if (byteMapData == null) {
            return null;
        }
        BufferedImage buffImg = null;
        ByteArrayInputStream input = null;
        try {
            input = new ByteArrayInputStream(byteMapData);
            buffImg = ImageIO.read(input);
        } catch (IOException e) {
            if (isJpegData(byteMapData)) {
                buffImg = decodeJpegFallback(byteMapData);
            }
        } finally {
            IOUtils.closeQuietly(input);
        }
        return buffImg;
    }

    private static boolean isJpegData(byte[] bytes) {
        // The array must hold at least two bytes.
        return bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    private static BufferedImage decodeJpegFallback(byte[] byteMapData) {
        BufferedImage buffImg = null;
        ByteArrayInputStream input = null;
        ImageInputStream imageInputStream = null;
        try {
            input = new ByteArrayInputStream(byteMapData);
            imageInputStream = ImageIO.createImageInputStream(input);
            // Uses the first registered JPEG reader and reads the raw raster of image 0, skipping
            // the colour conversion in ImageIO.read. The samples are copied into a new 4-byte ABGR
            // image. Returns null on IOException or when no reader exists.
            Iterator<ImageReader> iterator = ImageIO.getImageReadersByFormatName("jpg");
            if (iterator.hasNext()) {
                ImageReader imageReader = iterator.next();
                imageReader.setInput(imageInputStream);
                Raster raster = imageReader.readRaster(0, null);
                buffImg = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                buffImg.getRaster().setRect(raster);
            }
        } catch (IOException e) {
            buffImg = null;
        } finally {
            IOUtils.closeQuietly(imageInputStream);
            IOUtils.closeQuietly(input);
        }
        return buffImg;
    }

    /**
     * 获取空白图片，主要是用来填充底图
     *
     * @param width
     * @param height
     * @param isTransparent
     * @return
     */
    public static BufferedImage getBlankImage(int width, int height,
                                              boolean isTransparent) {
        // Only one blank image per transparency kind is cached, so alternating sizes rebuild it
        // each time. The returned image is the cached object itself, so drawing on it changes what
        // later calls receive.
        BufferedImage tmpImage = null;
        BufferedImage currentBlankImage = null;
        if (isTransparent) {
            currentBlankImage = transparentBlankImage;
        } else {
            currentBlankImage = opaqueBlankImage;
        }
        if (currentBlankImage != null && currentBlankImage.getWidth() == width
                && currentBlankImage.getHeight() == height) {
            tmpImage = currentBlankImage;
        } else {
            if (!isTransparent) {
                tmpImage = ImageUtil.getPureColorNoAlphaImage(width, height, Color.WHITE);
                opaqueBlankImage = tmpImage;
            } else {
                tmpImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                transparentBlankImage = tmpImage;
            }
        }
        return tmpImage;
    }

    /**
     * 把图片信息写入文件
     *
     * @param targetFileName 目标图片名
     * @param targetImage    目标图片对象
     * @param outputOption   输出参数
     * @throws IOException
     */
    public static void outputImageToFile(String targetFileName,
                                         BufferedImage targetImage, ImageOutputOption outputOption)
            throws IOException {
        FileOutputStream output = null;
        try {
            // A null image writes nothing. Failing to create parent directories, delete an old
            // file or create the new one also returns silently without throwing.
            if (targetImage == null) {
                return;
            }
            File fd = new File(targetFileName);
            File fp = fd.getParentFile();

            if (!fp.exists()) {
                if (!fp.mkdirs()) {
                    return;
                }
            }

            if (fd.exists()) {
                if (!fd.delete()) {
                    return;
                }
            }
            if (fd.createNewFile()) {
                // The encoder name comes from the option's format via getImageFilePostfix, so
                // unknown formats are written as PNG.
                String sImgType = getImageFilePostfix(outputOption.format);
                output = new FileOutputStream(targetFileName);

                ImageIO.write(targetImage, sImgType, output);
                output.flush();
            }
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * 获取比例尺对应的级数
     * 
     * @param mapParam
     * @param curScale
     * @return
     */
    public static int getLevel(MapParameter mapParam, double curScale) {
        // With visible scales on, a scale matching an entry within 1e-15 returns that entry's
        // index. For no match the flag is cleared on the caller's object and the scale-derived
        // number below is returned instead.
        int level = -1;
        if (mapParam.visibleScalesEnabled) {
            double[] visibleScales = mapParam.visibleScales;
            if (visibleScales != null && visibleScales.length > 0) {
                for (int i = 0; i < visibleScales.length; i++) {
                    if (Math.abs(visibleScales[i] - curScale) < 1e-15) {
                        return i;
                    }
                }
            }
            if (level == -1) { // 获取索引失败时，需要设置visibleScalesEnabled为false
                mapParam.visibleScalesEnabled = false;
            }
        }

        // Mirrors the folder rule in getTilePath: 1/25000 gives 25000 and 3.7 gives 3.
        if (curScale > 1) {
            level = (int) curScale;
        } else {
            level = (int) Math.round(1 / curScale);
        }

        return level;
    }

    /**
     * 按指定坐标范围及瓦片尺寸计算坐标点所在的瓦片索引
     * 
     * @param coord 坐标点的横坐标或纵坐标值
     * @param gridOrigin 瓦片块原点
     * @param tileSize 瓦片尺寸
     * @param pixelCount 瓦片块的像素尺寸
     * @param isLastLeft 该坐标是否为目标地物的最后右侧的点
     * @return 索引值
     */
    public static int getTileIndex(double coord, double gridOrigin, double tileSize,
            int pixelCount, boolean isLastLeft) {
        int tileIndex = 0;
        // The grid offset is floor((coord-origin)/tileSize), with two adjustments. With 256-unit
        // tiles at 1 per pixel: 300 gives 1, -300 gives -2, and 511.5 lies within a pixel of the
        // line and rounds to 2.
        double pixelResolution = tileSize / pixelCount;
        double dif = Math.abs((coord - gridOrigin) % tileSize);
        // Within one pixel of a grid line the index snaps to that line and isLastLeft is not
        // applied, so edges that sit exactly on tile boundaries are not counted twice.
        if (dif < pixelResolution || (tileSize - dif) < pixelResolution) {
            tileIndex = (int)Math.round((coord - gridOrigin) / tileSize);
        } else {
            tileIndex = (int)((coord - gridOrigin) / tileSize);
            if (coord < gridOrigin) {
                // Integer casts truncate toward zero, so one is subtracted for negative offsets to
                // get floor behaviour.
                tileIndex -= 1;
            }
            if (isLastLeft) {
                // With isLastLeft the result is one past the containing tile, so right and bottom
                // indexes act as exclusive ends of a range.
                tileIndex += 1;
            }
        }
        return tileIndex;
    }

    /**
     * 根据坐标点计算其所在的瓦片的左端横坐标
     * 
     * @param centerX 坐标点横坐标值
     * @param tileGridOriginX 瓦片块索引x的初始值
     * @param tileWidth 瓦片分辨率
     * @param tilePixWidth 瓦片像素宽度
     * @return 所在的瓦片的左端横坐标（瓦片索引）
     */
    public static int getLeft(final double centerX, final double tileGridOriginX,
            final double tileWidth, int tilePixWidth) {
        // tileWidth here is the resolution, so it is multiplied by the pixel width to give the
        // ground width of one tile.
        double tileActualWidth = tilePixWidth * tileWidth;
        return getLeftIndex(centerX, tileGridOriginX, tileActualWidth, tilePixWidth);
    }

    /**
     * 根据坐标点计算其所在的瓦片的左端横坐标
     * 
     * @param centerX 坐标点横坐标值
     * @param tileGridOriginX 瓦片块索引x的初始值
     * @param tileActualWidth 瓦片实际宽度
     * @param tilePixWidth 瓦片像素宽度
     * @return 所在的瓦片的左端横坐标（瓦片索引）
     */
    public static int getLeftIndex(final double centerX, final double tileGridOriginX,
            final double tileActualWidth, int tilePixWidth) {
        return getTileIndex(centerX, tileGridOriginX, tileActualWidth, tilePixWidth, false);
    }

    /**
     * 根据坐标点计算其所在的瓦片的右侧横坐标
     * 
     * @param lastCenterX 要显示目标地物的最右侧坐标点横坐标值
     * @param tileGridOriginX 瓦片块索引x的初始值
     * @param tileWidth 瓦片分辨率
     * @param tilePixWidth 瓦片像素宽度
     * @return 所在的瓦片的右端横坐标（瓦片索引）
     */
    public static int getRight(final double lastCenterX, final double tileGridOriginX,
            final double tileWidth, int tilePixWidth) {
        double tileActualWidth = tilePixWidth * tileWidth;
        // Passes isLastLeft true, giving the exclusive end column for the rightmost coordinate.
        return getTileIndex(lastCenterX, tileGridOriginX, tileActualWidth, tilePixWidth, true);
    }

    /**
     * 根据坐标点计算其所在的瓦片的顶端纵坐标
     * 
     * @param tileGridOriginY 瓦片块原点纵坐标值
     * @param centerY 坐标点纵坐标值
     * @param tileHeight 瓦片实际高度
     * @param tilePixHeight 瓦片像素高度
     * @return 所在的瓦片的顶端纵坐标（瓦片索引）
     */
    public static int getTopIndex(final double tileGridOriginY, final double centerY,
            final double tileHeight, final int tilePixHeight) {
        // The origin is passed as the coordinate and the point as the origin, so the offset is
        // origin minus y and rows count downward from the origin. For example, origin 0, y -300
        // and 256-unit tiles give row 1.
        return getTileIndex(tileGridOriginY, centerY, tileHeight, tilePixHeight, false);
    }

    /**
     * 根据高度坐标点计算其所在的瓦片的顶端纵坐标
     * 
     * @param tileGridOriginY 瓦片块原点纵坐标值
     * @param centerY 坐标点纵坐标值
     * @param tileHeight 瓦片分辨率
     * @param tilePixHeight 瓦片像素高度
     * @return 所在的瓦片的顶端纵坐标（瓦片索引）
     */
    public static int getTop(final double tileGridOriginY, final double centerY,
            final double tileHeight, final int tilePixHeight) {
        // tileHeight here is the resolution, turned into a ground height before getTopIndex.
        return getTopIndex(tileGridOriginY, centerY, tileHeight * tilePixHeight, tilePixHeight);
    }

    /**
     * 根据坐标点计算其所在的瓦片的底部纵坐标
     * 
     * @param tileGridOriginY 瓦片块原点纵坐标值
     * @param lastCenterY 要显示目标地物的最下方坐标点纵坐标值
     * @param tileHeight 瓦片分辨率
     * @param tilePixHeight 瓦片像素高度
     * @return 所在的瓦片的底部纵坐标（瓦片索引）
     */
    public static int getBottom(final double tileGridOriginY, final double lastCenterY,
            final double tileHeight, final int tilePixHeight) {
        double tileActualHeight = tilePixHeight * tileHeight;
        // Uses the same swapped order as getTopIndex with isLastLeft true, giving the exclusive
        // end row.
        return getTileIndex(tileGridOriginY, lastCenterY, tileActualHeight, tilePixHeight, true);
    }

    public static void rectifyMapParameter(MapParameter mapParameter,
                                           MapParameter sourceMapParameter) {
        // Works on a copy, so the source parameter is never changed; only mapParameter receives
        // the results.
        MapParameter subSourceMapParameter = new MapParameter(
                sourceMapParameter);
        // Reprojection is done only for dynamic projection with a different coordinate system;
        // otherwise the copy is passed to rectify unchanged.
        if (mapParameter.dynamicProjection
                && !mapParameter.prjCoordSys
                .equals(subSourceMapParameter.prjCoordSys)) {
            subSourceMapParameter.bounds = CoordinateConversionTool.convert(
                    subSourceMapParameter.bounds,
                    subSourceMapParameter.prjCoordSys, mapParameter.prjCoordSys);
            subSourceMapParameter.viewBounds = CoordinateConversionTool
                    .convert(subSourceMapParameter.viewBounds,
                            subSourceMapParameter.prjCoordSys,
                            mapParameter.prjCoordSys);
            subSourceMapParameter.prjCoordSys = new PrjCoordSys(
                    mapParameter.prjCoordSys);
            subSourceMapParameter.coordUnit = subSourceMapParameter.prjCoordSys.coordUnit;

            // dpi is derived in the source unit from the source scale and the source
            // metres-per-pixel (view width / viewer width). It is then reused to get the
            // resolution in the target unit at the same scale, so the scale stays put across the
            // unit change.
            double dpi = getDpiByScaleAndResolution(sourceMapParameter.scale,
                    sourceMapParameter.viewBounds.width()
                            / sourceMapParameter.viewer.getWidth(),
                    sourceMapParameter.coordUnit);
            double resolution = TileTool.scaleToResolution(
                    subSourceMapParameter.scale, dpi,
                    subSourceMapParameter.coordUnit);
            double viewWidth = resolution * subSourceMapParameter.viewer.getWidth();
            double viewHeight = resolution * subSourceMapParameter.viewer.getHeight();
            Point2D centerPoint = subSourceMapParameter.viewBounds.center();

            // The view is rebuilt around the centre of the converted bounds with the viewer's
            // pixel size times the new resolution, replacing the converted box, whose shape may be
            // distorted.
            subSourceMapParameter.viewBounds = new Rectangle2D(centerPoint.x
                    - viewWidth / 2, centerPoint.y - viewHeight / 2,
                    centerPoint.x + viewWidth / 2, centerPoint.y + viewHeight
                    / 2);

            // Only the bounds are copied back before rectify; the view and scale reach
            // mapParameter through rectify with its own rectifyType.
            mapParameter.bounds = subSourceMapParameter.bounds;

        }
        // 重新校正地图参数
        mapParameter.rectify(subSourceMapParameter, mapParameter.rectifyType);
    }

    /**
     * 根据比例尺和投影系统计算dpi
     * 
     * @param scale 比例尺
     * @param resolution 长度投影坐标中单个像素对应的真实的距离
     * @param mapUnit 地图（投影坐标系）单位
     * @return dpi
     */
    public static double getDpiByScaleAndResolution(double scale,
            double resolution, Unit mapUnit) {
        // dpi = 0.0254 / (metres per unit × scale × resolution). divide(divisor, 4) keeps the
        // dividend's scale, which is 4 for 0.0254, and uses rounding mode 4, HALF_UP, so the
        // result has four decimals.
        BigDecimal inchToMeterRate = BigDecimal.valueOf(0.0254);
        BigDecimal meterPerMapUnit = BigDecimal.valueOf(getMeterPerMapUnit(mapUnit));
        BigDecimal BScale = BigDecimal.valueOf(scale);
        BigDecimal resolutionRate = BigDecimal.valueOf(resolution);
        return inchToMeterRate.divide(meterPerMapUnit.multiply(BScale).multiply(resolutionRate), 4).doubleValue();
    }

    /**
     * 给数据按降序排序
     *
     * @param doubleNum 待排列数组
     */
    public static void lower(double[] doubleNum) {
        // Sorts in place, largest first, by swapping whenever a later element is larger; O(n²).
        // NaN never compares larger, so it is never moved.
        for (int i = 0; i < doubleNum.length; i++) {
            for (int j = i + 1; j < doubleNum.length; j++) {
                if (doubleNum[i] < doubleNum[j]) {
                    double temp = doubleNum[j];
                    doubleNum[j] = doubleNum[i];
                    doubleNum[i] = temp;
                }
            }
        }
    }

    /**
     * 此方法主要输入瓦片的行列数根据分辨率计算瓦片左上角Point2d对象
     *
     * @param x            显示瓦片缓存的列数
     * @param y            显示瓦片的行数
     * @param tileWidth    瓦片对应的真实世界中的宽度
     * @param tileHeight   瓦片对应的真实世界中的高度
     * @param tileGridCorner 基准点（通常为瓦片原点）
     * @return 瓦片任意坐标点
     */
    public static Point2D getPoint(long x, long y, double tileWidth, double tileHeight, Point2D tileGridCorner) {

        // x counts columns to the right and y counts rows downward from the corner, so y is
        // subtracted.
        double startX = tileGridCorner.x + tileWidth * x;
        double startY = tileGridCorner.y - tileHeight * y;
        return new Point2D(startX, startY);
    }

    /**
     * 根据栅格数据的行列计算对应的范围
     *
     * @param x            显示瓦片缓存的列数
     * @param y            显示瓦片的行数
     * @param tileResolution 瓦片分辨率
     * @param tilePixWidth   一张瓦片的宽
     * @param tilePixHeight  一张瓦片的高
     * @param tileGridCorner 瓦片原点
     * @return
     */
    public static Rectangle2D getBounds(long x, long y, double tileResolution, int tilePixWidth, int tilePixHeight, Point2D tileGridCorner) {
        // Example: resolution 2 and 256-pixel tiles give a 512-unit tile. x=1, y=2 with corner
        // (0,0) give top-left (512,-1024) and the rectangle (512,-1536)-(1024,-1024).
        double tileWidth = tileResolution * tilePixWidth;
        double tileHeight = tileResolution * tilePixHeight;
        Point2D point = getPoint(x, y, tileWidth, tileHeight, tileGridCorner);
        double left = point.x;
        double top = point.y;
        return new Rectangle2D(left, top - tileHeight, left + tileWidth, top);
    }

    /**
     * 判断地图参数在忽略视图范围、比例尺等显示相关属性后是否与默认地图状态相等
     *
     * @param tempMapParam
     * @param defaultMapStatus
     * @return
     */
    public static boolean isDefaultMapStatus(MapParameter tempMapParam, MapParameter defaultMapStatus) {
        Rectangle2D tmpViewBounds = tempMapParam.viewBounds;

        // A missing or invalid view box counts as non-default without comparing anything else.
        if (tmpViewBounds == null || !tmpViewBounds.isValid()) {
            return false;
        }
        com.torrerio.services.components.commontypes.Rectangle viewer = tempMapParam.viewer;
        double tmpScale = tempMapParam.scale;
        boolean cacheEnabled = tempMapParam.cacheEnabled;

        boolean tmpDynamicProjection = tempMapParam.dynamicProjection;
        ReturnType tmpReturnType = tempMapParam.returnType;
        Point2D tmpCenter = tempMapParam.center;
        String oldTileVersion = tempMapParam.tileversion;
        RectifyType oldRectifyType = tempMapParam.rectifyType;
        boolean oldReturnImage = tempMapParam.returnImage;
        boolean oldOverlapDisplayed = tempMapParam.overlapDisplayed;
        OverlapDisplayedOptions oldOverlapDisplayedOptions = tempMapParam.overlapDisplayedOptions;
        double oldDpi = tempMapParam.dpi;

        // Display-related fields are overwritten with the default's values on the caller's object,
        // so equals compares only the remaining fields. The finally block puts every saved value
        // back, even if equals throws.
        tempMapParam.returnType = defaultMapStatus.returnType; // 返回类型
        tempMapParam.cacheEnabled = defaultMapStatus.cacheEnabled;
        tempMapParam.viewBounds = defaultMapStatus.viewBounds;
        tempMapParam.viewer = defaultMapStatus.viewer;
        tempMapParam.scale = defaultMapStatus.scale;
        tempMapParam.center = defaultMapStatus.center;
        tempMapParam.tileversion = defaultMapStatus.tileversion;
        tempMapParam.rectifyType = defaultMapStatus.rectifyType;
        tempMapParam.returnImage = defaultMapStatus.returnImage;
        tempMapParam.overlapDisplayed = defaultMapStatus.overlapDisplayed;
        tempMapParam.overlapDisplayedOptions = defaultMapStatus.overlapDisplayedOptions;
        tempMapParam.dpi = defaultMapStatus.dpi;

        // dynamicProjection is ignored only when both coordinate systems have the same EPSG code
        // or are equal; otherwise it still takes part in the comparison.
        if (tempMapParam.prjCoordSys.epsgCode == defaultMapStatus.prjCoordSys.epsgCode
                || tempMapParam.prjCoordSys.equals(defaultMapStatus.prjCoordSys)) {
            tempMapParam.dynamicProjection = defaultMapStatus.dynamicProjection;
        }
        try {
            return defaultMapStatus.equals(tempMapParam);
        } finally {
            tempMapParam.cacheEnabled = cacheEnabled;
            tempMapParam.viewBounds = tmpViewBounds;
            tempMapParam.viewer = viewer;
            tempMapParam.scale = tmpScale;
            tempMapParam.returnType = tmpReturnType;
            tempMapParam.center = tmpCenter;
            tempMapParam.dynamicProjection = tmpDynamicProjection;
            tempMapParam.tileversion = oldTileVersion;
            tempMapParam.rectifyType = oldRectifyType;
            tempMapParam.returnImage = oldReturnImage;
            tempMapParam.overlapDisplayed = oldOverlapDisplayed;
            tempMapParam.overlapDisplayedOptions = oldOverlapDisplayedOptions;
            tempMapParam.dpi = oldDpi;
        }
    }

    /**
     * 根据比例尺和分辨率计算dpi并输出
     */
    public static void main(String[] args) {
        // Prints the dpi getDpiByScaleAndResolution computes for one fixed degree-unit input.
        System.out.println(TileTool.getDpiByScaleAndResolution(3.384122319388749E-9d, 0.7031250000029744d, Unit.DEGREE));
    }

    /**
     * 判断是否是新的可以得到单颜色图片类型的瓦片服务协议 PUREIMAGEINFO:RGB,16777215(值);WIDTH,256(宽);HEIGHT,256(高);
     * FORMATNAME,png(格式); HASALPHA,boolean(是否有透明度);";
     *
     * @param tileData 二进制数据
     * @return 是否为纯色图
     */
    public static boolean isDistributedSolidImage(byte[] tileData) {
        // The length check also runs before any charset decoding. A null array throws
        // NullPointerException.
        if (tileData.length > MAX_SOLID_IMAGE_LENGTH) {
            return false;
        }
        String str = new String(tileData);
        Matcher solidMatch = SOLID_IMAGE_PATTERN.matcher(str);
        // matches requires the whole string to fit, so trailing bytes after the last ";" reject
        // it.
        if (solidMatch.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 新的瓦片数据格式，二进制数据代表着单颜色瓦片图片信息 PUREIMAGEINFO:RGB,16777215(值); WIDTH,256(宽);HEIGHT,256(高);
     * FORMATNAME,png(格式); HASALPHA,boolean(是否有透明度);"; 根据二进制数据获得单颜色值
     *
     * @param tileData 二进制数据
     * @return RGB 值
     */
    public static int getRGBFromDistributedSolidImage(byte[] tileData) {
        String str = new String(tileData);
        Matcher solidMatch = SOLID_IMAGE_PATTERN.matcher(str);
        if (solidMatch.matches()) {
            // Returns the signed colour int as encoded; -1 is returned when the data does not
            // match.
            return Integer.parseInt(solidMatch.group(1));
        }
        return -1;
    }

    /**
     * @param tileData 瓦片数据
     * @return PureColorInfo对象
     */
    public static PureColorInfo getPureColorInfo(byte[] tileData) {
        String str = new String(tileData);
        Matcher solidMatch = SOLID_IMAGE_PATTERN.matcher(str);
        // Both patterns run over the same text. HASALPHA is read separately because older data may
        // lack it, in which case hasAlpha stays false.
        Matcher alphaInfoMatch = ALPHA_INFO_PATTERN.matcher(str);
        if (solidMatch.matches()) {
            int rgb = Integer.parseInt(solidMatch.group(1));
            int width = Integer.parseInt(solidMatch.group(2));
            int height = Integer.parseInt(solidMatch.group(3));
            // Group 4 also holds ";HASALPHA,..." when present, so only the part before the first
            // ";" is kept, for example "PNG".
            String format = solidMatch.group(4).split(";")[0];
            boolean hasAlpha = false;
            if (alphaInfoMatch.matches()) {
                hasAlpha = Boolean.valueOf(alphaInfoMatch.group(2));
            }
            return new PureColorInfo(rgb, width, height, format, hasAlpha);
        }
        return null;
    }

    /**
     * @param ARGBString 十六进制颜色字符串，长度为8时带透明度
     * @param width      宽
     * @param height     高
     * @param format     格式
     * @return PureColorInfo
     */
    public static PureColorInfo getPureColorInfo(String ARGBString, int width, int height, String format) {
        // Eight hex digits mean the top byte is alpha; shorter strings are forced opaque by Color.
        // For example, "ff0000" gives 0xFFFF0000 and "80ff0000" gives 0x80FF0000.
        boolean hasAlpha = ARGBString.length() == 8;
        int number = new BigInteger(ARGBString, 16).intValue();
        int rgb = new Color(number, hasAlpha).getRGB();
        return new PureColorInfo(rgb, width, height, format, hasAlpha);
    }

    /**
     * @param tileParameter
     * @param mapParameter
     * @return MapParameter 地图参数
     */
    public static MapParameter tileParamToMapParam(TileParameter tileParameter, MapParameter mapParameter) {
        // Writes into the given MapParameter and returns the same object, fixing binary image
        // output and view-bounds rectification.
        mapParameter.viewer = tileParameter.viewer;
        mapParameter.viewBounds = tileParameter.viewBounds;
        mapParameter.prjCoordSys = tileParameter.prjCoordSys;
        mapParameter.returnImage = true;
        mapParameter.returnType = ReturnType.BINARY;
        mapParameter.scale = tileParameter.scale;
        mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        return mapParameter;
    }

    /**
     * 毫米转化为磅值
     * 72磅 = 一英寸。
     *
     * @param nm 单位为毫米
     * @return 磅
     */
    public static double nmToPt(double nm) {
        // Multiplies by 0.28346 and rounds half-up to one decimal; for example, 10 gives 2.8.
        return new BigDecimal("0.28346").multiply(BigDecimal.valueOf(nm)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 磅转化为毫米
     * 72磅 = 一英寸。
     *
     * @param pt 单位为磅
     * @return 毫米
     */
    public static double ptToNm(double pt) {
        // new BigDecimal(pt) takes the exact binary value, and ROUND_UP rounds away from zero at
        // one decimal; for example, 2.8 gives 9.9.
        return new BigDecimal(pt).divide(new BigDecimal("0.28346"), 1, BigDecimal.ROUND_UP).doubleValue();
    }

    /**
     * 判断图片为纯色图片（首字节最高位为1）
     * @param imageData
     * @return
     */
    public static boolean isPurePic(byte[] imageData) {
        // An unsigned byte has an 8-digit binary string only when it is 128 or more, and that
        // string starts with "1", so the test is true exactly when the first byte's high bit is
        // set. The array must not be empty.
        return Integer.toBinaryString(imageData[0] & 0xFF).length() == 8
                && StringUtils.startsWith(Integer.toBinaryString(imageData[0] & 0xFF), ONE_STRING);
    }

    /**
     * 纯色瓦片图片文件名获取
     *
     * @param imageData
     * @return
     */
    public static String getPureImageFileName(OutputFormat actualTileFormat, byte[] imageData) {
        StringBuilder fileName = new StringBuilder();
        // The first three bytes become two lowercase hex digits each, zero-padded; for example,
        // {0x0a,0xff,0x10} with PNG gives "0aff10.png".
        for (int i = 0; i < 3; ++i) {
            String value = Integer.toHexString(imageData[i] & 0xFF);
            if (value.length() == 1) {
                fileName.append(ZERO_STRING);
            }
            fileName.append(value);
        }
        fileName.append(DOT_STRING);
        fileName.append(actualTileFormat.name().toLowerCase());
        return fileName.toString();
    }

    /**
     * 根据实际瓦片格式和数据获取getPureColorInfo对象信息
     *
     * @param actualTileFormat
     * @param imageData
     * @return
     */
    public static PureColorInfo getPureColorInfo(OutputFormat actualTileFormat, byte[] imageData) {
        String ARGB;
        // Bytes are read in reverse order, 2, 1 and 0, into hex. A fourth byte equal to 1 means no
        // alpha and six digits; otherwise it is prepended as alpha. For example,
        // {0x10,0x20,0x30,1} gives "302010" and {0x10,0x20,0x30,0x80} gives "80302010".
        if (imageData[3] == 1) {
            ARGB = String.format("%02x%02x%02x", (imageData[2] & 0xFF), (imageData[1] & 0xFF),
                    (imageData[0] & 0xFF));
        } else {
            ARGB = String.format("%02x%02x%02x%02x", (imageData[3] & 0xFF), (imageData[2] & 0xFF),
                    (imageData[1] & 0xFF), (imageData[0] & 0xFF));
        }
        // 宽高默认为256
        return getPureColorInfo(ARGB, 256, 256, actualTileFormat.name());
    }

    public static double getAccurateResolution(double[] resolutions, double resolution) {
        return getAccurateResolution(resolutions, resolution, DEFAULT_TOLERANCE, DEFAULT_TOLERANCE);
    }

    /**
     * 根据分辨率列表，获取精准的匹配分辨率，包括先根据分辨率值求出索引然后再根据索引获取。
     *
     * @param resolutions          预设的分辨率列表
     * @param resolution           请求的分辨率
     * @param maxLowerResRate      小分辨率与大分辨率容纳比 ，大于该值则忽略该值
     * @param maxUpperRate         大分辨率与小分辨率容纳比 ，大于该值则忽略该值
     * @return double。负数表示未找到。
     */
    public static double getAccurateResolution(double[] resolutions, double resolution, double maxLowerResRate, double maxUpperRate) {
        // Null or empty lists return -1. Otherwise an index from ResolutionSelector picks the
        // preset directly, and -1 from it falls back to the closest-preset search.
        if (ArrayUtils.isEmpty(resolutions)) {
            return -1;
        }
        //若无法找到精准匹配，则找渐进匹配。
        int index = ResolutionSelector.selectRe(resolutions, resolution);
        return index == -1 ? getProximalResolution(resolutions, resolution, maxLowerResRate, maxUpperRate) : resolutions[index];
    }

    public static double getProximalResolution(double[] paramResolutions, double resolution) {
        return getProximalResolution(paramResolutions, resolution, DEFAULT_TOLERANCE, DEFAULT_TOLERANCE);
    }

    /**
     * 根据分辨率列表，获取与 resolution 最接近的分辨率。
     *
     * @param paramResolutions 预设的分辨率列表
     * @param resolution       请求的分辨率
     * @param maxUpperResRate  小分辨率与大分辨率容纳比 ，大于该值则忽略该值
     * @param maxUpperRate     大分辨率与小分辨率容纳比 ，大于该值则忽略该值
     * @return double。负数表示未找到。
     */
    public static double getProximalResolution(double[] paramResolutions, double resolution, double maxUpperResRate, double maxUpperRate) {
        // Sorts a clone, so the caller's array keeps its order. The array must be non-empty, or
        // indexing [0] throws.
        double[] resolutions = ArrayUtils.clone(paramResolutions);
        Arrays.sort(resolutions);
        // Outside the preset range the nearest end is returned unless the ratio to it exceeds the
        // limit; a limit of 0 or less disables that check.
        if (resolutions[0] > resolution) {
            //所有分辨率都比resolution大，此时找到的就是所有分辨率中的最小值。
            // 验证匹配度，若大于protector，则不返回值。
            return maxUpperResRate > 0 && (resolutions[0] / resolution) > maxUpperResRate ? -1 : resolutions[0];
        } else if (resolutions[resolutions.length - 1] < resolution) {
            // 验证匹配度，若大于protector，则不返回值。
            return maxUpperRate > 0 && (resolution / resolutions[resolutions.length - 1]) > maxUpperRate ? -1 : resolutions[resolutions.length - 1];
        }
        for (int i = 0; i < resolutions.length; ++i) {
            if (resolutions[i] >= resolution) {
                if (i == 0) {
                    // 与最小的分辨率相等
                    return resolutions[0];
                }
                // At the first preset not below the request, the larger one wins only if it is
                // closer and within 0.001; otherwise the smaller one is taken if the ratio allows.
                // With [1,2,4], 1.9995 gives 2, 1.9 gives 1, and 9 with limit 5 from the top case
                // gives 4.
                if (resolutions[i] - resolution < (resolution - resolutions[i - 1]) && resolutions[i] - resolution < 0.001) {
                    return resolutions[i];
                }
                // 取比 resolution 小的分辨率中最大的一个，验证匹配度，若大于 protector，则不返回值。
                else if (maxUpperRate == 0 || resolution / resolutions[i - 1] < maxUpperRate) {
                    return resolutions[i - 1];
                } else {
                    return -1;
                }
            }
        }
        // 数据含 NaN 等异常值时返回最小分辨率。
        return resolutions[0];
    }

    /**
     * 判断分辨率是否可选。
     *
     * @param resolutions
     * @param resolution
     * @return
     */
    public static boolean isResolutionSupported(double[] resolutions, double resolution) {
        // No presets means any resolution is accepted.
        if (resolutions == null || resolutions.length == 0) {
            return true;
        }
        for (double value : resolutions) {
            if (isResolutionEqual(value, resolution)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isResolutionEqual(double a, double b) {
        // The tolerance is the smaller of 1e-5 and half of each value, so tiny resolutions need a
        // tighter match. For example, 1e-6 and 1.2e-6 get a tolerance of 5e-7 and match, and
        // negative values give a negative tolerance that nothing meets.
        return Math.abs(a - b) < Math.min(RESOLUTION_PRECESION, Math.min(a / 2, b / 2));
    }
}
