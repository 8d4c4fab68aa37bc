/*
 * Finds which tiles of a regular grid a polygon covers by rasterising it, with one pixel per tile.
 * caculate maps the polygon's bounding box to a range of tile columns and rows, splits that range
 * into blocks of at most tileSize by tileSize tiles and draws the polygon into an image for each
 * block. drawTile then scans each image and passes every run of consecutive covered pixels to the
 * parameter's handler as a TileBoundle. Rows count downward from the tile origin, so a larger y
 * gives a smaller row index.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileBoundle;
import com.torrerio.services.components.commontypes.TileIndex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

/**
 * 多边形切片计算工具
 * <p/>
 * 利用了光栅化方式实现的切片算法
 */
public class PolygonTileCaculator {
    /**
     * 判断切片边界完成后的处理
     */
    public interface TileBoundHandler {
        /**
         * 当切片完成后进行处理
         *
         * @param block 切片块对象
         */
        void handle(TileBoundle block);
    }


    /**
     * Input for one calculation: caculate dereferences polygon and tileOrigin, and the handler is
     * called once for each covered run.
     */
    public static class Parameter {
        /**
         * 源多边形
         */
        public Geometry polygon;

        /**
         * 切片配置, 切片分辨率
         *
         **/
        public double resolution;

        /**
         * 切片宽
         */
        public double tileWidth;

        /**
         * 切片高
         */
        public double tileHeight;

        /**
         * 切片组织原点
         */
        public Point2D tileOrigin;

        /**
         * 切片矩阵处理句柄
         */
        public TileBoundHandler matrixHanlder;
    }

    private Parameter parameter;

    /**
     * 用面几何体和切片配置构建多边形切片对象
     *
     * @param parameter 切片配置
     */
    public PolygonTileCaculator(Parameter parameter) {
        this.parameter = parameter;
    }

    /**
     * 计算多边形覆盖的切片, 并交给切片矩阵处理句柄处理
     */
    public void caculate() {
        Rectangle2D polygonBound = parameter.polygon.getBounds();
        double tileWidth = parameter.tileWidth;
        double tileHeight = parameter.tileHeight;

        // The top-left and bottom-right corners of the bounding box give the first and last tile
        // column and row.
        TileIndex leftUp = toTileIndex(parameter.tileOrigin, tileWidth, tileHeight, new Point2D(polygonBound.getLeft(), polygonBound.getTop()));
        TileIndex bottomRight = toTileIndex(parameter.tileOrigin, tileWidth, tileHeight, new Point2D(polygonBound.getRight(), polygonBound.getBottom()));

        // Inclusive counts: columns 3 through 7 give a width of 5.
        int width = bottomRight.columnIndex - leftUp.columnIndex + 1;
        int height = bottomRight.rowIndex - leftUp.rowIndex + 1;
        // Number of blocks per direction; a width of 25000 tiles gives 3 blocks across.
        int traverseColumnCount = (int) Math.ceil((width + 0.0) / tileSize);
        int traverseRowCount = (int) Math.ceil((height + 0.0) / tileSize);
        for (int i = 0; i < traverseColumnCount; i++) {
            for (int j = 0; j < traverseRowCount; j++) {
                // 将多边形按照 tileSize x tileSize 大小分割
                TraverseImage traverseImage = new TraverseImage();
                TileIndex tileIndex = new TileIndex(leftUp.columnIndex + i * tileSize, leftUp.rowIndex + j * tileSize);
                // Map position of the block's top-left corner: x grows with the column and y falls
                // with the row.
                traverseImage.origin = new Point2D(parameter.tileOrigin.x + tileWidth * tileIndex.columnIndex, parameter.tileOrigin.y - tileHeight * tileIndex.rowIndex);
                traverseImage.tileIndex = tileIndex;
                traverseImage.tileWidth = tileWidth;
                // The last block in each direction keeps only the leftover tiles, e.g. 25000 - 2 *
                // 10000 = 5000.
                if (i * tileSize + tileSize > width) {
                    traverseImage.width = width - i * tileSize;
                } else {
                    traverseImage.width = tileSize;
                }
                if (j * tileSize + tileSize > height) {
                    traverseImage.height = height - j * tileSize;
                } else {
                    traverseImage.height = tileSize;
                }
                drawTile(traverseImage);
            }
        }
    }

