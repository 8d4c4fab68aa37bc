/*
 * Reads and writes Web Mercator image tiles stored as plain files under
 * folder/level/x/y.extension. open builds the metadata from what is on disk: the numeric
 * subfolders give the levels and resolutions, and the first file found under the lowest level
 * gives the extension and image format. Each tile operation maps the tile's resolution back to a
 * level and builds the file path from it. A negative level from that mapping means the tile has no
 * file.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 文件夹 {z}/{x}/{y}.{格式} 中的 Web 墨卡托图片切片集（256 像素，行号自上而下），层级取已有的层级文件夹。
 */
public class ZXYTileset extends ImageTilesetBase<ImageMetaData> {

    /**
     * Half the width of the Web Mercator square in metres; it gives both the top-left origin and
     * the full bounds.
     */
    private static final double MERCATOR_HALF_WIDTH = 2.0037508342789244E7;
    /**
     * EPSG code, passed as text when a resolution is mapped back to a level.
     */
    private static final String WEB_MERCATOR = "3857";
    private final File folder;
    private final String extension;

    private ZXYTileset(File folder, ImageMetaData metaData, String extension) {
        super(folder.getName(), metaData);
        this.folder = folder;
        this.extension = extension;
    }

    /**
     * Keeps only folder names made entirely of digits, sorted ascending and without duplicates by
     * the TreeSet. For example, subfolders 3, 10, 2 and tmp give [2, 3, 10]. A folder that cannot
     * be listed gives an empty list.
     */
    static List<Integer> levels(File folder) {
        TreeSet<Integer> levels = new TreeSet<>();
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                // isDigits rejects signs and letters, so names such as -1 or 10a are ignored.
                if (NumberUtils.isDigits(child.getName())) {
                    levels.add(Integer.parseInt(child.getName()));
                }
            }
        }
        return new ArrayList<>(levels);
    }

    /**
     * 打开层级文件夹的上一级文件夹；其中没有层级文件夹时返回 null。
     */
    public static ZXYTileset open(File folder) {
        List<Integer> levels = levels(folder);
        if (levels.isEmpty()) {
            return null;
        }
        // The extension is sampled from the lowest level only and is then assumed for every level.
        String extension = findExtension(new File(folder, String.valueOf(levels.get(0))));
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = folder.getName();
        metaData.tilesetName = folder.getName();
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        // jpg and jpeg map to JPG and webp to WEBP, ignoring case; any other extension, including
        // the png fallback, is treated as PNG.
        metaData.tileFormat = "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension) ? OutputFormat.JPG
                : ("webp".equalsIgnoreCase(extension) ? OutputFormat.WEBP : OutputFormat.PNG);
        // Both arrays follow the order of levels, so index 0 is the lowest level present, not
        // level 0. For example, levels [2, 3, 10] put level 10's values at index 2.
        metaData.resolutions = new double[levels.size()];
        metaData.scaleDenominators = new double[levels.size()];
        for (int i = 0; i < levels.size(); i++) {
            metaData.resolutions[i] = MBTilesUtil.getResolution(levels.get(i));
            metaData.scaleDenominators[i] = scaleDenominatorOf(metaData.resolutions[i]);
        }
        // A top-left origin matches tile rows counted from the top.
        metaData.originalPoint = new Point2D(-MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH);
        metaData.bounds = new Rectangle2D(-MERCATOR_HALF_WIDTH, -MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        return new ZXYTileset(folder, metaData, extension);
    }

    private static String findExtension(File levelFolder) {
        // Searches the level folder recursively and returns the first non-empty extension met;
        // files without an extension are skipped.
        for (File file : FileUtils.listFiles(levelFolder, null, true)) {
            String extension = FilenameUtils.getExtension(file.getName());
            if (!extension.isEmpty()) {
                return extension;
            }
        }
        // Falls back to png when no file in the level has an extension.
        return "png";
    }

    private File tileFile(Tile tile) {
        int level = MBTilesUtil.getLevel(tile.resolution, WEB_MERCATOR);
        if (level < 0) {
            return null;
        }
        // The path is level/x/y.extension under folder; for example, level 3, x 5, y 2 with png
        // gives 3/5/2.png.
        return new File(folder, level + File.separator + tile.x + File.separator + tile.y + "." + extension);
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        // The tile info itself serves as the Tile, so its own resolution, x and y choose the file.
        File file = tileFile(tileInfo);
        if (file == null || tileInfo.tileData == null) {
            throw new PutTileFailedException();
        }
        try {
            // FileUtils creates any missing level or column folders, and an existing tile file is
            // overwritten.
            FileUtils.writeByteArrayToFile(file, tileInfo.tileData);
        } catch (IOException e) {
            throw new PutTileFailedException(e.getMessage(), e);
        }
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        // Starts from an empty byte array, so a missing tile or an unmapped resolution gives a
        // result with no data rather than null.
        ImageTileInfo result = new ImageTileInfo(new Tile(tile), new byte[0]);
        File file = tileFile(tile);
        if (file != null && file.isFile()) {
            try {
                result.tileData = FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                // A read failure is rethrown unchecked as IllegalArgumentException.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    public boolean exists(Tile tile) {
        File file = tileFile(tile);
        return file != null && file.isFile();
    }

    @Override
    public void delete(List<Tile> tiles) {
        for (Tile tile : tiles) {
            File file = tileFile(tile);
            if (file != null) {
                // Missing files and failed deletions are ignored, and tiles with no level are
                // skipped.
                FileUtils.deleteQuietly(file);
            }
        }
    }
}
