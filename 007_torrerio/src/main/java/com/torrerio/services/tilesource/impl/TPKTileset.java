/*
 * Reads image tiles directly from a tile package zip without unpacking it. open scans the zip for
 * conf.xml entries, and read builds one tileset per layer from that conf.xml and the sibling
 * conf.cdi. All layers from one package share the same ZipFile, so closing any of them closes it
 * for the others. get maps a tile's resolution to a level, picks the bundle from the row and
 * column, and reads the bundle index to find the tile bytes.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 切片包（.tpk，zip）中一个图层的紧凑切片（只读）：conf.xml 给出原点、切片大小、各层级分辨率与格式，conf.cdi 给出范围；
 * 切片在 _alllayers/Lzz/RrrrrCcccc.bundle 中，每个 bundle 含 128×128 个切片，索引在 bundle 头部（紧凑格式 V2）
 * 或同名 .bundlx 中（V1）。
 */
public class TPKTileset extends ImageTilesetBase<ImageMetaData> {

    /**
     * Tiles per bundle side, used both to find a bundle and to index inside it.
     */
    private static final int PACKET = 128;
    private final ZipFile zip;
    private final String layerPath;
    /**
     * LevelID per metadata level index, in LODInfo order; bundle folder names use this ID, not the
     * index.
     */
    private final int[] levelIds;

    private TPKTileset(ZipFile zip, String layerPath, String name, ImageMetaData metaData, int[] levelIds) {
        super(name, metaData);
        this.zip = zip;
        this.layerPath = layerPath;
        this.levelIds = levelIds;
    }

