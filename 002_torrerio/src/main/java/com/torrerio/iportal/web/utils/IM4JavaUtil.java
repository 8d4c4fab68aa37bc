/*
 * Builds map thumbnail images by running ImageMagick's convert through im4java. The row-tile
 * joiners download each tile URL into a per-map temp folder and append the tiles left to right,
 * and joinRowPictures stacks the row strips top to bottom. The other methods resize, crop, copy,
 * blend, stamp markers or draw MVG vector scripts onto an image. Tiles are downloaded only when
 * parseTempPathInfo can read a numeric map id and a file prefix from the output path; otherwise
 * convert gets the URL unchanged. The drawing methods read the current size of outputImg, draw it
 * as the script's background and overwrite it, so the base image must already exist, for example
 * from createImage.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.process.StandardStream;
import org.slf4j.cal10n.LocLogger;

public class IM4JavaUtil {
    /**
     * Closing line of the outer graphic-context in each MVG script; it is appended with no
     * trailing line break.
     */
    public static final String POP_GRAPHIC_CONTEXT1 = " pop graphic-context";

    private IM4JavaUtil() {

    }

    /**
     * Resource bundle that backs the localized logger below.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            IPortalResource.class);

    /**
     * Used only by fetchRemoteImage, which logs URI and download failures at info level before
     * falling back to the raw URL.
     */
    private static final LocLogger logger = LogUtil
            .getLocLogger(IM4JavaUtil.class, resourceManager);
    /**
     * "+append" makes convert join its inputs left to right, and "-append" (below) joins them top
     * to bottom.
     */
    private static final String horizontalAppendOption = "+append";
    private static final String verticalAppendOption = "-append";

    /**
     * Joins tiles x1..x2 (inclusive) of row y into one horizontal strip, with the lowest x
     * leftmost, e.g. url ".../5/", y=3, x=7 gives ".../5/3/7.png". savePath is added last, so
     * convert treats it as the output; if x1 > x2, no input images are added.
     */
    public static void joinRowTiles(String url, int y, int x1, int x2,
            String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int x = x1; x <= x2; x++) {
            String imgURL = url + y + "/" + x + ".png";
            String imgUrl = fetchRemoteImage(map, imgURL);
            op.addImage(imgUrl);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * The loop variable named y goes into the "x=" parameter and the fixed x into "y=", e.g. x=4,
     * y=9 appends "&x=9&y=4". "&" is appended directly, so url is expected to end inside a query
     * string already.
     */
    public static void joinCloudRowTiles(String url, int x, int y1, int y2,
            String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int y = y1; y <= y2; y++) {
            String imgURL = url + "&" + "x=" + y + "&" + "y=" + x;
            String imgUrl = fetchRemoteImage(map, imgURL);
            op.addImage(imgUrl);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * Same strip-joining flow as joinRowTiles, but each tile URL comes from
     * MapThumbnailUtil.tdtUrl with the level, target code, source type and label flag.
     */
    public static void joinTiandituRowTiles(int y, int x1, int x2, int level,
            int targetCodeInt, SourceType sourceType, boolean isLabel,
            String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int x = x1; x <= x2; x++) {
            String imgUrl = MapThumbnailUtil.tdtUrl(x, y, level, targetCodeInt,
                    sourceType, isLabel);
            String imgURL = fetchRemoteImage(map, imgUrl);
            op.addImage(imgURL);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * Same strip-joining flow, with tile URLs built by MapThumbnailUtil.baiduUrl from x, the fixed
     * row y and the level.
     */
    public static void joinBaiduRowTiles(int y, int x1, int x2, int level,
            String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int x = x1; x <= x2; x++) {
            String imgUrl = MapThumbnailUtil.baiduUrl(x, y, level);
            String imgURL = fetchRemoteImage(map, imgUrl);
            op.addImage(imgURL);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * Same strip-joining flow, with tile URLs from MapThumbnailUtil.siweiUrl, which takes a
     * fractional zoom and a type string.
     */
    public static void joinSiweiRowTiles(int y, int x1, int x2, double zoom,
            String type, String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int x = x1; x <= x2; x++) {
            String imgUrl = MapThumbnailUtil.siweiUrl(x, y, zoom, type);
            String imgURL = fetchRemoteImage(map, imgUrl);
            op.addImage(imgURL);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * Same strip-joining flow, with tile URLs from MapThumbnailUtil.osmUrl.
     */
    public static void joinOSMRowTiles(int y, int x1, int x2, int level,
            String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(horizontalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int x = x1; x <= x2; x++) {
            String imgUrl = MapThumbnailUtil.osmUrl(x, y, level);
            String imgURL = fetchRemoteImage(map, imgUrl);
            op.addImage(imgURL);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * Stacks files vertically: every "{fileIndex}" in filePath is replaced by each index, e.g.
     * "row_{fileIndex}.png" over 0..2 stacks row_0, row_1 and row_2 from top to bottom. Local
     * paths fail the http pattern in fetchRemoteImage, so they pass through unchanged.
     */
    public static void joinRowPictures(int fileIndex1, int fileIndex2,
            String filePath, String savePath, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addRawArgs(verticalAppendOption);
        Map<String, String> map = parseTempPathInfo(savePath);
        for (int index = fileIndex1; index <= fileIndex2; index++) {
            String filePathTemp = filePath;
            filePathTemp = StringUtils.replace(filePathTemp, "{fileIndex}",
                    Integer.toString(index));
            String imgURL = fetchRemoteImage(map, filePathTemp);
            op.addImage(imgURL);
        }
        op.addImage(savePath);
        runConvertCmd(imPath, op);
    }

    /**
     * The "!" flag forces the exact width x height, ignoring aspect ratio. This method builds its
     * own ConvertCmd instead of going through runConvertCmd.
     */
    public static void resizeImage(String srcImg, String resizeImgPath,
            int width, int height, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(srcImg);
        op.resize(width, height, "!");
        op.addImage(resizeImgPath);
        ConvertCmd cmd = new ConvertCmd();
        // The search path is set only on Windows and only when imPath is not blank; elsewhere
        // convert is located the default way. stderr from convert is sent to standard error.
        if (StringUtils.isNotBlank(imPath) && System.getProperty("os.name")
                .toLowerCase().contains("windows")) {
            cmd.setSearchPath(imPath);
        }
        cmd.setErrorConsumer(StandardStream.STDERR);
        cmd.run(op);
    }

    /**
     * Crop geometry is the corner difference plus an offset, e.g. (10,20)-(110,70) gives a 100x50
     * region at +10+20, so x2 > x1 and y2 > y1 are expected.
     */
    public static void cutImage(int x1, int y1, int x2, int y2, String srcImg,
            String cutImg, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(srcImg);
        op.crop(x2 - x1, y2 - y1, x1, y1);
        op.addImage(cutImg);
        runConvertCmd(imPath, op);
    }

    /**
     * The crop is given a width and height but no offset.
     */
    public static void copyImage(int width, int height, String srcImg,
            String destImg, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(srcImg);
        op.crop(width, height);
        op.addImage(destImg);
        runConvertCmd(imPath, op);
    }

    /**
     * Runs convert with no operators, so the only change is whatever format convert picks for
     * destImg.
     */
    public static void copyImage(String srcImg, String destImg, String imPath)
            throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(srcImg);
        op.addImage(destImg);
        runConvertCmd(imPath, op);
    }

    /**
     * Blends image2 over image1 at offset (x,y) using dissolve and writes the result back over
     * image1. If image2 is an http(s) URL, it is first downloaded into the temp folder derived
     * from image1's path.
     */
    public static void composeImage(int x, int y, String image1, String image2,
            String alpha1, String alpha2, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(image1);
        op.compose("dissolve");
        // dissolve takes source percent, then destination percent; image2 is the source here, so
        // alpha2 comes first, e.g. alpha1 "100" and alpha2 "60" give "compose:args=60,100".
        op.define("compose:args=" + alpha2 + "," + alpha1);
        Map<String, String> tmpImgUrlAndPrefix = parseTempPathInfo(image1);
        op.addImage(fetchRemoteImage(tmpImgUrlAndPrefix, image2));
        // Only an offset is set, so image2 keeps its own size.
        op.geometry(null, null, x, y);
        op.composite();
        op.addImage(image1);
        runConvertCmd(imPath, op);
    }

    /**
     * Draws markerPath scaled to markerWidth x markerHeight with its top-left at (x,y) using the
     * MVG "image Over" primitive, then writes the result to outputImg.
     */
    public static void addMarkerToImage(String inputImg, int x, int y,
            int markerWidth, int markerHeight, String markerPath,
            String outputImg, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.addImage(inputImg);
        op.draw("image Over " + x + "," + y + " " + markerWidth + ","
                + markerHeight + " '" + markerPath + "'");
        op.addImage(outputImg);
        runConvertCmd(imPath, op);
    }

    /**
     * Composites markers in chunks of up to 100 per convert run. If the list is empty or null, the
     * method returns without writing outputImg at all.
     */
    public static void batchAddMarkersToImage(String inputImg,
            List<MapThumbnailCreator.IMMarkerInfo> imMarkerInfos, double layerOpacity,
            String outputImg, String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        if (CollectionUtils.isEmpty(imMarkerInfos)) {
            return;
        }
        int size = imMarkerInfos.size();
        // Ceiling division, e.g. 250 markers gives 3 chunks: [0,100), [100,200) and [200,250).
        int collectionNum = size % 100 == 0 ? size / 100 : (size / 100) + 1;
        for (int i = 0; i < collectionNum; i++) {
            int begin = i * 100, end = (i + 1) * 100;
            // Clamps the last chunk's end to the list size; a full last chunk (e.g. 200 of 200)
            // gets the same end either way.
            if (i == collectionNum - 1)
                end = size;
            List<MapThumbnailCreator.IMMarkerInfo> markers = imMarkerInfos.subList(begin, end);
            IMOperation op = new IMOperation();
            // Only the first chunk reads inputImg; each later chunk reads the outputImg written by
            // the previous run, so markers accumulate.
            op.addImage(i == 0 ? inputImg : outputImg);
            for (MapThumbnailCreator.IMMarkerInfo markerInfo : markers) {
                op.compose("dissolve");
                // Source percent is layerOpacity*100 and destination stays 100, e.g. 0.6 gives
                // "60.0,100". Each marker is then placed with its own size and offset.
                op.define("compose:args=" + (layerOpacity * 100) + ",100");
                op.addImage(markerInfo.markerPath);
                op.geometry(markerInfo.width, markerInfo.height, markerInfo.x,
                        markerInfo.y);
                op.composite();
            }
            op.addImage(outputImg);
            runConvertCmd(imPath, op);
        }
    }

    /**
     * For each chunk of up to 100 points, writes an MVG script that draws the current outputImg as
     * the background and each point as a circle, then renders the script back over outputImg.
     * Returns without touching the image when the list is empty or null.
     */
    public static void batchAddPointsToImage(String outputImg,
            List<MapThumbnailCreator.IMPointInfo> imPointInfos, double layerOpacity, String imPath,
            Integer mapId) throws IOException, InterruptedException,

                    IM4JavaException {
        if (CollectionUtils.isEmpty(imPointInfos)) {
            return;
        }
        int size = imPointInfos.size();
        int collectionNum = size % 100 == 0 ? size / 100 : (size / 100) + 1;
        for (int i = 0; i < collectionNum; i++) {
            int begin = i * 100, end = (i + 1) * 100;
            if (i == collectionNum - 1) {
                end = size;
            }
            // 每次处理 100 个点附加到 outputImg 上
            List<MapThumbnailCreator.IMPointInfo> points = imPointInfos.subList(begin, end);
            // Drops the last four characters as if they were ".png", e.g. "thumb.png" becomes
            // "thumb_points.mvg". Every chunk reuses this name, and getTempFilePath deletes the
            // previous script.
            String outputImgName = new File(outputImg).getName();
            String pointsMvgPath = StringUtils.substring(outputImgName, 0,
                    outputImgName.length() - ".png".length()) + "_points.mvg";
            pointsMvgPath = getTempFilePath(mapId, pointsMvgPath);
            // Re-read on every chunk because the previous run rewrote outputImg; the viewbox and
            // background must match its current size.
            BufferedImage image = ImageIO.read(new File(outputImg));
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();
            StringBuilder sbForPoints = new StringBuilder();
            sbForPoints.append("push graphic-context \r\n");
            sbForPoints.append("  viewbox 0 0 " + imageWidth + " " + imageHeight
                    + " \r\n");
            sbForPoints.append("  push graphic-context \r\n");
            // The existing image becomes the first layer, so the circles are drawn on top of it.
            sbForPoints
                    .append("    image src-over 0,0 " + imageWidth + ","
                            + imageHeight + " '" + (outputImg) + "'"
                            + " \r\n");
            sbForPoints.append("  pop graphic-context \r\n");
            for (MapThumbnailCreator.IMPointInfo point : points) {
                // Fills in default style values before any getter below is read.
                MapThumbnailUtil.setDefaultIfNullOrNotValid(point.pointStyle);
                PointStyle pointStyle = point.pointStyle;
                sbForPoints.append("  push graphic-context \r\n");
                // toMvgToken strips whitespace, quotes and backslashes so the colour stays one
                // token inside the quotes.
                sbForPoints.append(
                        "    fill \'" + toMvgToken(pointStyle.getFillColor()) + "\' \r\n");
                // Style opacities are scaled by the layer opacity, e.g. a fill opacity of 0.8 in a
                // 0.5 layer gives 0.4.
                appendStrokeStyle(sbForPoints,
                        pointStyle.getFillOpacity() * layerOpacity,
                        pointStyle.getStrokeColor(),
                        pointStyle.getStrokeOpacity() * layerOpacity,
                        pointStyle.getStrokeWidth(),
                        pointStyle.getStrokeLinecap(),
                        pointStyle.getStrokeDashstyle());
                // MVG circle takes the centre and a point on the edge, e.g. centre (50,40) with
                // radius 6 gives "circle 50,40 56,40".
                sbForPoints.append("    circle " + point.x + "," + point.y + " "
                        + (point.x + pointStyle.getPointRadius()) + ","
                        + point.y + " \r\n");
                sbForPoints.append("  pop graphic-context \r\n");
            }
            sbForPoints.append(POP_GRAPHIC_CONTEXT1);
            // The writer is closed in finally so the script is complete on disk before convert
            // reads it; FileWriter uses the platform default charset.
            BufferedWriter writerForPoints = new BufferedWriter(
                    new FileWriter(pointsMvgPath));
            try {
                writerForPoints.write(sbForPoints.toString());
            } finally {
                writerForPoints.close();
            }
            IMOperation op = new IMOperation();
            // The .mvg extension makes convert read the script as a vector drawing, and the
            // rendered result overwrites outputImg.
            op.addRawArgs(pointsMvgPath);
            op.addImage(outputImg);
            runConvertCmd(imPath, op);
        }
    }

    /**
     * Draws one polyline from points, each entry {x, y}, onto outputImg through a temporary
     * "_polyline.mvg" script, with the same background-then-shape layout as the points method.
     */
    public static void addPolylineToImage(String outputImg, int[][] points,
            LineStyle lineStyle, double layerOpacity, String imPath,
            Integer mapId) throws IOException, InterruptedException,

                    IM4JavaException {
        MapThumbnailUtil.setDefaultIfNullOrNotValid(lineStyle);
        String outputImgName = new File(outputImg).getName();
        String polylineMvgPath = StringUtils.substring(outputImgName, 0,
                outputImgName.length() - ".png".length())
                + "_polyline.mvg";
        polylineMvgPath = getTempFilePath(mapId, polylineMvgPath);
        BufferedImage image = ImageIO.read(new File(outputImg));
        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();
        StringBuilder sbForPolyline = new StringBuilder();
        sbForPolyline.append("push graphic-context \r\n");
        sbForPolyline.append("  viewbox 0 0 " + imageWidth + " " + imageHeight
                + " \r\n");
        sbForPolyline.append("  push graphic-context \r\n");
        sbForPolyline.append("    image src-over 0,0 " + imageWidth + ","
                + imageHeight + " '" + (outputImg) + "'" + " \r\n");
        // Setting fill to none means only the stroke is drawn, even though appendStrokeStyle still
        // writes a fill-opacity.
        sbForPolyline.append("    fill \'none\' \r\n");
        appendStrokeStyle(sbForPolyline,
                lineStyle.getFillOpacity() * layerOpacity,
                lineStyle.getStrokeColor(),
                lineStyle.getStrokeOpacity() * layerOpacity,
                lineStyle.getStrokeWidth(), lineStyle.getStrokeLinecap(),
                lineStyle.getStrokeDashstyle());
        sbForPolyline.append("    polyline");
        // Each vertex becomes " x,y", e.g. {{0,0},{10,5}} gives "polyline 0,0 10,5".
        for (int i = 0; i < points.length; i++) {
            sbForPolyline.append(" ").append(points[i][0]).append(",")
                    .append(points[i][1]);
        }
        sbForPolyline.append(" \r\n");
        sbForPolyline.append("  pop graphic-context \r\n");
        sbForPolyline.append(POP_GRAPHIC_CONTEXT1);
        BufferedWriter writerForPolyline = new BufferedWriter(
                new FileWriter(polylineMvgPath));
        try {
            writerForPolyline.write(sbForPolyline.toString());
        } finally {
            writerForPolyline.close();
        }
        IMOperation op = new IMOperation();
        op.addRawArgs(polylineMvgPath);
        op.addImage(outputImg);
        runConvertCmd(imPath, op);
    }

    /**
     * Resolves the script path under ./resources/thumbnail/temp/<mapId>/ with
     * Tool.getApplicationPath. A null mapId throws NullPointerException from toString. The points
     * and polyline scripts also pass through here, despite the parameter name.
     */
    private static String getTempFilePath(Integer mapId, String polygonMvgPath)
            throws IOException {
        String polygonTempFolderPath = Tool.getApplicationPath(
                "./resources/thumbnail/temp/" + mapId.toString() + "/"
                        + polygonMvgPath);
        File polygonTempFile = new File(
                polygonTempFolderPath);
        // Creates the per-map folder on first use so that the FileWriter can open the file.
        if (!polygonTempFile.getParentFile().exists()) {
            FileUtils.forceMkdirParent(polygonTempFile);
        }
        // Removes a leftover script of the same name before the caller writes a new one.
        if (polygonTempFile.exists()) {
            FileUtils.deleteQuietly(polygonTempFile);
        }
        return polygonTempFolderPath;
    }

    /**
     * Writes the shared fill-opacity, stroke, stroke-opacity, stroke-width and stroke-linecap
     * lines. strokeDashstyle is then mapped to a dash array scaled by the stroke width. Any other
     * value, including null, adds no dash array, so the line stays solid.
     */
    private static void appendStrokeStyle(StringBuilder sbForPolyline,
            double fillOpacity, String strokeColor, double strokeOpacity,
            double strokeWidth, String strokeLineCap, String strokeDashstyle) {
        sbForPolyline
                .append("    fill-opacity " + fillOpacity + " \r\n");
        sbForPolyline.append("    stroke \'" + toMvgToken(strokeColor) + "\'" + " \r\n");
        sbForPolyline
                .append("    stroke-opacity " + strokeOpacity + " \r\n");
        sbForPolyline.append("    stroke-width " + strokeWidth + " \r\n");
        sbForPolyline.append("    stroke-linecap  " + toMvgToken(strokeLineCap) + " \r\n");
        if ("dash".equals(strokeDashstyle)) {
            // Equal dash and gap of four widths, e.g. width 2 gives "8.0,8.0".
            sbForPolyline.append("    stroke-dasharray " + 4 * strokeWidth + ","
                    + 4 * strokeWidth + " \r\n");
        } else if ("dashdot".equals(strokeDashstyle)) {
            // Dash, gap, a 1-pixel dot, gap, e.g. width 2 gives "8.0,8.0,1,8.0".
            sbForPolyline
                    .append("    stroke-dasharray " + 4 * strokeWidth + ","
                            + 4 * strokeWidth + ",1," + 4 * strokeWidth
                            + " \r\n");
        } else if ("dot".equals(strokeDashstyle)) {
            // Dot pattern: 1 pixel on, then four widths off.
            sbForPolyline
                    .append("    stroke-dasharray 1," + 4 * strokeWidth + " \r\n");
        } else if ("longdash".equals(strokeDashstyle)) {
            // Long dash of eight widths with a gap of four widths, e.g. width 2 gives "16.0,8.0".
            sbForPolyline
                    .append("    stroke-dasharray " + 8 * strokeWidth + ","
                            + 4 * strokeWidth + " \r\n");
        } else if ("longdashdot".equals(strokeDashstyle)) {
            // Long dash, gap, a 1-pixel dot, then a gap.
            sbForPolyline.append(
                    "    stroke-dasharray " + 8 * strokeWidth + ","
                            + 4 * strokeWidth + ",1," + 4 * strokeWidth
                            + " \r\n");
        }
    }

    /**
     * Draws one filled polygon onto outputImg through a temporary "_polygon.mvg" script, with the
     * same layout as the polyline method except for the fill colour and the closed polygon
     * primitive.
     */
    public static void addPolygonToImage(String outputImg, int[][] points,
            PolygonStyle polygonStyle, double layerOpacity, String imPath,
            Integer mapId) throws IOException, InterruptedException,

                    IM4JavaException {
        MapThumbnailUtil.setDefaultIfNullOrNotValid(polygonStyle);
        String outputImgName = new File(outputImg).getName();
        String polygonMvgPath = StringUtils.substring(outputImgName, 0,
                outputImgName.length() - ".png".length())
                + "_polygon.mvg";
        polygonMvgPath = getTempFilePath(mapId, polygonMvgPath);
        BufferedImage image = ImageIO.read(new File(outputImg));
        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();
        StringBuilder sbForPolygon = new StringBuilder();
        sbForPolygon.append("push graphic-context \r\n");
        sbForPolygon.append("  viewbox 0 0 " + imageWidth + " " + imageHeight
                + " \r\n");
        sbForPolygon.append("  push graphic-context \r\n");
        sbForPolygon.append("    image src-over 0,0 " + imageWidth + ","
                + imageHeight + " '" + (outputImg) + "'" + " \r\n");
        // The fill colour comes from the style, and its opacity is written by appendStrokeStyle
        // below.
        sbForPolygon.append(
                "    fill \'" + toMvgToken(polygonStyle.getFillColor()) + "\' \r\n");
        appendStrokeStyle(sbForPolygon,
                polygonStyle.getFillOpacity() * layerOpacity,
                polygonStyle.getStrokeColor(),
                polygonStyle.getStrokeOpacity() * layerOpacity,
                polygonStyle.getStrokeWidth(),
                polygonStyle.getStrokeLinecap(),
                polygonStyle.getStrokeDashstyle());
        sbForPolygon.append("    polygon");
        for (int i = 0; i < points.length; i++) {
            sbForPolygon.append(" ").append(points[i][0]).append(",")
                    .append(points[i][1]);
        }
        sbForPolygon.append(" \r\n");
        sbForPolygon.append("  pop graphic-context \r\n");
        sbForPolygon.append(POP_GRAPHIC_CONTEXT1);
        BufferedWriter wtiterForPolygon = new BufferedWriter(
                new FileWriter(polygonMvgPath));
        try {
            wtiterForPolygon.write(sbForPolygon.toString());
        } finally {
            wtiterForPolygon.close();
        }
        IMOperation op = new IMOperation();
        op.addRawArgs(polygonMvgPath);
        op.addImage(outputImg);
        runConvertCmd(imPath, op);
    }

    /**
     * Creates a solid white canvas of width x height: -size sets the dimensions of the xc:
     * pseudo-image, which is written to bgImage as the base for later drawing.
     */
    public static void createImage(int width, int height, String bgImage,
            String imPath)
                    throws IOException, InterruptedException, IM4JavaException {
        IMOperation op = new IMOperation();
        op.size(width, height);
        op.addRawArgs("xc:#ffffff");
        op.addImage(bgImage);
        runConvertCmd(imPath, op);
    }

    /**
     * A new ConvertCmd is created on every call and passed to ImageMagickRunner together with the
     * ImageMagick path.
     */
    public static void runConvertCmd(String imPath, IMOperation op)
            throws IOException, InterruptedException, IM4JavaException {
        ConvertCmd convertCmd = new ConvertCmd();
        ImageMagickRunner.run(imPath, op, convertCmd);
    }

    /**
     * Returns a local temp-file path when the download succeeds, and otherwise the original url,
     * so convert can still try the url itself. A null map and non-http(s) strings, such as local
     * paths, are returned untouched.
     */
    private static String fetchRemoteImage(Map<String, String> map, String url)
            throws IOException {
        if (map == null) {
            return url;
        }
        Pattern pattern = Pattern.compile("^(https|http)://.*");
        Matcher matcher = pattern.matcher(url);
        if (!matcher.matches()) {
            return url;
        }
        URI urlObj = null;
        try {
            urlObj = new URI(url);
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
            return url;
        }
        String tmpImgPrefix = map.get("tmpImgPrefix");
        // A random UUID keeps tiles that share one prefix from overwriting each other, e.g.
        // "thumb_tile_<uuid>.png".
        String tmpImgName = tmpImgPrefix + "_tile_"
                + UUID.randomUUID()
                + ".png";
        String folderPath = Tool.getApplicationPath(
                "./resources/thumbnail/temp/" + map.get("mapId"));
        String tmpImgPath = folderPath + File.separatorChar + tmpImgName;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            FileUtils.forceMkdir(folder);
        }
        HttpGet req = new HttpGet(urlObj);
        req.setHeader("Connection", "keep-alive");
        req.setHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");
        // Resources close in reverse order (file stream, response, then client), and a new client
        // is built for each tile.
        try (
                CloseableHttpClient httpClient = HttpClients.createDefault();
                CloseableHttpResponse res = httpClient.execute(req);
                FileOutputStream out = new FileOutputStream(tmpImgPath);) {
            try (
                    InputStream content = res.getEntity().getContent();) {
                int status = res.getStatusLine().getStatusCode();
                // A non-200 status falls back to the url.
                if (status != HttpStatus.SC_OK) {
                    return url;
                }
                // Copies the body in 1 KB chunks until the stream reports end of data.
                byte[] readBytes = new byte[1024];
                int size = 0;
                while ((size = content.read(readBytes)) != -1) {
                    out.write(readBytes, 0, size);
                }
                out.flush();

            }
            return tmpImgPath;
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
            return url;
        }
    }

    /**
     * Removes whitespace, single and double quotes and backslashes, e.g. "#ff 00'00" becomes
     * "#ff0000". A null value stays null.
     */
    private static String toMvgToken(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[\\s'\"\\\\]", "");
    }

    /**
     * Splits on "/" or "\" and takes the parent folder as the map id and the file name before its
     * first dot as the prefix, e.g. ".../temp/42/thumb.png" gives "42" and "thumb". It returns
     * null when the path is empty, has no folder part, or has a non-numeric parent.
     */
    private static Map<String, String> parseTempPathInfo(String tempPath) {
        String mapId = null;
        String tmpImgPrefix = null;
        if (StringUtils.isNotEmpty(tempPath)) {
            String[] pathPart = tempPath.split("[\\\\\\/]");
            if (pathPart.length > 1) {
                try {
                    // The int round-trip normalises the id, e.g. "007" becomes "7"; values beyond
                    // int range throw NumberFormatException and so yield null.
                    mapId = Integer
                            .valueOf(Integer
                                    .parseInt(pathPart[pathPart.length - 2]))
                            .toString();
                    tmpImgPrefix = pathPart[pathPart.length - 1].split("[.]")[0];
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        // Also rejects an empty prefix, e.g. a file named ".png" splits to "" and makes the method
        // return null.
        if (StringUtils.isEmpty(mapId) || StringUtils.isEmpty(tmpImgPrefix)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("mapId", mapId);
        map.put("tmpImgPrefix", tmpImgPrefix);
        return map;
    }

}
