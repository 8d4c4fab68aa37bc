/*
 * Builds the UTFGrid of one tile. Feature geometries are converted to prepared JTS geometries
 * once. Each cell rectangle is then tested against them from the last to the first, and the first
 * hit becomes the cell's feature. A feature gets a key index the first time a cell picks it, so
 * keys and data hold only features seen in some cell, in order of first appearance, scanning rows
 * top to bottom and columns left to right.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * 生成一个瓦片的 UTFGrid：瓦片按 pixCell 像素一格划分，每格记下覆盖它的最上层（最后一个）要素。
 * 格子中的字符按 UTFGrid 规范编码（序号加 32，跳过双引号和反斜杠），序号 0 表示没有要素；
 * keys 为各序号对应的要素标识，data 为要素标识到其属性的映射。
 */
public class GridShop {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final int width;

    private final int height;

    /**
     * Map coordinates of the top-left corner of tile column 0, row 0; columns grow to the right
     * and rows grow downward.
     */
    private final Point2D origin;

    private final int cellPixels;

    /**
     * @param width  瓦片宽度（像素）
     * @param height 瓦片高度（像素）
     * @param origin 瓦片行列号的原点（左上角）
     * @param pixCell 一个格子的边长（像素）
     */
    public GridShop(int width, int height, Point2D origin, int pixCell) {
        this.width = width;
        this.height = height;
        this.origin = origin;
        // A non-positive cell size falls back to 1 pixel, which also keeps the row and column
        // counts from dividing by zero.
        this.cellPixels = pixCell <= 0 ? 1 : pixCell;
    }

    /**
     * @param gridXIndex 瓦片列号
     * @param gridYIndex 瓦片行号
     * @param resolution 一个像素对应的地图单位长度
     * @param features   要素，按绘制顺序排列，可为 null
     */
    public UTFGridResult getUTFGridResult(int gridXIndex, int gridYIndex, double resolution, Feature[] features) {
        // For example, width 256, resolution 2 and column 3 give left = origin.x + 1536; rows
        // subtract because y decreases going down the tile.
        double left = origin.x + (double) gridXIndex * width * resolution;
        double top = origin.y - (double) gridYIndex * height * resolution;
        double cellSize = cellPixels * resolution;
        // Ceiling division gives a partial cell at the right or bottom edge its own column or row;
        // for example, width 250 with 4-pixel cells gives 63 columns.
        int cols = (width + cellPixels - 1) / cellPixels;
        int rows = (height + cellPixels - 1) / cellPixels;

        List<PreparedGeometry> shapes = new ArrayList<>();
        List<Feature> shapeFeatures = new ArrayList<>();
        // Null features and null or empty geometries are dropped. shapes and shapeFeatures
        // therefore stay parallel, but their positions differ from the input array whenever
        // something is skipped.
        if (features != null) {
            for (Feature feature : features) {
                org.locationtech.jts.geom.Geometry shape = feature == null ? null : toJts(feature.geometry);
                if (shape != null && !shape.isEmpty()) {
                    // Preparing each geometry speeds up the many intersects calls made against it,
                    // one for each cell.
                    shapes.add(PreparedGeometryFactory.prepare(shape));
                    shapeFeatures.add(feature);
                }
            }
        }

        List<String> keys = new ArrayList<>();
        // Index 0 is reserved for cells with no feature, which is why keys starts with an empty
        // string.
        keys.add("");
        Map<Feature, Integer> keyIndexes = new HashMap<>();
        Map<String, Map<String, String>> data = new LinkedHashMap<>();
        String[] grid = new String[rows];
        for (int row = 0; row < rows; row++) {
            StringBuilder line = new StringBuilder(cols);
            for (int col = 0; col < cols; col++) {
                double cellLeft = left + col * cellSize;
                double cellTop = top - row * cellSize;
                // intersects also counts boundaries that only touch, so a feature lying on a cell
                // edge marks the cells on both sides.
                org.locationtech.jts.geom.Geometry cell = FACTORY
                        .toGeometry(new Envelope(cellLeft, cellLeft + cellSize, cellTop - cellSize, cellTop));
                int index = 0;
                // Scanning from the end finds the last-drawn feature, which is the one on top.
                for (int i = shapes.size() - 1; i >= 0; i--) {
                    if (shapes.get(i).intersects(cell)) {
                        Feature feature = shapeFeatures.get(i);
                        Integer known = keyIndexes.get(feature);
                        if (known == null) {
                            // i is the position in the filtered list, and it becomes the key only
                            // when the feature has neither a usable numeric ID nor a string ID.
                            String key = keyOf(feature, i);
                            keys.add(key);
                            known = keys.size() - 1;
                            keyIndexes.put(feature, known);
                            // If two features give the same key string, keys lists that string
                            // twice and data keeps the attributes of the later one.
                            data.put(key, attributes(feature));
                        }
                        index = known;
                        break;
                    }
                }
                line.append(encode(index));
            }
            grid[row] = line.toString();
        }
        UTFGridResult result = new UTFGridResult();
        result.setGrid(grid);
        result.setKeys(keys.toArray(new String[0]));
        result.setData(data);
        return result;
    }