    /**
     * Rasterises the polygon into a block image with one pixel per tile, then reports runs of
     * covered pixels. Each ring is outlined with a 2-pixel stroke as well as filled, so tiles that
     * an edge passes through are marked, not only those the fill covers.
     */
    private void drawTile(TraverseImage traverseImage) {
        BufferedImage tempImage = new BufferedImage(traverseImage.width, traverseImage.height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = tempImage.getGraphics();
        graphics.setColor(Color.RED);
        int index = 0;
        BasicStroke bs = new BasicStroke(2);
        ((Graphics2D) graphics).setStroke(bs);
        // polygon.parts holds the point count of each ring and points holds all rings back to
        // back; index is where the current ring starts.
        for (int i = 0; i < parameter.polygon.parts.length; i++) {
            Polygon polygon = new Polygon();
            int preX = -1;
            int preY = -1;
            for (int j = 0; j < parameter.polygon.parts[i]; j++) {
                Point2D point = parameter.polygon.points[index + j];
                // Converts map coordinates to tile offsets within the block by truncating
                // division; e.g. with block origin x 0 and tile width 10, x 25 gives column 2.
                int px = (int) ((point.x - traverseImage.origin.x) / traverseImage.tileWidth);
                int py = (int) ((traverseImage.origin.y - point.y) / parameter.tileHeight);
                // Consecutive points that fall in the same tile are skipped, so each added vertex
                // differs from the previous one.
                if ((px != preX) || (py != preY)) {
                    // No line is drawn for the first point, since there is no previous pixel yet.
                    if (j > 0) {
                        graphics.drawLine(preX, preY, px, py);
                    }
                    polygon.addPoint(px, py);
                    preX = px;
                    preY = py;
                }
            }
            index += parameter.polygon.parts[i];
            graphics.fillPolygon(polygon);
        }

        // Pixels equal to red's RGB value count as covered; everything else is background.
        int comparedValue = Color.RED.getRGB();
        // Reads the block row by row into one array, so index i maps to column i % width and row i
        // / width.
        int[] pixels = (int[]) (tempImage.getRaster().getDataElements(0, 0, traverseImage.width, traverseImage.height, null));
        TileIndex begin = null;
        TileIndex end = null;
        // Runs are tracked over the flat array, so a run that reaches one row's last pixel carries
        // on into the next row if its first pixel is covered. TileBoundle receives the block's
        // first column and width along with the run's first and last tiles.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == comparedValue) {
                int tileX = (i % traverseImage.width);
                int tileY = i / traverseImage.width;
                TileIndex current = new TileIndex(traverseImage.tileIndex.columnIndex + tileX, traverseImage.tileIndex.rowIndex + tileY);
                // end is null between runs, so a covered pixel after a gap starts a new run.
                if (end == null) {
                    begin = current;
                }
                end = current;
            } else {
                // The first uncovered pixel after a run closes it and reports it.
                if (end != null) {
                    TileBoundle tileBoundle = new TileBoundle(begin, end, traverseImage.tileIndex.columnIndex, traverseImage.width);
                    parameter.matrixHanlder.handle(tileBoundle);
                }
                end = null;
            }
        }
        // A run still open when the scan reaches the last pixel is reported here.
        if (end != null) {
            if (begin == null) {
                begin = end;
            }
            TileBoundle tileBoundle = new TileBoundle(begin, end, traverseImage.tileIndex.columnIndex, traverseImage.width);
            parameter.matrixHanlder.handle(tileBoundle);
        }
    }

    /**
     * Tile index of a map point: the column comes from the x distance right of the origin and the
     * row from the y distance below it, each divided by the tile size and truncated toward zero.
     * Example: origin (0, 100), tiles 10 by 10, point (25, 75) gives column 2, row 2.
     */
    private static TileIndex toTileIndex(Point2D base, double tileWidth, double tileHeight, Point2D pnt) {
        int x = (int) ((pnt.x - base.x) / tileWidth);
        int y = (int) ((base.y - pnt.y) / tileHeight);
        return new TileIndex(x, y);
    }

    /**
     * Per-block drawing state: the block's first tile, its map origin, its size in tiles and the
     * map width of one tile.
     */
    private static class TraverseImage {
        /**
         * 切片索引
         */
        TileIndex tileIndex;
        /**
         * 源点
         */
        Point2D origin;
        /**
         * 切片宽
         */
        int width;

        /**
         * 切片高
         */
        int height;
        /**
         * 单个切片的宽度,单位地理坐标单位
         */
        double tileWidth;
    }

    /**
     * 每次遍历的切片行列数上限
     */
    private static final int tileSize = 10000;
}
