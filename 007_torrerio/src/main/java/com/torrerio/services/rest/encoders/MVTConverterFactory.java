/*
 * Turns a VectorFeature into one MVT feature: createConverter fixes the scale ratio, and
 * getFeature scales the geometry's points to tile coordinates, picks point, line or polygon
 * encoding by geometry type, and writes the properties as key and value index pairs into the
 * shared layer property table. Each encoder builds the MVT command stream, in which a command
 * integer holding an id and a repeat count is followed by zigzag-encoded coordinate deltas. One
 * Cursor is used per geometry, so the deltas carry over from one part to the next. Polygon rings
 * also lose a repeated closing point and are reoriented so that outer rings and holes have
 * opposite signed areas.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建把矢量瓦片要素 {@link VectorFeature} 编码为 MVT（Mapbox Vector Tile 2.1）要素的转换器。
 */
public class MVTConverterFactory {

    /**
     * MVT geometry command ids; command() packs each into the low three bits with its repeat count
     * above them.
     */
    private static final int MOVE_TO = 1;

    private static final int LINE_TO = 2;

    private static final int CLOSE_PATH = 7;

    /**
     * @param layerParams MVT 图层参数；为 null 时坐标保持为瓦片内的像素坐标（图层范围等于瓦片像素宽度），否则按
     *            extent / tileSize 缩放到图层范围
     * @param vectorTileParameter 矢量瓦片参数
     * @return 转换器
     */
    public MVTConverter createConverter(MvtLayerParams layerParams, VectorTileParameter vectorTileParameter) {
        // Example: an extent of 4096 on a 256-pixel tile gives a ratio of 16, so pixel x 100
        // becomes tile x 1600.
        double ratio = layerParams == null ? 1.0 : layerParams.ratio;
        return new MVTConverter(ratio);
    }

    /**
     * 把一个矢量瓦片要素编码为 MVT 要素，属性写入图层的属性表。
     */
    public static class MVTConverter {

        private final double ratio;

        MVTConverter(double ratio) {
            this.ratio = ratio;
        }

        /**
         * @param vectorFeature 矢量瓦片要素，坐标须为瓦片内的坐标
         * @param layerProps 图层属性表，属性的键和值加入其中
         * @return MVT 要素；几何对象不能编码时为空列表
         */
        public List<VectorTile.Tile.Feature> getFeature(VectorFeature vectorFeature, MvtLayerProps layerProps) {
            VectorGeometry geometry = vectorFeature.geometry;
            long[] coordinates = toTileCoordinates(geometry);
            // Geometries that are neither PixelGeometry nor MapGeometry, have no points, or have
            // fewer than one x,y pair produce no feature.
            if (coordinates == null || coordinates.length < 2) {
                return Collections.emptyList();
            }
            // Without part counts, every point belongs to a single part; coordinates hold x,y
            // pairs, so 10 values mean 5 points.
            int[] parts = geometry.parts == null || geometry.parts.length == 0 ? new int[] {coordinates.length / 2}
                    : geometry.parts;
            VectorTile.Tile.Feature.Builder builder = VectorTile.Tile.Feature.newBuilder();
            builder.setId(vectorFeature.id);
            List<Integer> commands;
            // Any type other than REGION or LINE, including a null type, is written as points.
            if (GeometryType.REGION.equals(geometry.type)) {
                builder.setType(VectorTile.Tile.GeomType.POLYGON);
                commands = encodeRings(coordinates, parts, geometry.partTopo);
            } else if (GeometryType.LINE.equals(geometry.type)) {
                builder.setType(VectorTile.Tile.GeomType.LINESTRING);
                commands = encodeLines(coordinates, parts);
            } else {
                builder.setType(VectorTile.Tile.GeomType.POINT);
                commands = encodePoints(coordinates);
            }
            // Empty when every line part has fewer than 2 points or every ring has fewer than 3
            // distinct points, and an MVT feature must not carry an empty geometry.
            if (commands.isEmpty()) {
                return Collections.emptyList();
            }
            builder.addAllGeometry(commands);
            if (vectorFeature.fieldNames != null && vectorFeature.fieldValues != null) {
                // Runs only to the shorter of the two arrays; a pair with a null name or a null
                // value is skipped.
                for (int i = 0; i < vectorFeature.fieldNames.length && i < vectorFeature.fieldValues.length; i++) {
                    Object value = vectorFeature.fieldValues[i];
                    if (vectorFeature.fieldNames[i] == null || value == null) {
                        continue;
                    }
                    int valueIndex = layerProps.addValue(value);
                    // The key is added only after the value gets a non-negative index, so tags
                    // always stay as key index, value index pairs.
                    if (valueIndex >= 0) {
                        builder.addTags(layerProps.addKey(vectorFeature.fieldNames[i]));
                        builder.addTags(valueIndex);
                    }
                }
            }
            List<VectorTile.Tile.Feature> result = new ArrayList<VectorTile.Tile.Feature>(1);
            result.add(builder.build());
            return result;
        }