    /**
     * UTFGrid 的字符编码：序号加 32，跳过 '"'（34）和 '\\'（92）。
     */
    static char encode(int index) {
        // Worked values: 0 gives 32 (space), 1 gives 33, 2 gives 35 after skipping 34, and 59
        // gives 93 after skipping both 34 and 92.
        int code = index + 32;
        if (code >= 34) {
            code++;
        }
        if (code >= 92) {
            code++;
        }
        return (char) code;
    }

    private static String keyOf(Feature feature, int index) {
        // A negative ID counts as absent; the string ID comes next, and the filtered position is
        // the last choice.
        if (feature.getID() >= 0) {
            return String.valueOf(feature.getID());
        }
        return feature.stringID != null ? feature.stringID : String.valueOf(index);
    }

    private static Map<String, String> attributes(Feature feature) {
        Map<String, String> attributes = new LinkedHashMap<>();
        if (feature.fieldNames != null && feature.fieldValues != null) {
            // Names and values are paired by position up to the shorter array, and a repeated name
            // keeps its last value.
            for (int i = 0; i < feature.fieldNames.length && i < feature.fieldValues.length; i++) {
                attributes.put(feature.fieldNames[i], feature.fieldValues[i]);
            }
        }
        return attributes;
    }

    /**
     * Returns null when there are no points or every part is too short. Points become one
     * multipoint. REGION parts become polygons combined by symmetric difference, and every other
     * type becomes line strings merged by union.
     */
    private static org.locationtech.jts.geom.Geometry toJts(Geometry geometry) {
        if (geometry == null || geometry.points == null || geometry.points.length == 0) {
            return null;
        }
        Point2D[] points = geometry.points;
        if (GeometryType.POINT.equals(geometry.type)) {
            Coordinate[] coordinates = new Coordinate[points.length];
            for (int i = 0; i < points.length; i++) {
                coordinates[i] = new Coordinate(points[i].x, points[i].y);
            }
            return FACTORY.createMultiPointFromCoords(coordinates);
        }
        boolean region = GeometryType.REGION.equals(geometry.type);
        int[] parts = geometry.parts == null || geometry.parts.length == 0 ? new int[] {points.length} : geometry.parts;
        org.locationtech.jts.geom.Geometry result = null;
        int start = 0;
        for (int count : parts) {
            List<Coordinate> coordinates = new ArrayList<>();
            // A part longer than the points that remain is cut at the array end, but start still
            // moves by the declared count.
            for (int i = start; i < start + count && i < points.length; i++) {
                coordinates.add(new Coordinate(points[i].x, points[i].y));
            }
            start += count;
            org.locationtech.jts.geom.Geometry part;
            if (region) {
                // Three points is the minimum before the ring is closed by appending its first
                // point.
                if (coordinates.size() < 3) {
                    continue;
                }
                if (!coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1))) {
                    coordinates.add(new Coordinate(coordinates.get(0)));
                }
                part = FACTORY.createPolygon(coordinates.toArray(new Coordinate[0])).buffer(0);
                // 子对象之间按奇偶规则组合，内部的子对象成为洞
                result = result == null ? part : result.symDifference(part);
            } else {
                if (coordinates.size() < 2) {
                    continue;
                }
                part = FACTORY.createLineString(coordinates.toArray(new Coordinate[0]));
                result = result == null ? part : result.union(part);
            }
        }
        return result;
    }
}