    /**
     * 读出切片包中的所有图层（每个 conf.xml 一个）。
     */
    public static List<TPKTileset> open(File tpk) throws IOException {
        ZipFile zip = new ZipFile(tpk);
        List<TPKTileset> result = new ArrayList<>();
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith("conf.xml")) {
                    // layerPath keeps its trailing slash, e.g. pkg/Layers/conf.xml gives
                    // pkg/Layers/ and the name Layers; for Layers/conf.xml or a root conf.xml
                    // nothing precedes the last segment, so the name falls back to the package
                    // file name without .tpk.
                    String layerPath = entry.getName().substring(0, entry.getName().length() - "conf.xml".length());
                    String name = StringUtils.substringAfterLast(StringUtils.removeEnd(layerPath, "/"), "/");
                    if (StringUtils.isEmpty(name)) {
                        name = tpk.getName().replaceAll("\\.tpk$", "");
                    }
                    result.add(read(zip, layerPath, name));
                }
            }
        } catch (IOException | RuntimeException e) {
            IOUtils.closeQuietly(zip);
            throw e;
        }
        // With no layer the zip is closed and an empty list returned; otherwise it stays open for
        // the tilesets.
        if (result.isEmpty()) {
            zip.close();
        }
        return result;
    }

    /**
     * Null only when the entry is absent; DOCTYPE declarations are refused by the parser, and any
     * read or parse error is rethrown as IOException naming the path.
     */
    private static Element xml(ZipFile zip, String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(in);
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IOException("cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // Takes the first descendant with that tag at any depth, trimmed; null when there is none,
        // which makes the numeric parses in read throw.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static TPKTileset read(ZipFile zip, String layerPath, String name) throws IOException {
        Element conf = xml(zip, layerPath + "conf.xml");
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = name;
        metaData.tilesetName = name;
        metaData.tileWidth = Integer.parseInt(text(conf, "TileCols"));
        metaData.tileHeight = Integer.parseInt(text(conf, "TileRows"));
        metaData.originalPoint = new Point2D(Double.parseDouble(text(conf, "X")), Double.parseDouble(text(conf, "Y")));
        // LatestWKID is preferred and WKID is used when it is blank; with neither, prjCoordSys
        // stays unset.
        String wkid = StringUtils.defaultIfBlank(text(conf, "LatestWKID"), text(conf, "WKID"));
        if (StringUtils.isNotBlank(wkid)) {
            metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(wkid));
        }
        // Matching ignores case: JPEG-prefixed or JPG gives JPG, MIXED gives JPG_PNG, and anything
        // else, including a missing tag, gives PNG.
        String format = StringUtils.defaultString(text(conf, "CacheTileFormat")).toUpperCase();
        metaData.tileFormat = format.startsWith("JPEG") || format.equals("JPG") ? OutputFormat.JPG
                : (format.equals("MIXED") ? OutputFormat.JPG_PNG : OutputFormat.PNG);
        NodeList lods = conf.getElementsByTagName("LODInfo");
        int[] levelIds = new int[lods.getLength()];
        metaData.resolutions = new double[lods.getLength()];
        metaData.scaleDenominators = new double[lods.getLength()];
        for (int i = 0; i < lods.getLength(); i++) {
            Element lod = (Element) lods.item(i);
            levelIds[i] = Integer.parseInt(text(lod, "LevelID"));
            metaData.resolutions[i] = Double.parseDouble(text(lod, "Resolution"));
            metaData.scaleDenominators[i] = Double.parseDouble(text(lod, "Scale"));
        }
        Element cdi = xml(zip, layerPath + "conf.cdi");
        if (cdi != null && text(cdi, "XMin") != null) {
            metaData.bounds = new Rectangle2D(Double.parseDouble(text(cdi, "XMin")), Double.parseDouble(text(cdi, "YMin")),
                    Double.parseDouble(text(cdi, "XMax")), Double.parseDouble(text(cdi, "YMax")));
        } else {
            // Without extents in conf.cdi, a square is assumed from the origin, one tile wide at
            // the coarsest resolution; e.g. origin (0, 100), largest resolution 2 and 256-pixel
            // tiles give right 512 and bounds from (0, -412) to (512, 100).
            double right = metaData.originalPoint.x + Arrays.stream(metaData.resolutions).max().orElse(0) * metaData.tileWidth;
            metaData.bounds = new Rectangle2D(metaData.originalPoint.x, metaData.originalPoint.y - (right - metaData.originalPoint.x),
                    right, metaData.originalPoint.y);
        }
        return new TPKTileset(zip, layerPath, name, metaData, levelIds);
    }

    private static long littleEndian(byte[] bytes, int count) {
        // Uses the first count bytes with bytes[0] least significant, e.g. {0x10, 0x02, 0, 0, 0}
        // with count 5 gives 0x0210 = 528.
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    private byte[] read(ZipEntry entry, long offset, int length) throws IOException {
        // Each call opens a new stream on the entry and skips to the offset, so the cost grows
        // with the offset; an entry shorter than offset plus length makes skipFully or toByteArray
        // throw.
        try (InputStream in = zip.getInputStream(entry)) {
            IOUtils.skipFully(in, offset);
            return IOUtils.toByteArray(in, length);
        }
    }

    @Override
    public synchronized ImageTileInfo get(Tile tile) {
        // The result starts with empty tile data and keeps it for an unknown resolution, a
        // negative column or row, or a bundle absent from the package.
        ImageTileInfo result = new ImageTileInfo(new Tile(tile), new byte[0]);
        int index = levelOf(metaData, tile.resolution);
        if (index < 0 || tile.x < 0 || tile.y < 0) {
            return result;
        }
        // Rounds down to the bundle's first row and column; e.g. column 300 and row 5 give column
        // base 256 and row base 0, named R0000C0100 in folder L plus the two-digit level ID.
        long rowBase = tile.y / PACKET * PACKET;
        long colBase = tile.x / PACKET * PACKET;
        String bundle = String.format("%s_alllayers/L%02d/R%04xC%04x", layerPath, levelIds[index], rowBase, colBase);
        ZipEntry data = zip.getEntry(bundle + ".bundle");
        if (data == null) {
            return result;
        }
        // Position inside the bundle, from 0 to 127; column 300 and row 5 give col 44 and row 5.
        int row = (int) (tile.y - rowBase);
        int col = (int) (tile.x - colBase);
        try {
            ZipEntry bundlx = zip.getEntry(bundle + ".bundlx");
            if (bundlx != null) {
                // V1: 16 字节头后按列优先排的 5 字节偏移；偏移处为 4 字节长度与切片数据
                long offset = littleEndian(read(bundlx, 16 + 5L * (col * PACKET + row), 5), 5);
                int length = (int) littleEndian(read(data, offset, 4), 4);
                result.tileData = length > 0 ? read(data, offset + 4, length) : new byte[0];
            } else {
                // V2: 64 字节头后按行优先排的 8 字节索引，低 40 位为偏移，高 24 位为长度
                long entry = littleEndian(read(data, 64 + 8L * (row * PACKET + col), 8), 8);
                long offset = entry & 0xFFFFFFFFFFL;
                int length = (int) (entry >>> 40);
                result.tileData = length > 0 ? read(data, offset, length) : new byte[0];
            }
        } catch (IOException e) {
            // Read errors, such as an offset past the end of the bundle, surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public boolean exists(Tile tile) {
        // Reads the whole tile only to check that it has at least one byte.
        return get(tile).tileData.length > 0;
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        // The package is never modified.
        throw new PutTileFailedException("tile package is read only", null);
    }

    @Override
    public void clear(Rectangle2D bounds) {
    }

    @Override
    public synchronized void close() {
        // Closes the ZipFile shared by every layer opened from the same package.
        IOUtils.closeQuietly(zip);
    }
}