        /**
         * Multiplies every coordinate by the ratio and rounds it to the nearest integer;
         * MapGeometry points are scaled the same way as pixel points, so they must already be
         * relative to the tile.
         */
        private long[] toTileCoordinates(VectorGeometry geometry) {
            if (geometry instanceof PixelGeometry && ((PixelGeometry) geometry).points != null) {
                int[] points = ((PixelGeometry) geometry).points;
                long[] result = new long[points.length];
                for (int i = 0; i < points.length; i++) {
                    result[i] = Math.round(points[i] * ratio);
                }
                return result;
            }
            if (geometry instanceof MapGeometry && ((MapGeometry) geometry).points != null) {
                double[] points = ((MapGeometry) geometry).points;
                long[] result = new long[points.length];
                for (int i = 0; i < points.length; i++) {
                    result[i] = Math.round(points[i] * ratio);
                }
                return result;
            }
            return null;
        }

        /**
         * Writes one MoveTo whose count is the number of points, followed by every point as a
         * delta; part counts are ignored for points. Example: (5,5),(7,3) gives 17, 10, 10, 4, 3.
         */
        private static List<Integer> encodePoints(long[] coordinates) {
            List<Integer> commands = new ArrayList<Integer>();
            Cursor cursor = new Cursor();
            commands.add(command(MOVE_TO, coordinates.length / 2));
            for (int i = 0; i + 1 < coordinates.length; i += 2) {
                cursor.moveTo(commands, coordinates[i], coordinates[i + 1]);
            }
            return commands;
        }

        /**
         * Each part with at least 2 points becomes MoveTo 1 and then LineTo with count-1. Example:
         * parts {3,1,2} over 6 points write lines from points 0-2 and 4-5, while the single point
         * 3 is skipped but still consumed.
         */
        private static List<Integer> encodeLines(long[] coordinates, int[] parts) {
            List<Integer> commands = new ArrayList<Integer>();
            Cursor cursor = new Cursor();
            int start = 0;
            for (int part : parts) {
                // Clamps a part count that is larger than the number of points left, so a bad
                // parts array cannot read past the coordinates.
                int count = Math.min(part, coordinates.length / 2 - start);
                if (count >= 2) {
                    commands.add(command(MOVE_TO, 1));
                    cursor.moveTo(commands, coordinates[2 * start], coordinates[2 * start + 1]);
                    commands.add(command(LINE_TO, count - 1));
                    for (int i = start + 1; i < start + count; i++) {
                        cursor.moveTo(commands, coordinates[2 * i], coordinates[2 * i + 1]);
                    }
                }
                start += Math.max(count, 0);
            }
            return commands;
        }

