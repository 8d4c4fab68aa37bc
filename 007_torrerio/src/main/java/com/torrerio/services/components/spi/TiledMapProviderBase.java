/*
 * Renders map images for tiled maps and throws UnsupportedOperationException for queries,
 * measurement, resources, styles and map updates. Setup runs through init, either from the setting
 * constructor or from setProviderContext, which fills the supported name list and the default
 * parameter map from subclass hooks; every map call depends on them. getMapImage validates and
 * copies the request, then renderToImage either reads a cache file or calls outputImage, which
 * turns the view bounds into tile column and row ranges, lets the subclass's generateBigImage feed
 * the tiles to a drawer, and crops the stitched picture when needed. The bytes come back as data,
 * a decoded image, a file path or a URL, and fillWatermark may then overlay an image or text.
 * Cache file writes share one lock per instance.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 分块图 MapProvider 的基类
 * <p>
 * 不支持数据的查询、量算之类的操作。
 * </p>
 */
public abstract class TiledMapProviderBase implements Disposable, MapProvider, ProviderContextAware {
    /**
     * Upper bound on the difference for two resolutions to count as equal in isResolutionEquals;
     * for very small resolutions half of the smaller value is used instead.
     */
    private static final double EPSILON = 1.0E-6;
    /**
     * Regex matching a single backslash; REPLACEMENT below is the forward slash used as the
     * separator in every cache path built here.
     */
    protected static final String REGEX = "\\\\";
    protected static final String REPLACEMENT = "/";
    /**
     * Query-string separators kept for subclasses that build tile request URLs.
     */
    protected static final String QUESTION_MARK = "?";
    protected static final String LINK_MARK = "&";
    /**
     * Subdirectory under the output directory that holds cached view images and blank images;
     * clearCache scans it, and buildCacheFilePath and buildBlankImagePath write into it.
     */
    protected static final String CACHE_DIR = "temp";
    /**
     * Static resource bundle typed to ARMPResource keys; it supplies the localized exception and
     * log texts and backs the logger.
     */
    protected static ResourceManager message = new TypedResourceManager<>(ARMPResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(TiledMapProviderBase.class, message);
    /**
     * Serializes the cache file writes in outputImageToFile so concurrent requests on the same
     * provider do not write files at the same moment.
     */
    protected final ReentrantLock lock = new ReentrantLock();
    /**
     * Fallback used wherever getTileDataConverter returns null; its two-argument form ignores the
     * transparency flag and decodes exactly like the one-argument form.
     */
    private static final TileDataConverter defaultConverter = new TileDataConverter() {
        @Override
        public BufferedImage convert(byte[] imageData) {
            return TileTool.getBufferedImageFromBytes(imageData);
        }

        @Override
        public BufferedImage convert(byte[] imageData, boolean transparent) {
            return convert(imageData);
        }
    };

    /**
     * Turns raw tile bytes into an image. Subclasses supply one through getTileDataConverter; the
     * transparency variant is the one AcceptOnePicDrawer.getResult and outputImageToFile call.
     */
    protected interface TileDataConverter {
        BufferedImage convert(byte[] data);

        BufferedImage convert(byte[] data, boolean transparent);
    }

    /**
     * Tile pixel size used by the short outputImage overload for tile index math and drawer canvas
     * sizing; both default to 256.
     */
    protected int tilePixWidth = 256;
    public int tilePixHeight = 256;
    /**
     * Default parameters per map name, filled by init; getDefaultMapParameter hands out copies,
     * while outputImage reads the stored objects directly.
     */
    protected Map<String, MapParameter> defaultMapParameters;
    /**
     * Own copy of the subclass's name list made in init; membership in it gates getMapImage,
     * getDefaultMapParameter and validateMapParameter.
     */
    private List<String> supportedMapNames;

    /**
     * Supplies the watermark configuration, the output path and the output site used to build
     * cache paths and URLs.
     */
    private MapProviderSetting setting;

    /**
     * Leaves every field unset; setProviderContext or init must run before any map call, since the
     * name list is still null until then.
     */
    public TiledMapProviderBase() {
    }

    /**
     * 初始化完成，内部已经有地图了
     *
     * @param setting
     */
    public TiledMapProviderBase(MapProviderSetting setting) {
        // init runs the abstract hooks initSupportedMapNames and initDefaultMapParameter here,
        // before the subclass constructor body and subclass field initializers have run.
        this.init(setting);
    }

    /**
     * Subclass hook run first in setProviderContext, before the configuration is read.
     */
    public abstract void checkLicense();

    @Override
    public void setProviderContext(ProviderContext context) {
        this.checkLicense();
        // A config that is not a MapProviderSetting only logs an error and keeps the previous
        // setting (null on a fresh instance); init still runs with that value.
        Object settingObject = context.getConfig(MapProviderSetting.class);
        if (settingObject instanceof MapProviderSetting) {
            this.setting = (MapProviderSetting) settingObject;
        } else {
            logger.error(ARMPResource.INVALID_CONFIG_TYPE);
        }
        this.init(this.setting);
    }

    /**
     * Empty hook called first in init; a subclass can override it and throw to reject a setting
     * before anything is stored.
     */
    protected void checkSetting(MapProviderSetting setting) {
    }

    /**
     * Describes one tile to fetch and draw: its column x and row y, the resolution and origin that
     * place it, its pixel size, the output option and the request it belongs to.
     */
    public static class TileImageParameter {
        public int x;
        public int y;
        public double resolution;
        public Point2D origin;
        public int tileImageWidth;
        public int tileImageHeight;
        public ImageOutputOption outputOption;
        public String mapName;
        public String version;
        public MapParameter mapParameter;

        /**
         * Geographic bounds of this tile, derived by TileTool from the index, resolution, pixel
         * size and origin.
         */
        public Rectangle2D viewBounds() {
            return TileTool.getBounds(x, y, resolution, tileImageWidth, tileImageHeight, origin);
        }

        /**
         * Pixel rectangle of a single tile, always starting at 0,0.
         */
        public Rectangle viewer() {
            return new Rectangle(0, 0, tileImageWidth, tileImageHeight);
        }

        public TileImageParameter() {
        }

        /**
         * Name and tileversion are read from mapParam, so it must not be null; origin and
         * outputOption are stored by reference and shared by all tiles of one outputImage call.
         */
        public TileImageParameter(MapParameter mapParam, ImageOutputOption outputOption, Point2D origin, double resolution, int tileImageWidth, int tileImageHeight, int x, int y) {
            this.mapParameter = mapParam;
            this.origin = origin;
            this.x = x;
            this.y = y;

            this.tileImageWidth = tileImageWidth;
            this.tileImageHeight = tileImageHeight;

            this.resolution = resolution;
            this.outputOption = outputOption;
            this.mapName = mapParam.name;
            this.version = mapParam.tileversion;
        }

        /**
         * Builds a fresh MapParameter and Point2D so the copy can be changed without touching the
         * original's; outputOption is still shared.
         */
        public TileImageParameter copy() {
            return new TileImageParameter(new MapParameter(this.mapParameter), this.outputOption, new Point2D(origin.x, origin.y), resolution, tileImageWidth, tileImageHeight, x, y);
        }
    }

    /**
     * Receives the tiles that generateBigImage fetches, as a decoded image, raw bytes, or bytes
     * plus a converter; afterwards outputImage reads getResult when it must crop and getImageData
     * when it need not.
     */
    public interface TileImageDrawer {
        /**
         * 绘制瓦片图片
         *
         * @param parameter 绘制参数。
         * @param tileImage 瓦片影像数据。
         */
        void draw(TileImageParameter parameter, BufferedImage tileImage);

        /**
         * 绘制瓦片影像数据
         *
         * @param parameter
         * @param imageData
         */
        void draw(TileImageParameter parameter, byte[] imageData);

        /**
         * 绘制瓦片影像数据
         *
         * @param parameter 绘制参数
         * @param imageData 瓦片影像数据
         * @param generator 影像数据转换器
         */
        void draw(TileImageParameter parameter, byte[] imageData, TileDataConverter generator);

        BufferedImage getResult();

        byte[] getImageData();
    }

    @Override
    public List<String> getNames() {
        // Returns the internal list itself, so a caller changing it changes which names the
        // provider accepts.
        return this.supportedMapNames;
    }

    @Override
    public MapParameter getMapParameter(String name) {
        // Same as getDefaultMapParameter: a copy for a supported name, null for an unknown one.
        return getDefaultMapParameter(name);
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
        // Stores the object itself under its name and returns the previous value or null; the name
        // is not added to supportedMapNames, so getDefaultMapParameter still returns null for
        // names outside that list.
        return defaultMapParameters.put(mapParameter.name, mapParameter);
    }

    @Override
    public MapParameter getDefaultMapParameter(String name) {
        MapParameter result = null;
        // A null name is an error, while an unknown name only yields null; callers such as
        // viewEntire dereference the result directly.
        if (null == name) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_NULL_MAPPARAMETER));
        }
        if (!this.supportedMapNames.contains(name)) {
            return result;
        }
        MapParameter old = this.defaultMapParameters.get(name);
        // Returns a copy so callers can adjust the parameter without changing the stored default.
        result = new MapParameter(old);
        return result;
    }

    @Override
    public void clearCache(String mapName, Rectangle2D bounds) {
        // A read-only tile cache is never deleted from.
        if (this.tileCacheReadOnly()) {
            return;
        }
        File cacheDirFile = new File(this.getOutputDirectory(), CACHE_DIR);
        if (!cacheDirFile.exists()) {
            return;
        }
        File[] files = cacheDirFile.listFiles();
        // listFiles yields null when the path is unreadable or not a directory; isEmpty treats
        // null and an empty array alike.
        if (ArrayUtils.isEmpty(files)) {
            return;
        }
        // The bounds argument is not used; every directory named <mapName>_<W>x<H> under temp is
        // deleted. mapName is sanitized like the cache path and quoted in the pattern.
        String regex = String.format("%s_\\d+x\\d+", Pattern.quote(this.sanitizeFileName(mapName.trim())));
        // For map "World" the pattern fully matches a directory such as "World_256x256", the
        // layout buildCacheFilePath creates.
        for (File file : files) {
            if (!file.isDirectory() || !file.getName().matches(regex)) {
                continue;
            }
            // Removes the directory and its contents recursively, ignoring any deletion error.
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * 清除所有地图的缓存
     */
    @Override
    public void clearAllCache() {
        if (this.tileCacheReadOnly()) {
            return;
        }
        // Goes through clearCache once per supported map name with null bounds; a read-only cache
        // returns before the loop.
        for (String name : this.supportedMapNames) {
            this.clearCache(name, null);
        }
    }

    /**
     * Nothing to release; the provider holds no open streams or handles.
     */
    @Override
    public void dispose() {
    }

    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        String mapName = mapParameter.name;
        // The name is checked here with a message naming the map, then again inside
        // validateMapParameter.
        if (!this.supportedMapNames.contains(mapName)) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.MAP_NOTEXIST, mapName));
        }
        // Copy of the map's default parameters, used to fill the projection and as the reference
        // for rectification.
        MapParameter defaultMapParameter = this.getDefaultMapParameter(mapName);
        MapImage result = new MapImage();
        // tempParam is a new object built from the request, so the steps below do not modify the
        // caller's parameter.
        MapParameter tempParam = this.validateMapParameter(mapParameter);
        // The default projection is filled in before rectification so TileTool and outputImage see
        // a projection.
        if (null == tempParam.prjCoordSys) {
            tempParam.prjCoordSys = defaultMapParameter.prjCoordSys;
        }
        // Rectification works in place and returns tempParam itself, so result.mapParam and
        // tempParam are one object and the rendering below uses the rectified view.
        result.mapParam = this.rectifyMapParameter(tempParam, defaultMapParameter);
        // With returnImage off only the rectified parameters come back; nothing is rendered or
        // watermarked.
        if (!mapParameter.returnImage) {
            return result;
        }

        this.renderToImage(result, tempParam, outputOption);
        // The return value is ignored because fillWatermark updates result in place when it
        // applies a mark.
        this.fillWatermark(result, mapParameter, outputOption);

        // sourceLayers keeps the old list before result.mapParam.layers (the same field as
        // tempParam.layers) is replaced by a fresh list of layer copies; null entries are skipped.
        List<Layer> sourceLayers = tempParam.layers;
        result.mapParam.layers = new ArrayList<>();
        if (sourceLayers != null) {
            for (int index = 0; index < sourceLayers.size(); index++) {
                Layer layer = sourceLayers.get(index);
                if (layer != null) {
                    result.mapParam.layers.add(layer.copy());
                }
            }
        }
        return result;
    }

    /**
     * 根据不同的输出类型来填充水印
     *
     * @param tileImage 瓦片图像
     * @param mappa     MapParameter对象
     * @param option    图像返回选项
     * @return
     */
    protected MapImage fillWatermark(MapImage tileImage, MapParameter mappa, ImageOutputOption option) {
        // setting must be set by now; with no watermark configuration the method returns null and
        // tileImage is left as rendered.
        WaterMarkSetting markSetting = setting.getWatermark();
        if (markSetting == null) {
            return null;
        }

        String imgPath = markSetting.getImageUrl();
        String content = markSetting.getTxtContent();
        // A configured probability of 0 means "not set" and becomes 25.
        int random = markSetting.getRandom() == 0 ? 25 : markSetting.getRandom();
        if (StringUtils.isEmpty(imgPath) && StringUtils.isEmpty(content)) {
            return null; // 图片路径和文字内容都为空时不添加水印
        }

        // nextInt(99) yields 0 to 98 and the mark is skipped above the threshold; with 25 the
        // values 0 to 25 pass, 26 of 99, so about one request in four gets a mark.
        if (this.random.nextInt(99) > random) {
            return null;
        }//按配置的机率决定是否添加水印

        // Uses the encoded bytes if present, otherwise the decoded image; null here means nothing
        // to draw on.
        Image orgImage = loadImage(tileImage);
        if (orgImage == null) {
            return null;
        }//原始瓦片图像
        int orgHeight = orgImage.getHeight(null);
        int orgWidth = orgImage.getWidth(null);//计算出原始瓦片图像大小
        // The canvas has an alpha channel only for PNG and PNG8, so other formats lose
        // transparency.
        BufferedImage dst = createImageBuffer(orgWidth, orgHeight, option.format);
        Graphics2D g = dst.createGraphics();
        // The original is drawn first so the mark is composited on top of it.
        g.drawImage(orgImage, 0, 0, orgWidth, orgHeight, null);//创建图像buffer，叠加水印或者文字
        try {
            Image image;
            // A configured image path takes precedence; text content is used only when no path is
            // set.
            if (!StringUtils.isEmpty(imgPath)) {
                try {
                    File imgFile = new File(imgPath);
                    // A missing mark file returns null and leaves tileImage unchanged; the finally
                    // block still disposes the graphics.
                    if (!imgFile.exists()) {
                        return null;
                    }
                    image = ImageIO.read(imgFile);//从水印的文件路径创建图片对象
                    int picWidth = image.getWidth(null);
                    int picHeight = image.getHeight(null);//计算出水印图片的宽、高
                    // Centers the mark: a 256-pixel tile and a 100-pixel mark give x = (256 - 100)
                    // / 2 = 78; integer division happens before floor.
                    int defaultX = (int) Math.floor((orgWidth - picWidth) / 2);
                    int defaultY = (int) Math.floor((orgHeight - picHeight) / 2);
                    // An offset of 0 in the configuration means "use the centered default", so
                    // position 0 itself cannot be chosen.
                    int x = markSetting.getxIndex() == 0 ? defaultX : markSetting.getxIndex();
                    int y = markSetting.getyIndex() == 0 ? defaultY : markSetting.getyIndex();//计算并设置画图的坐标
                    //设置画图的alpha
                    AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, markSetting.getImageAlpha() == null ? new Float(0.8) : markSetting.getImageAlpha());
                    // The alpha factor defaults to 0.8 when none is configured.
                    g.setComposite(alphaComposite);
                    g.drawImage(image, x, y, picWidth, picHeight, null);//绘制水印图片
                } catch (IOException e) {
                    return null;
                }
            } else {
                //对字体相关的一些操作
                Color color = new Color(100, 100, 100, 128);
                // A configured color counts only when at least one of its four channels is
                // nonzero; an all-zero color keeps the gray default with alpha 128.
                if (null != markSetting.getFontColor()) {
                    int r = markSetting.getFontColor().getRed();
                    int gg = markSetting.getFontColor().getGreen();
                    int b = markSetting.getFontColor().getBlue();
                    int a = markSetting.getFontColor().getAlpha();
                    if (r != 0 || gg != 0 || b != 0 || a != 0) {
                        color = markSetting.getFontColor();
                    }//从水印配置中获取字体颜色设置，不存在时使用灰色的默认设置
                }
                // Converts the library color into the AWT color Graphics2D needs.
                java.awt.Color txtcolor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
                // Font size and family fall back to 20 and "Dialog" when the configuration leaves
                // them at 0 or null.
                int fontSize = markSetting.getFontSize() == 0 ? 20 : markSetting.getFontSize();//从水印配置文件中获取字体大小设置，如果不存在则大小为20
                String fontStyle = markSetting.getFontStyle() == null ? "Dialog" : markSetting.getFontStyle();//从水印配置文件中获取字体样式设置，如果不存在则样式为"Dialog"
                Font font = new Font(fontStyle, Font.PLAIN, fontSize);
                g.setColor(txtcolor);
                g.setFont(font);//设置字体颜色、大小、样式
                // Width of the text in the chosen font, needed for horizontal centering.
                int picWidth = measureTextWidth(content, g);//计算要绘制字符串的宽度
                int defaultX = (int) Math.floor((orgWidth - picWidth) / 2);
                // drawString places the baseline at y, so on a 256-pixel tile the baseline sits at
                // 128 and the text appears just above the middle.
                int defaultY = (int) Math.floor(orgHeight / 2);//默认的绘制位置，即水平居中，垂直居中
                g.drawString(content, markSetting.getxIndex() == 0 ? defaultX : markSetting.getxIndex(), markSetting.getyIndex() == 0 ? defaultY : markSetting.getyIndex());//依据水印配置的坐标或者默认坐标设置绘制字体
            }
        } finally {
            // Runs on every exit from the try block, including the early returns.
            g.dispose();
        }//释放画布所占的资源

        // returnType must be non-null; for BUFFEREDIMAGE the composited canvas replaces the image,
        // for other types only imageData is re-encoded.
        if (mappa.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
            tileImage.image = dst;
            return tileImage;//当结果是buffer的情况
        } else {
            try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
                //当结果是url和和字节数组时
                String imageType = "jpg";
                // PNG and PNG8 map to "png", GIF to its enum name, and every other format, WEBP
                // included, is written as "jpg".
                if (option.format.equals(OutputFormat.PNG) ||
                        option.format.equals(OutputFormat.PNG8)) {
                    imageType = "png";
                }
                if (option.format.equals(OutputFormat.GIF)) {
                    imageType = OutputFormat.GIF.name();
                }//对象输出格式的修正
                // The re-encoded bytes replace imageData; imageUrl keeps the value renderToImage
                // set.
                ImageIO.write(dst, imageType, outStream);
                tileImage.imageData = outStream.toByteArray();
            } catch (IOException e) {
                return null;
            }
            return tileImage;
        }
    }

    /**
     * 计算要绘制字符串的宽度
     *
     * @param content 字符串的内容
     * @param g       2D图像的绘图接口
     * @return 字符串绘制时的宽度
     */
    private int measureTextWidth(String content, Graphics2D g) {
        // Measures the whole string in the graphics' current font, so the font must be set before
        // this call.
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        return fontMetrics.charsWidth(content.toCharArray(), 0, content.length());
    }

    /**
     * 创建对应空的图片的字节buffer
     *
     * @param width
     * @param height
     * @param format
     * @return
     */
    private BufferedImage createImageBuffer(int width, int height, OutputFormat format) {

        // ARGB for PNG and PNG8 so transparency survives; RGB for everything else.
        int txtimagetype = BufferedImage.TYPE_INT_RGB;
        if (format.equals(OutputFormat.PNG) ||
                format.equals(OutputFormat.PNG8)) {
            txtimagetype = BufferedImage.TYPE_INT_ARGB;
        }
        return new BufferedImage(width, height, txtimagetype);
    }

    /**
     * 从MapImage原始图像中，获取内存中的图像
     *
     * @param tileImage
     * @return 返回原始图像的image对象，如果在处理过程中出现异常，则返回null
     */
    private Image loadImage(MapImage tileImage) {
        // Encoded bytes are preferred over the decoded image; ImageIO.read returns null for an
        // unrecognized format, which fillWatermark treats as nothing to draw.
        if (null != tileImage.imageData) {
            Image image = null;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(tileImage.imageData);
            try {
                return image = ImageIO.read(inputStream);
            } catch (IOException e) {
                return null;
            }
        } else {//当原始图像的属性存在时
            if (tileImage.image != null) {
                //直接将其作为原始图像的图像对象
                return tileImage.image;
            }
        }
        return null; // imageData 和 image 都不存在时返回 null
    }

    /**
     * 参照指定的MapParameter对地图参数进行纠正
     *
     * @param mappa        需要纠正的MapParameter
     * @param defaultParam 纠正所参照的MapParameter
     * @return MapParameter 纠正后的MapParameter
     */
    protected MapParameter rectifyMapParameter(MapParameter mappa, MapParameter defaultParam) {
        // TileTool adjusts mappa in place against the default; subclasses may override to rectify
        // differently.
        TileTool.rectifyMapParameter(mappa, defaultParam);
        return mappa;
    }

    /**
     * 执行渲染,将图像信息或二进制信息存放到返回值图像的对象中
     *
     * @param result  返回值图像
     * @param mapP    用于参数的渲染
     * @param outputP 绘画输出值
     */
    private void renderToImage(MapImage result, MapParameter mapP, ImageOutputOption outputP) {
        // outPut is a checked copy whose format may be replaced by a supported one and whose
        // backColor is defaulted; it is used for rendering, while the cache path, blank image and
        // file write use the caller's outputP.
        ImageOutputOption outPut = this.resolveOutputOption(mapP.name, outputP);
        int width = mapP.viewer.getWidth();
        int height = mapP.viewer.getHeight();
        // Geographic units per pixel: a view 2560 units wide on a 256-pixel viewer gives 10.
        double currentResolution = mapP.viewBounds.width() / width;
        // The cache is used only when both the provider and the request enable it.
        boolean cacheEnable = this.cacheEnabled() && mapP.cacheEnabled;
        // When caching is off a timestamp suffix makes the path unique per request, so URL and
        // FILEURI outputs do not overwrite a shared cached file.
        String filePath = this.buildCacheFilePath(mapP, outputP, !cacheEnable);
        File cacheFile = new File(filePath);
        byte[] imageData = null;
        ReturnType[] typeIn = {ReturnType.BINARY, ReturnType.BUFFEREDIMAGE};//定义两种单独处理的返回值
        // On a cache hit bytes are read only for BINARY and BUFFEREDIMAGE; URL and FILEURI need
        // only the existing path, so imageData stays null for them.
        if (cacheEnable && cacheFile.exists()) {
            if (cacheFile.exists() && ArrayUtils.contains(typeIn, mapP.returnType)) {
                try {
                    imageData = FileUtils.readFileToByteArray(cacheFile);
                } catch (IOException e) {
                    // A failed read is only logged; imageData stays null.
                    logger.error(e.getMessage());
                }
            }
        } else {
            // Empty bytes mean outputImage returned null, for an unsupported resolution, a view
            // outside the map bounds or a failed tile fetch.
            imageData = this.renderTileBytes(mapP, outPut, currentResolution);
            if (ArrayUtils.isEmpty(imageData)) {
                // filePath switches to the shared blank image path, so URL results point at it;
                // the blank bytes come from TileTool at the viewer size.
                filePath = this.buildBlankImagePath(mapP, outputP);
                imageData = TileTool.getBlankImageByte(null, width, height, outputP.transparent);
            } else if (!this.tileCacheReadOnly() && this.shouldStoreTile(cacheEnable, mapP.returnType)) {
                this.outputImageToFile(filePath, imageData, outputP);
            }
        }
        if (ReturnType.BINARY.equals(mapP.returnType)) {
            result.imageData = imageData;
            // Binary results carry the current time as their modification time.
            result.lastModified = System.currentTimeMillis();
            result.imageUrl = null;
        } else if (ReturnType.URL.equals(mapP.returnType)) {
            result.imageUrl = Tool.encodeURLWithUTF8(this.toOutputUrl(filePath));
        } else if (ReturnType.BUFFEREDIMAGE.equals(mapP.returnType)) {
            // A subclass converter takes precedence; otherwise the default decoder is used.
            TileDataConverter converter = this.getTileDataConverter();
            if (converter == null) {
                converter = defaultConverter;
            }
            result.image = converter.convert(imageData);
        } else if (ReturnType.FILEURI.equals(mapP.returnType)) {
            // FILEURI returns the local file path as is.
            result.imageUrl = filePath;
        } else {
            // Any other return type falls back to a URL built from the path.
            result.imageUrl = this.toOutputUrl(filePath);
        }
    }

    @Override
    public String getResource(String mapName, ResourceParameter resourceParameter) {
        // This provider only renders images, so both resource overloads, measurement and every
        // query method below throw UnsupportedOperationException with a localized message.
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
    }

    @Override
    public byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] point2Ds) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] point2Ds, MeasureParameter measureParameter) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREDISTANCE_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] point2Ds, MeasureParameter measureParameter) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_MEASUREAREA_NOTSUPPORTED));
    }


    @Override
    public QueryResult queryByDistance(String mapName, Geometry center, double distance, QueryParameterSet queryParameterSet) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYDISTANCE_NOTSUPPORTED));
    }


    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode mode, QueryParameterSet queryParameterSet) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYGEOMETRY_NOTSUPPORTED));
    }


    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYBOUNDS_NOTSUPPORTED));
    }


    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_QUERYBYSQL_NOTSUPPORTED));
    }

    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double maxDistance, QueryParameterSet queryParameterSet) {
        throw new UnsupportedOperationException(message.getMessage(ARMPResource.TILEDMAPPROVIDER_FINDNEAREST_NOTSUPPORTED));
    }

    /**
     * 获取地图全幅图片
     *
     * @param mapName  地图名称，为空时使用mappa中的地图名称
     * @param mappa    地图渲染参数{@link MapParameter}
     * @param outputOp 图像输出选项{@link ImageOutputOption}
     * @return 地图图片信息{@link MapImage}
     */
    @Override
    public MapImage viewEntire(String mapName, MapParameter mappa, ImageOutputOption outputOp) {
        // An explicit mapName takes precedence over the name inside mappa.
        String mappaName = null != mapName ? mapName : mappa.name;
        MapParameter viewEntireMapParameter = new MapParameter(mappa);
        // Requires a supported name with at least one default layer; the first layer's bounds
        // define the full extent.
        Layer layer = this.getDefaultMapParameter(mappaName).layers.get(0);
        if (null != layer.bounds) {
            // The layer's bounds are preferred; the request's own bounds are used only when the
            // layer has none.
            viewEntireMapParameter.viewBounds = new Rectangle2D(layer.bounds);
        } else {
            viewEntireMapParameter.viewBounds = new Rectangle2D(mappa.bounds);
        }
        viewEntireMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;

        // Resolutions are looked up by the name inside mappa, which differs from mappaName when an
        // explicit mapName was given.
        double[] reses = this.getSupportResolutions(viewEntireMapParameter.name);
        // The full extent divided by the viewer width is matched against the supported list; a
        // negative result means no supported resolution fits.
        double resolution = getAccurateResolution(reses, viewEntireMapParameter.viewBounds.width() / viewEntireMapParameter.viewer.getWidth());
        // With no matching resolution but visible scales present, the first scale is rendered
        // centered on the extent instead.
        if (resolution < 0 && ArrayUtils.isNotEmpty(viewEntireMapParameter.visibleScales)) {
            // 考虑这个时候提供有比例尺的情况，则使用比例尺进行渲染
            viewEntireMapParameter.scale = viewEntireMapParameter.visibleScales[0];
            viewEntireMapParameter.center = viewEntireMapParameter.viewBounds.center();
            viewEntireMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        }
        return this.getMapImage(viewEntireMapParameter, outputOp);
    }

    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        Overview result = new Overview();

        // Renders through getMapImage; only the URL and time are kept, so with BINARY or
        // BUFFEREDIMAGE returns the overview's imageUrl is null.
        MapImage image = this.getMapImage(mapParameter, outputOption);
        result.imageUrl = image.imageUrl;
        result.mapName = mapParameter.name;
        // Bounds and viewer come from the request, not from the rectified parameters.
        result.viewBounds = mapParameter.viewBounds;
        result.viewer = mapParameter.viewer;
        result.lastModified = image.lastModified;

        return result;
    }

    /**
     * 是否启用缓存
     *
     * @return
     */
    protected abstract boolean cacheEnabled();

    /**
     * 瓦片缓存是否为只读
     *
     * @return
     */
    protected abstract boolean tileCacheReadOnly();

    /**
     * 获取服务设置
     *
     * @return MapProviderSetting
     */
    public MapProviderSetting getMapProviderSetting() {
        return this.setting;
    }

    /**
     * 设置服务配置类
     *
     * @param mapProviderSetting
     */
    public void setMapProviderSetting(MapProviderSetting mapProviderSetting) {
        // Replaces the setting without re-running init, so names and default parameters stay as
        // they were.
        this.setting = mapProviderSetting;
    }

    protected byte[] outputImage(MapParameter mappa, ImageOutputOption outputOp, double resolution) {
        // Uses the provider's own origin, resolution list and tile size for the map.
        Point2D tileOrgin = this.getOrigin(mappa.name);
        double[] resolutions = this.getSupportResolutions(mappa.name);
        return outputImage(mappa, outputOp, resolution, tileOrgin, tilePixWidth, tilePixHeight, resolutions);
    }


    /**
     * 生成mapP对应的图片。
     *
     * @param mappa         地图参数类。
     * @param outputOp      图片格式选项。
     * @param resolution    地图分辨率。
     * @param tileOrgin     地图原点。使用默认原点的场合可调用getOrigin()获取。
     * @param tilePixWidth  瓦片的宽度。
     * @param tilePixHeight 瓦片的高度。
     * @param resolutions   地图实际分辨率。使用默认预设分辨率的场合可调用getSupportResolutions()。
     * @return 生成的图片的二进制信息
     */
    protected byte[] outputImage(MapParameter mappa, ImageOutputOption outputOp, double resolution, Point2D tileOrgin, int tilePixWidth, int tilePixHeight, double[] resolutions) {
        String mapName = mappa.name;
        BufferedImage image = null;
        // True when the list is empty or holds this resolution within the isResolutionEquals
        // tolerance.
        boolean isSupport = this.containsResolution(resolutions, resolution);

        int width = mappa.viewer.getWidth();
        int height = mappa.viewer.getHeight();
        boolean needSplit = false;

        // Snaps to a supported resolution; a negative value means none fits and the request yields
        // null, which renderToImage turns into a blank image.
        double currentResolution = getAccurateResolution(resolutions, resolution);

        if (currentResolution < 0) {
            logger.debug(message.getMessage(ARMPResource.DONOT_SUPPORTED_RESOLUTION));
            return null;
        }
        // When the resolution is not exact, the output size follows the view at the snapped
        // resolution: a view 2000 units wide at resolution 10 gives 200 pixels.
        if (!isSupport) {
            width = (int) Math.round((mappa.viewBounds.width() / currentResolution));
            height = (int) Math.round((mappa.viewBounds.height() / currentResolution));
        }

        // Changes outputOp itself, so the PNG format is also what the drawer and the crop encode
        // with.
        if (outputOp.transparent && outputOp.format != OutputFormat.WEBP)//当输出图像透明且不为WEBP格式时，强制转换为PNG格式
        {
            outputOp.format = OutputFormat.PNG;
        }
        // The stored default, not a copy; its bounds may be shared with mappa below.
        MapParameter defaultParam = this.defaultMapParameters.get(mapName);
        // All-zero bounds count as unset and are replaced by the default bounds object itself;
        // orgBounds below is a copy.
        if ((mappa.bounds.leftBottom.x == 0 && mappa.bounds.leftBottom.y == 0) && (mappa.bounds.rightTop.x == 0 && mappa.bounds.rightTop.y == 0)) {
            mappa.bounds = defaultParam.bounds;
        }//当mappa的范围值全部为0时，使用默认的地图参数代替
        Rectangle2D orgBounds = new Rectangle2D(mappa.bounds);//使用mappa的bounds属性作为“实际目标范围”
        // No overlap between view and data extent returns null; edges that only touch do not count
        // as overlap.
        if (!this.intersects(mappa.viewBounds, orgBounds)) {
            logger.debug(message.getMessage(ARMPResource.VIEWBOUNDS_OUT_BOUNDS));
            return null;
        }//当两个范围不相交时
        // With differing EPSG codes the origin is converted into the request's projection so tile
        // indexes are computed in request coordinates.
        if (mappa.prjCoordSys != null && defaultParam.prjCoordSys != null) {
            if (mappa.prjCoordSys.epsgCode != defaultParam.prjCoordSys.epsgCode) {
                tileOrgin = this.point2DConvert(tileOrgin, defaultParam.prjCoordSys, mappa.prjCoordSys);
            }
        }

        // left and right bound the columns covering the view, top and bottom the rows; right and
        // bottom are exclusive, matching the loops below.
        int left = TiledMapProviderBase.this.getLeft(mappa.viewBounds.getLeft(), tileOrgin.x,
                currentResolution, tilePixWidth);
        int right = TiledMapProviderBase.this.getRight(mappa.viewBounds.getRight(), tileOrgin.x,
                currentResolution, tilePixWidth);
        int top = this.getTop(tileOrgin.y, mappa.viewBounds, currentResolution, tilePixHeight);
        int bottom = this.getBottom(tileOrgin.y, mappa.viewBounds, currentResolution,
                tilePixHeight);
        // Geographic size of one tile: 256 pixels at resolution 10 span 2560 units.
        double tileWidth = currentResolution * tilePixWidth;
        double tileHeight = currentResolution * tilePixHeight;
        // The org indexes bound the tiles holding map data; the minus one makes orgright and
        // orgbottom inclusive.
        int orgleft = TiledMapProviderBase.this.getTileIndex(orgBounds.getLeft(), tileOrgin.x,
                tileWidth, false, tilePixWidth);

        int orgright = TiledMapProviderBase.this.getTileIndex(orgBounds.getRight(), tileOrgin.x,
                tileWidth, true, tilePixWidth) - 1;

        int orgtop = TiledMapProviderBase.this.getTopOrBottomTileIndex(tileOrgin.y, orgBounds.getTop(),
                tileHeight, false, tilePixHeight);
        int orgbottom = TiledMapProviderBase.this.getTopOrBottomTileIndex(tileOrgin.y,
                orgBounds.getBottom(), tileHeight, true, tilePixHeight) - 1;
        // Counts every tile in the view range, including those outside the data extent.
        int allCount = (right - left) * (bottom - top);

        List<TileImageParameter> tileParList = new ArrayList<>();
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // The product is at most 0 exactly when x lies between orgleft and orgright
                // inclusive: with 2 and 5, x = 3 gives -6 and is kept, x = 6 gives 4 and is
                // skipped; long avoids int overflow.
                if ((long) (x - orgright) * (x - orgleft) <= 0
                        && (long) (y - orgtop) * (y - orgbottom) <= 0) {
                    // Every tile shares mappa, outputOp and tileOrgin by reference.
                    TileImageParameter par = new TileImageParameter(mappa, outputOp, tileOrgin, currentResolution, tilePixWidth, tilePixHeight, x, y);
                    tileParList.add(par);
                }
            }
        }

        boolean AcceptOne = false;
        // A view spanning at most one tile passes the tile's bytes through instead of stitching.
        if (allCount > 1) {
            AcceptOne = false;
        } else {
            AcceptOne = true;
        }

        TileImageDrawer drawer;
        if (!AcceptOne) {
            // The stitching canvas spans the whole view range, so skipped tiles leave white or
            // transparent areas.
            drawer = new DefaultTileImageDrawer(outputOp.transparent, left, bottom, right, top,
                    tilePixWidth, tilePixHeight, outputOp.format.name());
        } else {
            drawer = new AcceptOnePicDrawer(outputOp.transparent, left, bottom, right, top,
                    tilePixWidth, tilePixHeight);
        }

        // The subclass fetches each tile and hands it to the drawer; a false flag makes the whole
        // image null.
        AtomicBoolean success = this.generateBigImage(drawer, tileParList.toArray(new TileImageParameter[tileParList.size()]));//将每一个图片块信息依次写入图片绘制对象中
        if (!success.get()) {
            return null;
        }


        // Several tiles, or a viewer that differs from the tile size, require cropping the result
        // to the view.
        if (allCount > 1 || mappa.viewer.getWidth() != tilePixWidth || mappa.viewer.getHeight() != this.tilePixHeight) {
            needSplit = true;
        }

        if (!AcceptOne) {
            needSplit = true;
        }

        // A single tile also needs cropping when the computed output width is below the viewer
        // width.
        if (AcceptOne && width < mappa.viewer.getWidth()) {
            needSplit = true;
        }

        byte[] resultImg;
        if (needSplit) {
            if (logger.isDebugEnabled()) {
                StringBuilder builder = new StringBuilder();
                builder.append("Need split image!Details :");
                builder.append("isResolutonSupported,").append(isSupport).append(";");
                builder.append("currentResolution,").append(resolution).append(";");
                builder.append("viewBounds,").append(mappa.viewBounds).append(";");
                builder.append("output image times,").append(tileParList.size());
                logger.debug(builder.toString());
            }

            // spiltImage cuts the view out of the drawer's picture at width by height and the
            // result is re-encoded in the output format.
            image = TileTool.spiltImage(mappa, currentResolution, width, height,
                    drawer.getResult(), isSupport, outputOp.transparent,
                    tileOrgin, tilePixWidth, tilePixHeight, outputOp.format);
            resultImg = TileTool.getBytesFromBufferedImage(image, outputOp.format.name());
        } else {
            // Without cropping the drawer's bytes are returned unchanged.
            resultImg = drawer.getImageData();
        }
        return resultImg;
    }

    /**
     * 当请求的投影与地图默认投影不一致时，将原点转换到请求的投影下
     *
     * @param tileOrgin      需要转换的原点
     * @param orcCoordSys    原点所在的投影
     * @param targetCoordSys 目标投影
     * @return Point2D 投影转换后的点
     */
    protected Point2D point2DConvert(Point2D tileOrgin, PrjCoordSys orcCoordSys, PrjCoordSys targetCoordSys) {
        // Wraps the point in a Geometry so CoordinateConversionTool can convert it, then unwraps
        // the first point.
        Geometry point = new Geometry();
        point.points = new Point2D[]{tileOrgin};
        point = CoordinateConversionTool.convert(point, orcCoordSys, targetCoordSys);
        return point.points[0];
    }


    /**
     * 计算顶部或底部边界对应的瓦片行号
     *
     * @param buounds      原点纵坐标
     * @param max          顶部或底部边界
     * @param min          一块瓦片的地理高度
     * @param isBottom     是否计算底部
     * @param countPerTile 单块瓦片图片的像素高度
     * @return 瓦片的行号。
     */
    protected int getTopOrBottomTileIndex(double buounds, double max, double min,
                                          boolean isBottom, int countPerTile) {

        // Forwards the origin y as the first coordinate and the boundary as the second, so rows
        // are counted downward from the origin, while columns pass the coordinate first and count
        // rightward.
        return TiledMapProviderBase.this.getTileIndex(buounds, max, min, isBottom, countPerTile);
    }

    /**
     * 获取视图顶部对应的瓦片行号
     *
     * @param origin       原点纵坐标
     * @param bounds       视图范围
     * @param resolution   分辨率
     * @param countPerTile 单块瓦片图片的像素高度
     * @return 顶部的瓦片行号
     */
    protected int getTop(double origin, Rectangle2D bounds, double resolution,
                         int countPerTile) {
        // Delegates to the double overload with the view's top edge.
        return this.getTop(origin, bounds.getTop(), resolution, countPerTile);
    }

    /**
     * 获取视图底部对应的瓦片行号
     *
     * @param origin       原点纵坐标
     * @param bounds       视图范围
     * @param resolution   分辨率
     * @param countPerTile 单块瓦片图片的像素高度
     * @return 底部的瓦片行号
     */
    protected int getBottom(double origin, Rectangle2D bounds, double resolution,
                            int countPerTile) {
        // Delegates to the double overload with the view's bottom edge.
        return this.getBottom(origin, bounds.getBottom(), resolution,
                countPerTile);
    }

    /**
     * Keeps only the bytes of the last tile it is given; outputImage uses it when the view spans
     * at most one tile.
     */
    protected class AcceptOnePicDrawer implements TileImageDrawer {
        private byte[] imageData;
        private int width;
        private int height;
        private boolean transparent;

        public AcceptOnePicDrawer(boolean transparent, int left, int bottom, int right, int top, int tilePixWidth, int tilePixHeight) {
            this.width = (right - left) * tilePixWidth;
            this.height = (bottom - top) * tilePixHeight;
            this.transparent = transparent;
        }

        @Override
        public void draw(TileImageParameter tileParameter, BufferedImage tileImage) {
            // Encodes the image in the tile's output format so getImageData can return bytes.
            this.imageData = TileTool.getBytesFromBufferedImage(tileImage, tileParameter.outputOption.format.name());
        }

        @Override
        public void draw(TileImageParameter tileParameter, byte[] tileImageData) {
            // Keeps the given array itself.
            this.imageData = tileImageData;
        }

        @Override
        public void draw(TileImageParameter parameter, byte[] imageData, TileDataConverter generator) {
            // The converter is ignored here; decoding happens later in getResult.
            this.draw(parameter, imageData);
        }

        @Override
        public BufferedImage getResult() {
            // Decodes the stored bytes with the provider's converter or the default, honoring
            // transparency; outputImage calls it only when it has to crop.
            TileDataConverter converter = TiledMapProviderBase.this.getTileDataConverter();
            if (converter == null) {
                converter = defaultConverter;
            }
            return converter.convert(this.imageData, transparent);
        }

        @Override
        public byte[] getImageData() {
            return this.imageData;
        }
    }

    /**
     * 将多块瓦片图像拼接到一张大图中的绘制器
     */
    protected class DefaultTileImageDrawer implements TileImageDrawer {
        private BufferedImage resultImage;
        private String format;
        private int originX;
        private int originY;
        private int width;
        private int height;


        /**
         * The canvas is the tile counts times the tile size: columns 3 to 6 of 256 pixels give 768
         * pixels. A transparent canvas starts fully clear; an opaque one is filled white.
         */
        public DefaultTileImageDrawer(boolean transparent, int left, int bottom, int right, int top, int tilePixWidth, int tilePixHeight, String formatName) {
            this.width = (right - left) * tilePixWidth;
            this.height = (bottom - top) * tilePixHeight;
            if (transparent) {
                this.resultImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            } else {
                this.resultImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = this.resultImage.createGraphics();
                graphics.setColor(java.awt.Color.WHITE);
                graphics.fillRect(0, 0, (right - left) * tilePixWidth, (bottom - top) * tilePixHeight);
            }
            // left and top become the canvas origin, so tile (x, y) lands in slot (x - left, y -
            // top).
            this.originX = left;
            this.originY = top;
            this.format = formatName;
        }


        @Override
        public void draw(TileImageParameter tileParameter, BufferedImage image) {
            // Tile x = 5 with left = 3 lands in slot 2, at pixel 2 * 256 = 512.
            int realX = tileParameter.x - this.originX;
            int realY = tileParameter.y - this.originY;
            // A missing tile is replaced by a blank one of the tile size.
            if (image == null) {
                image = TileTool.getBlankImage(tileParameter.tileImageWidth, tileParameter.tileImageHeight,
                        tileParameter.outputOption.transparent);
            }
            this.resultImage.getGraphics().drawImage(image,
                    realX * tileParameter.tileImageWidth,
                    realY * tileParameter.tileImageHeight,
                    tileParameter.tileImageWidth,
                    tileParameter.tileImageHeight, null);
        }

        @Override
        public BufferedImage getResult() {
            return this.resultImage;
        }

        @Override
        public byte[] getImageData() {
            // Encodes the whole canvas in the format name given at construction.
            return TileTool.getBytesFromBufferedImage(this.resultImage, this.format);
        }

        @Override
        public void draw(TileImageParameter parameter, byte[] imageData) {
            // Decodes through the provider's getBufferedImage so subclasses can change decoding.
            this.draw(parameter, this.decodeImage(imageData));
        }

        @Override
        public void draw(TileImageParameter parameter, byte[] imageData, TileDataConverter converter) {
            // A null converter falls back to the default decoder.
            if (converter == null) {
                converter = defaultConverter;
            }
            this.draw(parameter, converter.convert(imageData));
        }

        private BufferedImage decodeImage(byte[] imageData) {
            return TiledMapProviderBase.this.getBufferedImage(imageData);
        }
    }

    /**
     * Decoding hook used by DefaultTileImageDrawer; override to read tile formats TileTool does
     * not decode.
     */
    protected BufferedImage getBufferedImage(byte[] imageData) {
        return TileTool.getBufferedImageFromBytes(imageData);
    }

    /**
     * Returning null, as here, makes every caller use defaultConverter.
     */
    protected TileDataConverter getTileDataConverter() {
        return null;
    }

    /**
     * For each parameter the subclass must fetch the tile and pass it to one of dr's draw methods;
     * a false flag makes outputImage return null.
     */
    abstract protected AtomicBoolean generateBigImage(TileImageDrawer dr,
                                                      TileImageParameter[] tileParameter);

    /**
     * 检测分辨率是否在支持的分辨率列表中
     *
     * @param resolutions       地图分辨率
     * @param currentResolution 当前分辨率
     * @return 列表为空或包含当前分辨率时返回true，否则返回false
     */
    private boolean containsResolution(double[] resolutions, double currentResolution) {
        // A null or empty list accepts any resolution.
        if (resolutions == null || resolutions.length == 0) {
            return true;
        } else {
            for (double r : resolutions) {
                if (this.isResolutionEquals(r, currentResolution)) {
                    return true;
                }
            }
            return false;
        }
    }

    protected double getProximalResolution(double[] resolutions,
                                           double currentResolution) {
        return TileTool.getProximalResolution(resolutions, currentResolution);
    }

    protected double getProximalResolution(double[] resolutions,
                                           double currentResolution, int index) {
        // The same index is passed as both bounds to TileTool.
        return TileTool.getProximalResolution(resolutions, currentResolution, index, index);
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] styleLayerIndexes, VectorStyleType styleType) {
        // Vector styles do not exist for tiled maps, so both overloads throw.
        throw new UnsupportedOperationException("getVectorStyle unsupported!");
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter styleParameter) {
        throw new UnsupportedOperationException("getVectorStyle unsupported!");
    }

    protected double getAccurateResolution(double[] resolutions,
                                           double currentResolution) {
        return TileTool
                .getAccurateResolution(resolutions, currentResolution);
    }

    /**
     * 图像输出到文件
     * @param outPutFile
     * @param resultImage
     * @param outputOp
     */
    protected void outputImageToFile(String outPutFile, BufferedImage resultImage,
                                     ImageOutputOption outputOp) {
        // The lock covers the whole write; an IOException is only logged, so callers continue as
        // if the file existed.
        this.lock.lock();
        try {
            TileTool.outputImageToFile(outPutFile, resultImage, outputOp);
        } catch (IOException e) {
            logger.warn(message.getMessage("WRITEFILE_IO_EXCEPTION", outPutFile), e);
        } finally {
            this.lock.unlock();
        }
    }

    protected void outputImageToFile(String outPutFile, byte[] imageData, ImageOutputOption outputOp) {
        // Empty data is not written at all.
        if (ArrayUtils.isEmpty(imageData)) {
            return;
        }
        TileDataConverter converter = this.getTileDataConverter();
        if (converter == null) {
            converter = defaultConverter;
        }
        // The bytes are decoded and written again through TileTool rather than copied, using the
        // transparency flag of the option.
        BufferedImage tileImage = converter.convert(imageData, outputOp.transparent);
        this.outputImageToFile(outPutFile, tileImage, outputOp);
    }

    /**
     * 是否需要将生成的图片写入文件：启用缓存或返回类型为URL、FILEURI时需要
     */
    private boolean shouldStoreTile(boolean cacheEnable, ReturnType returnType) {
        // Caching always stores; without it only URL and FILEURI results need a file to point to.
        if (cacheEnable) {
            return true;
        }
        if (!ReturnType.URL.equals(returnType) && !ReturnType.FILEURI.equals(returnType)) {
            return false;
        }
        return true;
    }

    protected boolean isResolutionEquals(double resolutionA, double resolutionB) {
        // Tolerance is the smallest of 1e-6 and half of each value: 10 and 10.0000005 differ by
        // 5e-7 and count as equal, 1e-6 and 1.2e-6 use 5e-7 and also match.
        return Math.abs(resolutionA - resolutionB) < Math.min(EPSILON, Math.min(resolutionA / 2,
                resolutionB / 2));
    }

    /**
     * Returning null is tolerated: init logs an error and uses an empty list.
     */
    protected abstract List<String> initSupportedMapNames();

    /**
     * 返回对应的图层默认信息
     *
     * @return HashMap<String,   MapParameter>
     */
    protected abstract Map<String, MapParameter> initDefaultMapParameter();

    /**
     * 返回对应地图名中可以输出的格式数组，返回至少是0长度的数组
     *
     * @return
     */
    public abstract OutputFormat[] getSupportImageFormat(String mapName);

    /**
     * 返回对应地图的瓦片原点
     *
     * @param mapName 地图名
     * @return
     */
    protected abstract Point2D getOrigin(String mapName);

    /**
     * A null or empty array makes containsResolution accept any requested resolution.
     */
    public abstract double[] getSupportResolutions(String mapName);

    /**
     * Exposes the live map, not a copy.
     */
    protected Map<String, MapParameter> getDefaultMapParameters() {
        return this.defaultMapParameters;
    }

    /**
     * Replaces the map without touching supportedMapNames.
     */
    protected void setDefaultMapParameters(Map<String, MapParameter> defaultMapParameters) {
        this.defaultMapParameters = defaultMapParameters;
    }

    /**
     * 判断地图名是否合法，若不合法，抛出异常，否则返回MapParameter的拷贝
     *
     * @param mapParameter 所要校验的地图参数。
     * @return 地图参数拷贝，若参数为空或无效，抛出异常。
     */
    private MapParameter validateMapParameter(MapParameter mapParameter) {

        // Checks run in order: null request, unknown name, missing or invalid viewer (reported
        // with the map-name message), missing rectify type.
        if (null == mapParameter) {
            throw new IllegalArgumentException(
                    message.getMessage(ARMPResource.NULL_MAPPARAMETER));
        }
        if (!this.getNames().contains(mapParameter.name)) {
            throw new IllegalArgumentException(message.getMessage(
                    ARMPResource.MAP_NAME_NOT_EXIST, mapParameter.name));
        }
        if (null == mapParameter.viewer || !mapParameter.viewer.isValid()) {
            throw new IllegalArgumentException(message.getMessage(
                    ARMPResource.MAP_NAME_NOT_EXIST, mapParameter.name));
        }
        if (null == mapParameter.rectifyType) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_RECTIFYTYPEOFMAPPARAMETER));
        }
        // Returns a new MapParameter built from the request; rectification later works on this
        // object.
        return new MapParameter(mapParameter);
    }

    /**
     * 检查图片设置的合法性，若outputImageSetting所包含的格式不在支持格式列表中，则更改outputImageSetting的图片格式
     *
     * @param outputOption 图片输出属性
     * @return 校验后返回的outputImageSetting
     */
    private ImageOutputOption resolveOutputOption(String mapName, ImageOutputOption outputOption) {
        // A null option throws, using the null map parameter message.
        if (null == outputOption) {
            throw new IllegalArgumentException(message.getMessage(ARMPResource.NULL_MAPPARAMETER));
        }
        boolean isContained = false;
        // Works on a copy so the caller's option keeps its format and back color.
        ImageOutputOption validateImageSetting = new ImageOutputOption(outputOption);
        if (validateImageSetting.backColor == null) {
            validateImageSetting.backColor = new Color(255, 255, 255);
        }
        OutputFormat[] formats = this.getSupportImageFormat(mapName);
        // An unsupported format becomes the first supported one: GIF requested with PNG and JPG
        // supported yields PNG; a null or empty list keeps the requested format.
        if (formats != null && formats.length > 0) {
            for (OutputFormat format : formats) {
                if (format.equals(outputOption.format)) {
                    isContained = true;
                }
            }
            if (!isContained) {
                validateImageSetting.format = formats[0];
            }
        }
        return validateImageSetting;
    }

    /**
     * 获取对应输出的URL
     *
     * @param filePath
     * @return
     */
    private String toOutputUrl(String filePath) {
        // Strips the output directory prefix: "/data/out/temp/World_256x256/N5000/3/7.png" under
        // "/data/out/" leaves "temp/World_256x256/N5000/3/7.png", appended to the output site
        // after a slash.
        String urlPath = filePath.replace(this.getOutputDirectory(), "");
        // The output site must be configured whenever a URL result is requested.
        String baseURL = this.setting.getOutputSite();
        if (!baseURL.endsWith("/")) {
            baseURL += "/";
        }
        return baseURL + Tool.encodeURLWithUTF8(urlPath);
    }

    /**
     * 判断视图的地理范围与原始地理范围是否相交，仅边界相接不算相交
     *
     * @param viewerGeo 视图的地理范围
     * @param orgGeo    原始的地理范围
     * @return 判断结果
     */
    private boolean intersects(Rectangle2D viewerGeo, Rectangle2D orgGeo) {
        // Overlap rectangle of the two bounds; a view over x 0 to 10 and data over x 10 to 20 give
        // left1 = right1 = 10, which fails the strict test.
        double left1 = Math.max(viewerGeo.getLeft(), orgGeo.getLeft());
        double bottom1 = Math.max(viewerGeo.getBottom(), orgGeo.getBottom());
        double right1 = Math.min(viewerGeo.getRight(), orgGeo.getRight());
        double top1 = Math.min(viewerGeo.getTop(), orgGeo.getTop());
        return top1 > bottom1 && right1 > left1;
    }


    /**
     * 计算出来符合条件的图片字节数组
     *
     * @param mapParameter
     * @param option
     * @param resolution
     * @return
     */
    private byte[] renderTileBytes(MapParameter mapParameter, ImageOutputOption option, double resolution) {
        // null from outputImage becomes an empty array so renderToImage needs only one emptiness
        // check.
        byte[] data = outputImage(mapParameter, option, resolution);
        return data != null ? data : new byte[0];
    }

    /**
     * 构建普通地图文件的缓存路径
     *
     * @param mapParameter
     * @param option
     * @param addSuffix
     * @return
     */
    private String buildCacheFilePath(MapParameter mapParameter, ImageOutputOption option, boolean addSuffix) {
        // Layout is "<out>/temp/<name>_<W>x<H>[_t]/<scale>/<col>/<row>[_<millis>].<ext>".
        StringBuffer buff = new StringBuffer();
        buff.append(REPLACEMENT);
        String name = mapParameter.name.trim();
        buff.append(this.sanitizeFileName(name));
        buff.append("_");
        buff.append(mapParameter.viewer.getWidth());
        buff.append("x");
        buff.append(mapParameter.viewer.getHeight());
        if (option.transparent) {
            buff.append("_t");
        }
        buff.append(REPLACEMENT);
        String scaleName = null;
        // A scale above 1 gives "N" plus its truncated value, so 25000 gives "N25000"; a
        // fractional scale such as 0.0002 gives round(1 / 0.0002) = "5000".
        if (mapParameter.scale > 1) {
            scaleName = "N" + ((long) mapParameter.scale);
        } else {
            long scale = Math.round(1.0 / mapParameter.scale);
            scaleName = String.valueOf(scale);
        }
        // col and row are the view center's pixel offset from the origin at the view resolution:
        // center x 1280, origin x 0 and resolution 10 give column 128; rows grow downward from the
        // origin.
        int col = (int) Math.round((mapParameter.viewBounds.center().x - this.getOrigin(name).x)
                / (mapParameter.viewBounds.width() / mapParameter.viewer.getWidth()));
        int row = (int) Math.round((this.getOrigin(name).y - mapParameter
                .viewBounds.center().y)
                / (mapParameter.viewBounds.height() / mapParameter.viewer.getHeight()));

        buff.append(scaleName);
        buff.append(REPLACEMENT);
        buff.append(col);
        buff.append(REPLACEMENT);
        buff.append(row);
        if (addSuffix) {
            buff.append(String.format("_%d", System.currentTimeMillis()));
        }
        buff.append(".");
        buff.append(TileTool.getImageFilePostfix(option.format));

        // Backslashes are turned into forward slashes so the same path can be stripped in
        // toOutputUrl.
        return (this.getOutputDirectory() + CACHE_DIR + buff.toString()).replaceAll("\\\\", "/");
    }

    private String sanitizeFileName(String name) {
        // Strips characters not allowed in file names: "a/b:c" becomes "abc"; clearCache applies
        // the same rule to build its pattern.
        return name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * 生成空白图像路径
     *
     * @param mapParameter
     * @param option
     * @return
     */
    private String buildBlankImagePath(MapParameter mapParameter, ImageOutputOption option) {
        // Marks the passed parameter, which is the result's parameter, as showing a blank image.
        mapParameter.customParams = "blankImage";
        String fileName = option.transparent ? "transparent.png" : "blank.png";
        // One blank file per viewer size and transparency, such as "<out>/temp/256x256_blank.png",
        // shared by all maps.
        String path = this.getOutputDirectory() + CACHE_DIR + REPLACEMENT
                + mapParameter.viewer.getWidth() + "x" + mapParameter.viewer.getHeight() + "_" + fileName;
        return path.replaceAll("\\\\", "/");
    }

    private String getOutputDirectory() {
        // Always ends with one forward slash, so CACHE_DIR can be appended directly.
        return Tool.getOutputPath(setting.getOutputPath()).replaceAll("\\\\", "/") + "/";
    }

    /**
     * 由左边界的值，换算到对应的的index
     *
     * @param left           左边界。
     * @param orLeft         原点横坐标。
     * @param resolution     当前分辨率。
     * @param tileImageWidth 单块瓦片图片实际宽度。
     * @return 对应的index。
     */
    protected int getLeft(double left, double orLeft, double resolution,
                          int tileImageWidth) {
        // The tile width in geographic units is pixels times resolution.
        return this.getLeftIndex(left, orLeft, tileImageWidth * resolution, tileImageWidth);
    }

    /**
     * 原点至指定坐标的瓦片数
     *
     * @param min            指定坐标
     * @param orLeft         原点横坐标
     * @param tileWidth      一块瓦片的地理宽度
     * @param tileWidthCount 单块瓦片图片的像素宽度
     * @return 指定点的瓦片数量
     */
    protected int getLeftIndex(double min, double orLeft, double tileWidth,
                               int tileWidthCount) {
        // Left edges are rounded as a left boundary (isRight false).
        return TiledMapProviderBase.this.getTileIndex(min, orLeft, tileWidth, false, tileWidthCount);
    }

    /**
     * 将右边界的值，换算到对应的的index。
     *
     * @param right          右边界
     * @param orLeft         原点横坐标
     * @param resolution     当前分辨率
     * @param tileImageWidth 单块瓦片图像的宽度
     * @return 右边界对应的index
     */
    protected int getRight(double right, double orLeft, double resolution,
                           int tileImageWidth) {
        // Right edges are rounded as a right boundary, giving the exclusive end column used in
        // outputImage.
        return this.getTileIndex(right, orLeft, tileImageWidth * resolution, true, tileImageWidth);
    }

    protected int getTopIndex(double origin, double max, double tileHeight, int CountPerTile) {
        return TiledMapProviderBase.this.getTileIndex(origin, max, tileHeight, false, CountPerTile);
    }


    protected int getTop(double origin, double top, double resolution,
                         int countPerTile) {
        // Converts the resolution into a tile height in geographic units before indexing.
        return getTopIndex(origin, top, resolution * countPerTile, countPerTile);
    }

    /**
     * 将底部边界的值，换算到对应的index
     *
     * @param origin       原点纵坐标
     * @param bottom       底部边界
     * @param resolution   当前分辨率
     * @param countPerTile 单块瓦片图片的像素高度
     * @return 图块bottom边界
     */
    protected int getBottom(double origin, double bottom, double resolution, int countPerTile) {
        // The origin comes first so the bottom row is counted downward from it, rounded as an end
        // boundary.
        return this.getTileIndex(origin, bottom, countPerTile * resolution, true, countPerTile);
    }


    /**
     * 获取坐标对应的瓦片index，并记录坐标是否未与瓦片边界对齐
     *
     * @param max          起点坐标
     * @param min          要获取index的坐标
     * @param tileWidth    一块瓦片的地理大小
     * @param isRight      是否是右边界
     * @param countPerTile 单块瓦片图片的像素大小
     * @return 瓦片index
     */
    protected int getTileIndex(double max, double min, double tileWidth, boolean isRight,
                               int countPerTile) {
        // If the distance lies more than one pixel's geographic size from both tile edges, the
        // flag is set: tile 2560 units over 256 pixels gives 10 per pixel, so 5125 (remainder 5)
        // is aligned but 5200 (remainder 80) is not.
        double remainder = Math.abs((max - min) % tileWidth);
        if (!(remainder < tileWidth / countPerTile) && !(tileWidth - remainder < tileWidth / countPerTile)) {
            this.tileMisaligned = true;
        }
        return TileTool.getTileIndex(max, min, tileWidth, countPerTile, isRight);
    }

    /**
     * Set to true by getTileIndex; the shown code never sets it back to false.
     */
    private boolean tileMisaligned = false;

    /**
     * Drawn from by fillWatermark to decide per request whether to apply a mark.
     */
    private Random random = new Random();

    /**
     * 获取对应请求分辨率图像地等比例缩放分辨率
     *
     * @param resolution          分辨率
     * @param defaultMapParameter 地图配置参数
     * @return 返回缩放后的分辨率
     */
    protected double getResolutoinByScale(double resolution, MapParameter defaultMapParameter) {
        // Scales by the default's scale over its resolution: default 2560 units over 256 pixels
        // give 10, so resolution 5 at scale 0.0001 yields 5 * 0.0001 / 10 = 0.00005.
        double defResolution = defaultMapParameter.viewBounds.width() / defaultMapParameter.viewer.getWidth();
        return resolution * defaultMapParameter.scale / defResolution;
    }

    /**
     * 0 leaves the default view bounds alone; a subclass must set a positive value before init
     * runs to rescale them.
     */
    protected double dpi = 0;

    /**
     * 初始化方法
     *
     * @param setting
     */
    protected void init(MapProviderSetting setting) {

        // Order matters: the setting is checked and stored before the hooks run, since they may
        // read it.
        this.checkSetting(setting);

        this.setting = setting;

        List<String> tempMapList = this.initSupportedMapNames();
        // A null name list is logged and replaced by an empty list instead of failing.
        if (null == tempMapList) {
            logger.error(message.getMessage(
                    ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPLIST_FAILED,
                    this.getClass().toString()));
            tempMapList = new ArrayList<String>();
        }
        this.supportedMapNames = new ArrayList<String>();
        this.supportedMapNames.addAll(tempMapList);
        Map<String, MapParameter> tempMapParamDic = this.initDefaultMapParameter();
        // A null parameter map is fatal and leaves the provider unusable.
        if (null == tempMapParamDic) {
            throw new IllegalStateException(message.getMessage(
                    ARMPResource.TILEDMAPPROVIDER_INIT_INITMAPSTATUS_FAILED,
                    this.getClass().toString()));
        } else if (dpi > 0) {
            // 设置了DPI的情况下，需要按DPI重新计算地图范围
            tempMapParamDic.forEach((mapName, mapParam) -> {
                // The ratio shrinks the view around its center: dpi 192 against a map dpi of 96
                // gives factor 2, so a 1000-unit-wide view becomes 500 wide.
                double factor = dpi / mapParam.dpi;
                // 新的范围值
                double boundsWidth = mapParam.viewBounds.width() / factor;
                double boundsHeight = mapParam.viewBounds.height() / factor;
                Point2D center = mapParam.viewBounds.center();
                mapParam.viewBounds.leftBottom.x = center.x - boundsWidth / 2.0;
                mapParam.viewBounds.leftBottom.y = center.y - boundsHeight / 2.0;
                mapParam.viewBounds.rightTop.x = center.x + boundsWidth / 2.0;
                mapParam.viewBounds.rightTop.y = center.y + boundsHeight / 2.0;
                mapParam.dpi = dpi;
            });
        }
        // The map is copied into a new HashMap, but its values are the same objects, including any
        // rescaled above.
        this.defaultMapParameters = new HashMap<String, MapParameter>();
        this.defaultMapParameters.putAll(tempMapParamDic);
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) {
        // Tiled maps cannot be edited, so updating always throws.
        throw new UnsupportedOperationException("updateMap unsupported!");
    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        // Image output and cache are reported as supported for any name, without checking the
        // supported list.
        if (MapCapability.MapImage.equals(capability)) {
            return true;
        } else if (MapCapability.Cache.equals(capability)) {
            return true;
        }
        return false;
    }
}