        /**
         * 外环按 MVT 规范写为面积为正（瓦片坐标 y 向下时顺时针），洞为负。partTopo 为 -1 的子对象是洞，其余是外环。
         */
        private static List<Integer> encodeRings(long[] coordinates, int[] parts, int[] partTopo) {
            List<Integer> commands = new ArrayList<Integer>();
            Cursor cursor = new Cursor();
            int start = 0;
            for (int p = 0; p < parts.length; p++) {
                // Same clamping as for lines; start advances by the full part even when the ring
                // is later skipped, so the following parts stay aligned.
                int count = Math.min(parts[p], coordinates.length / 2 - start);
                int ringStart = start;
                start += Math.max(count, 0);
                // 末点与首点相同时不写，由 ClosePath 闭合
                int ringCount = count;
                if (ringCount > 1 && coordinates[2 * ringStart] == coordinates[2 * (ringStart + ringCount - 1)]
                        && coordinates[2 * ringStart + 1] == coordinates[2 * (ringStart + ringCount - 1) + 1]) {
                    ringCount--;
                }
                // A ring needs 3 distinct points to enclose an area; shorter rings are dropped.
                if (ringCount < 3) {
                    continue;
                }
                // Copied so that reversing the ring's orientation leaves the caller's coordinates
                // untouched.
                long[] ring = new long[ringCount * 2];
                System.arraycopy(coordinates, 2 * ringStart, ring, 0, ringCount * 2);
                // With a null or shorter partTopo, the part is treated as an outer ring.
                boolean hole = partTopo != null && p < partTopo.length && partTopo[p] == -1;
                double area = signedArea(ring);
                // A zero area, from a degenerate ring, is never reversed.
                if ((hole && area > 0) || (!hole && area < 0)) {
                    reverse(ring);
                }
                commands.add(command(MOVE_TO, 1));
                cursor.moveTo(commands, ring[0], ring[1]);
                commands.add(command(LINE_TO, ringCount - 1));
                for (int i = 1; i < ringCount; i++) {
                    cursor.moveTo(commands, ring[2 * i], ring[2 * i + 1]);
                }
                commands.add(command(CLOSE_PATH, 1));
            }
            return commands;
        }

        /**
         * Shoelace formula over the ring, which is closed implicitly from the last point back to
         * the first. Example: (0,0),(10,0),(10,10),(0,10) sums 0+100+100+0, giving an area of 100.
         */
        private static double signedArea(long[] ring) {
            double sum = 0;
            int n = ring.length / 2;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                // The products are taken in double so that large tile coordinates cannot overflow
                // long.
                sum += (double) ring[2 * i] * ring[2 * j + 1] - (double) ring[2 * j] * ring[2 * i + 1];
            }
            return sum / 2;
        }

        /**
         * Reverses the order of the x,y pairs in place, keeping each pair intact; with an odd
         * count the middle point stays where it is.
         */
        private static void reverse(long[] ring) {
            int n = ring.length / 2;
            for (int i = 0; i < n / 2; i++) {
                int j = n - 1 - i;
                long x = ring[2 * i];
                long y = ring[2 * i + 1];
                ring[2 * i] = ring[2 * j];
                ring[2 * i + 1] = ring[2 * j + 1];
                ring[2 * j] = x;
                ring[2 * j + 1] = y;
            }
        }

        /**
         * Example: MoveTo 1 gives 1|8=9, LineTo 3 gives 2|24=26, ClosePath 1 gives 7|8=15.
         */
        private static int command(int id, int count) {
            return (id & 0x7) | (count << 3);
        }

        /**
         * 记录上一个点，坐标按与它的差值以 zigzag 编码写入。
         */
        private static final class Cursor {
            /**
             * Starts at (0,0) as MVT requires, and is shared by all parts of one geometry, because
             * the MVT cursor is not reset between commands.
             */
            private long x;
            private long y;

            void moveTo(List<Integer> commands, long toX, long toY) {
                commands.add(zigzag(toX - x));
                commands.add(zigzag(toY - y));
                x = toX;
                y = toY;
            }

            /**
             * Maps signed values to unsigned ones so small magnitudes stay small: 0→0, -1→1, 1→2,
             * -2→3.
             */
            private static int zigzag(long value) {
                int n = (int) value;
                return (n << 1) ^ (n >> 31);
            }
        }
    }
}
