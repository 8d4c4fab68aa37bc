/*
 * Reads and writes a 3D tile cache stored as S3M or S3MB files in the folder that holds a config
 * file. initMetadata first parses the config bytes as JSON and marks the set as S3MB. On any
 * failure it parses them as XML and marks the set as S3M, and that s3mType then picks the file
 * suffix used by put, get and getTileData. put and get turn a tile's x and y into a folder and
 * file name. The byte I/O goes to the abstract getData, writeDataToFile and getOsgbSubTileInfos,
 * which subclasses implement for their storage. Several other Tileset operations throw
 * UnsupportedOperationException or return null.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class OsgbTilesetBase implements DataGetterFor3DCache, Tileset<OSGBMetaData, OSGBTileInfo> {

    protected static final LocLogger locLogger = LogUtil.getLocLogger(OsgbTilesetBase.class);

    /**
     * Read by getMetaData and getName. Nothing in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected OSGBMetaData metaDta;

    /**
     * Path of the config file. rootPath and baseName are cut from it, and both metadata parsers
     * take the tileset name from its last segment.
     */
    protected String       config;

    protected String       rootPath;

    /**
     * Chooses between the ".s3m" and ".s3mb" suffixes. initMetadata overwrites it to match the
     * format it parsed, and setS3mType can override it afterwards.
     */
    protected S3mType      s3mType = OsgbTilesetBase.S3mType.S3MB;

    /**
     * Config file name with no directory and no extension.
     */
    private String         baseName;

    public OsgbTilesetBase(String config) {
        this.config = config;
        // Example: config "data/city/city.scp" gives rootPath "data/city" and baseName "city". The
        // path needs a separator, and a dot after that separator, or the substring calls throw.
        int separatorIndex = lastSeparatorIndex(config);
        rootPath = config.substring(0, separatorIndex);
        baseName = config.substring(separatorIndex + 1, config.lastIndexOf("."));
    }

    /**
     * Returns the parsed metadata and, as a side effect, leaves s3mType set to the format that
     * succeeded, so this must run before put or get choose a suffix.
     */
    protected OSGBMetaData initMetadata(byte[] configBytes) {
        OSGBMetaData osgbMetaData = null;
        String str = new String(configBytes);
        try {
            osgbMetaData = new OSGBMetaData();
            if (str == null)
                return null;
            osgbMetaData.tilesetName = new File(config).getName();
            // "city.scp" gives mapName "city"; the text after the last dot is dropped.
            osgbMetaData.mapName = osgbMetaData.tilesetName.substring(0, osgbMetaData.tilesetName.lastIndexOf("."));
            JSONObject rootJSONObject = new JSONObject(str);
            // Reset to S3MB before parsing, so a set previously marked S3M is re-marked when the
            // JSON parses.
            s3mType = S3mType.S3MB;
            MetaDataForS3mb metaDataForS3mb = new MetaDataForS3mb();
            osgbMetaData.metaDataForS3mb = metaDataForS3mb;
            if (rootJSONObject.has("asset")) {
                metaDataForS3mb.asset = rootJSONObject.getString("asset");
            }
            if (rootJSONObject.has("crs")) {
                metaDataForS3mb.crs = rootJSONObject.getString("crs");
            }
            if (rootJSONObject.has("dataType")) {
                metaDataForS3mb.dataType = rootJSONObject.getString("dataType");
            }
            JSONObject extensionsJSONObject = rootJSONObject.optJSONObject("extensions");
            if (extensionsJSONObject.has("IDFieldName")) {
                metaDataForS3mb.iDFieldName = extensionsJSONObject.getString("IDFieldName");
            }
            if (extensionsJSONObject.has("hasSpatialIndex")) {
                osgbMetaData.hasSpatialIndex = extensionsJSONObject.getString("hasSpatialIndex");
            }
            if (extensionsJSONObject.has("processType")) {
                osgbMetaData.processType = extensionsJSONObject.getString("processType");
            }
            if (extensionsJSONObject.has("renderMode")) {
                osgbMetaData.renderMode = extensionsJSONObject.getEnum(RenderMode.class, "renderMode");
            }
            if (extensionsJSONObject.has("s3m:FileType")) {
                osgbMetaData.fileType = extensionsJSONObject.getEnum(FileType.class, "s3m:FileType");
            }
            if (extensionsJSONObject.has("s3m:TextureSharing")) {
                metaDataForS3mb.textureSharing = extensionsJSONObject.getString("s3m:TextureSharing");
            }
            if (extensionsJSONObject.has("s3m:TileSplitType")) {
                osgbMetaData.tileSplitType = extensionsJSONObject.getEnum(TileSplitType.class, "s3m:TileSplitType");
            }
            if (extensionsJSONObject.has("s3m:TransparencyOptimization")) {
                osgbMetaData.transparencyOptimization = extensionsJSONObject.getString("s3m:TransparencyOptimization");
            }
            if (extensionsJSONObject.has("s3m:VertexWeightMode")) {
                osgbMetaData.vertexWeightMode = extensionsJSONObject.getString("s3m:VertexWeightMode");
            }
            if (extensionsJSONObject.has("scales")) {
                JSONArray extensionsJSONArray = extensionsJSONObject.getJSONArray("scales");
                // Only the first entry of "scales" is kept, as a one-element array; an empty array
                // leaves scales unset.
                if (extensionsJSONArray.length() != 0) {
                    JSONObject scaleObject = extensionsJSONArray.getJSONObject(0);
                    OsgbScale osgbScale = new OsgbScale();
                    osgbScale.caption = scaleObject.getInt("caption");
                    osgbScale.tileWidth = scaleObject.getDouble("tilewidth");
                    osgbScale.value = scaleObject.getDouble("value");
                    osgbMetaData.scales = new OsgbScale[1];
                    osgbMetaData.scales[0] = osgbScale;
                }
            }
            // The getX calls for geoBounds, heightRange, lodType, position, pyramidSplitType and
            // version throw when the key is absent, and any exception sends the bytes to the XML
            // parser below.
            JSONObject geoBoundsJSONObject = rootJSONObject.getJSONObject("geoBounds");
            GeoBounds geoBounds = new GeoBounds();
            geoBounds.bottom = geoBoundsJSONObject.getDouble("bottom");
            geoBounds.left = geoBoundsJSONObject.getDouble("left");
            geoBounds.right = geoBoundsJSONObject.getDouble("right");
            geoBounds.top = geoBoundsJSONObject.getDouble("top");
            osgbMetaData.geoBounds = geoBounds;
            JSONObject heightRangeJSONObject = rootJSONObject.getJSONObject("heightRange");
            metaDataForS3mb.heightMax = heightRangeJSONObject.getDouble("max");
            metaDataForS3mb.heightMin = heightRangeJSONObject.getDouble("min");
            metaDataForS3mb.lodType = rootJSONObject.getString("lodType");

            JSONObject positionJSONObject = rootJSONObject.getJSONObject("position");
            Point3D position = new Point3D();
            // Position is accepted either nested under "point3D" or as flat x, y and z keys.
            if (positionJSONObject.has("point3D")) {
                JSONObject point3DJSONObject = positionJSONObject.getJSONObject("point3D");
                position.x = point3DJSONObject.getDouble("x");
                position.y = point3DJSONObject.getDouble("y");
                position.z = point3DJSONObject.getDouble("z");
            } else {
                position.x = positionJSONObject.getDouble("x");
                position.y = positionJSONObject.getDouble("y");
                position.z = positionJSONObject.getDouble("z");
            }
            osgbMetaData.position = position;
            osgbMetaData.pyramidSplitType = rootJSONObject.getString("pyramidSplitType");
            if (rootJSONObject.has("tiles")) {
                JSONArray tilesJSONArray = rootJSONObject.getJSONArray("tiles");
                int size = tilesJSONArray.length();
                osgbMetaData.tileInfos = new ArrayList<OSGBTileInfo>();
                for (int i = 0; i < size; i++) {
                    JSONObject tile = tilesJSONArray.getJSONObject(i);
                    OSGBTileInfo otileInfo = new OSGBTileInfo();
                    // Example: url "/Tile_0003_-0012_0000/x.s3mb" gives point
                    // "Tile_0003_-0012_0000", which splits into four parts, so x = 3 and y = -12.
                    // Any other part count leaves x and y at their defaults.
                    String tileName = tile.getString("url").replace("\\\\", "/");
                    otileInfo.tileName = tileName;
                    String point = tileName.substring(1, tileName.lastIndexOf("/"));
                    final String[] split = point.split("_");
                    if (split.length == 4) {
                        otileInfo.x = Long.parseLong(split[1]);
                        otileInfo.y = Long.parseLong(split[2]);
                    }
                    BoundingSphere bs = new BoundingSphere();
                    JSONObject boundingbox = tile.getJSONObject("boundingbox");
                    JSONObject maxJSONObject = boundingbox.getJSONObject("max");
                    JSONObject minJSONObject = boundingbox.getJSONObject("min");
                    // The centre is the box midpoint, and r takes the full x span of the box. For
                    // max.x 10 and min.x 4, x is 7 and r is 6.
                    bs.x = (maxJSONObject.getDouble("x") + minJSONObject.getDouble("x")) / 2;
                    bs.y = (maxJSONObject.getDouble("y") + minJSONObject.getDouble("y")) / 2;
                    bs.z = (maxJSONObject.getDouble("z") + minJSONObject.getDouble("z")) / 2;
                    bs.r = maxJSONObject.getDouble("x") - minJSONObject.getDouble("x");
                    otileInfo.boundingSphere = bs;
                    osgbMetaData.tileInfos.add(otileInfo);
                }
            }
            // The number is turned back into text, so a version of 2 is stored as "2.0".
            osgbMetaData.tileRuleVersion = "" + rootJSONObject.getDouble("version");
            return osgbMetaData;
        } catch (Exception e) {
            // Any failure in the JSON path, including input that is not JSON at all, switches the
            // set to S3M and reparses the same bytes as XML. Exceptions from the XML parser are
            // not caught here.
            s3mType = S3mType.S3M;
            osgbMetaData = parseXmlMetadata(configBytes);
        }
        return osgbMetaData;
    }

    private int lastSeparatorIndex(String config) {
        // A forward slash wins whenever one is present; the backslash is only searched when there
        // is no slash, and -1 results when neither occurs.
        int index = StringUtils.lastIndexOf(config, "/");
        if (index < 0) {
            index = StringUtils.lastIndexOf(config, "\\");
        }

        return index;
    }

    @Override
    public OSGBMetaData getMetaData() {
        return metaDta;
    }

    @Override
    public List<TileVersion> getVersions() {
        return null;
    }

    @Override
    public TileVersion createTileVersion(String versionName, String versionDescription, VersionUpdate versionUpdate) {
        return null;
    }

    @Override
    public void put(OSGBTileInfo tileInfo) throws PutTileFailedException {

        // The suffix depends on s3mType, so tiles written before and after a type change land
        // under different file names.
        String TILE_SUFFIX = s3mType == S3mType.S3M ? ".s3m" : ".s3mb";
        // Example: x 3 and y -12 give "Tile_0003_-0012_0000", written to
        // rootPath/Tile_0003_-0012_0000/Tile_0003_-0012_0000.s3mb.
        String file_name = "Tile_" + formatTileIndex(tileInfo.x) + "_" + formatTileIndex(tileInfo.y) + "_0000";
        String file_path = rootPath + File.separator + file_name;
        String tileUrl = file_path + File.separator + file_name + TILE_SUFFIX;
        writeDataToFile(tileUrl, tileInfo.tileData);

        // Sub tiles go into the same folder as the main tile, named with the tile name plus
        // "_level_number" and the same suffix. With no sub tiles, only the main file is written.
        OSGBSubTileInfo[] subTileInfos = tileInfo.osgbSubTileInfos;
        if (subTileInfos == null) {
            return;
        }
        for (OSGBSubTileInfo osgbSubTileInfo : subTileInfos) {
            String subPath = file_path + File.separator + file_name + "_" + osgbSubTileInfo.level + "_" + osgbSubTileInfo.number + TILE_SUFFIX;
            writeDataToFile(subPath, osgbSubTileInfo.tileData);
        }
    }

    @Override
    public void deleteAll() {
        // The set only supports put and get for writing and reading tiles; bulk and area
        // operations like this one throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(List<Tile> tiles) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds,
                          String workspaceConnectionConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear(Rectangle2D areaBounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean exists(Tile tile) {

        throw new UnsupportedOperationException();
    }

    @Override
    public OSGBTileInfo get(Tile queryParam) {

        String TILE_SUFFIX = s3mType == S3mType.S3M ? ".s3m" : ".s3mb";
        // The returned info is stamped with the current time, not the time the file was stored.
        OSGBTileInfo osgbTileInfo = new OSGBTileInfo(queryParam, null, System.currentTimeMillis());
        String file_name = "Tile_" + formatTileIndex(queryParam.x) + "_" + formatTileIndex(queryParam.y) + "_0000";
        String file_path = rootPath + File.separator + file_name;
        String tileUrl = file_path + File.separator + file_name + TILE_SUFFIX;
        osgbTileInfo.tileName = file_name;
        osgbTileInfo.tileData = getData(tileUrl);
        // When the "_0000" file reads as null, a second name without that part is tried, e.g.
        // rootPath/Tile_0003_-0012/Tile_0003_-0012.s3mb.
        if (osgbTileInfo.tileData == null) {
            String fallbackName = "Tile_" + formatTileIndex(queryParam.x) + "_" + formatTileIndex(queryParam.y);
            file_path = rootPath + File.separator + fallbackName;
            tileUrl = file_path + File.separator + fallbackName + TILE_SUFFIX;
            osgbTileInfo.tileData = getData(tileUrl);
        }

        // file_path points at the fallback folder when the second attempt ran, while file_name
        // keeps the "_0000" form.
        osgbTileInfo.osgbSubTileInfos = getOsgbSubTileInfos(file_path, file_name, TILE_SUFFIX);

        return osgbTileInfo;
    }

    /**
     * Receives the tile folder, the "_0000" tile name and the suffix, and returns the sub tiles
     * stored beside the main tile.
     */
    protected abstract OSGBSubTileInfo[] getOsgbSubTileInfos(String filePath, String fileName, String subFileSuffix);

    /**
     * get treats a null return as not found and then tries the fallback name.
     */
    protected abstract byte[] getData(String tileUrl);

    /**
     * put calls this once for the main tile and once for each sub tile, in that order.
     */
    protected abstract void writeDataToFile(String tileUrl, byte[] tileData) throws PutTileFailedException;

    // Pads the absolute value to at least four digits; non-positive values get a leading minus.
    private String formatTileIndex(long index) {
        String str = Math.abs(index) + "";
        // Examples: 5 becomes "0005", -12 becomes "-0012", 12345 stays "12345", and 0 becomes
        // "-0000".
        StringBuilder sb = index > 0 ? new StringBuilder("") : new StringBuilder("-");
        int length = str.length();
        if (length < 4) {
            for (int i = 0; i < 4 - length; i++) {
                sb.append("0");
            }
        }
        sb.append(str);
        return sb.toString();
    }

    @Override
    public void close() {
    }

    public S3mType getS3mType() {
        return s3mType;
    }

    /**
     * initMetadata overwrites this value, so a type set before metadata is loaded does not survive
     * it.
     */
    public void setS3mType(S3mType s3mType) {
        this.s3mType = s3mType;
    }

    @Override
    public String getName() {
        return metaDta.tilesetName;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return null;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the S3M XML layout below the document's first child node. getChildText yields "" for a
     * missing element, so absent text fields become empty strings rather than null.
     */
    private OSGBMetaData parseXmlMetadata(byte[] configBytes) {
        OSGBMetaData osgbMetaData = new OSGBMetaData();
        osgbMetaData.tileInfos = new ArrayList<OSGBTileInfo>();
        osgbMetaData.tilesetName = new File(config).getName();
        osgbMetaData.mapName = osgbMetaData.tilesetName.substring(0, osgbMetaData.tilesetName.lastIndexOf("."));
        Node root = XMLTool.parse(new ByteArrayInputStream(configBytes)).getFirstChild();
        osgbMetaData.tileRuleVersion = getChildText(root, "sml:Version");
        osgbMetaData.fileType = FileType.valueOf(getChildText(root, "sml:FileType"));
        String renderModeStr = getChildText(root, "sml:RenderMode");
        // An empty render mode element defaults to Normal; any other text must name a RenderMode
        // constant.
        if (renderModeStr != null && renderModeStr.equals("")) {
            osgbMetaData.renderMode = RenderMode.Normal;
        } else {
            osgbMetaData.renderMode = RenderMode.valueOf(getChildText(root, "sml:RenderMode"));
        }
        String tileStype = getChildText(root, "sml:TileSplitType");
        // tileSplitType is only set when the element has text, so it stays unset otherwise.
        if (tileStype != null && !tileStype.equals("")) {
            osgbMetaData.tileSplitType = TileSplitType.valueOf(tileStype);
        }
        osgbMetaData.pyramidSplitType = getChildText(root, "sml:PyramidSplitType");
        Node categoryRangeNode = XMLTool.getChildNode(root, "sml:CategoryRange");
        if (categoryRangeNode != null) {
            CategoryRange categoryRange = new CategoryRange();
            categoryRange.maxCategory = Double.parseDouble(getChildText(categoryRangeNode, "sml:MaxCategory"));
            categoryRange.minCategory = Double.parseDouble(getChildText(categoryRangeNode, "sml:MinCategory"));
            osgbMetaData.categoryRange = categoryRange;
        }
        osgbMetaData.processType = getChildText(root, "sml:ProcessType");

        if (XMLTool.getChildNode(root, "sml:Scales") != null) {
            NodeList scalesNodeList = XMLTool.getChildNode(root, "sml:Scales").getChildNodes();
            int size = scalesNodeList.getLength();
            List<OsgbScale> osgbScaleList = new ArrayList<OsgbScale>();
            // Child nodes with no sml:Value element are skipped, so only complete scale entries
            // reach the array.
            for (int index = 0; index < size; index++) {
                OsgbScale osgbScale = new OsgbScale();
                Node scale = scalesNodeList.item(index);
                if (XMLTool.getChildNode(scale, "sml:Value") != null) {
                    osgbScale.value = Double.parseDouble(getChildText(scale, "sml:Value"));
                    osgbScale.caption = Integer.valueOf(getChildText(scale, "sml:Caption"));
                    osgbScale.tileWidth = Double.parseDouble(getChildText(scale, "sml:TileWidth"));
                    osgbScaleList.add(osgbScale);
                }
            }
            osgbMetaData.scales = osgbScaleList.toArray(new OsgbScale[osgbScaleList.size()]);
        }
        osgbMetaData.hasSpatialIndex = getChildText(root, "sml:HasSpatialIndex");
        osgbMetaData.transparencyOptimization = getChildText(root, "sml:TransparencyOptimization");
        osgbMetaData.vertexWeightMode = getChildText(root, "sml:VertexWeightMode");
        Point3D position = new Point3D();
        Node pointNode = XMLTool.getChildNode(root, "sml:Position");
        // Position is read without a null check, while Bounds below is optional and leaves
        // geoBounds unset when absent.
        position.x = Double.parseDouble(getChildText(pointNode, "sml:X"));
        position.y = Double.parseDouble(getChildText(pointNode, "sml:Y"));
        position.z = Double.parseDouble(getChildText(pointNode, "sml:Z"));
        osgbMetaData.position = position;
        GeoBounds bound = new GeoBounds();
        Node boundsNode = XMLTool.getChildNode(root, "sml:Bounds");
        if (boundsNode != null) {
            bound.left = Double.parseDouble(getChildText(boundsNode, "sml:Left"));
            bound.top = Double.parseDouble(getChildText(boundsNode, "sml:Top"));
            bound.right = Double.parseDouble(getChildText(boundsNode, "sml:Right"));
            bound.bottom = Double.parseDouble(getChildText(boundsNode, "sml:Bottom"));
            osgbMetaData.geoBounds = bound;
        }
        Node tilesNode = XMLTool.getChildNode(root, "sml:OSGFiles");
        NodeList tilesNodeList = tilesNode.getChildNodes();
        int size = tilesNodeList.getLength();
        for (int index = 0; index < size; index++) {
            OSGBTileInfo osgbTileInfo = new OSGBTileInfo();
            Node tileNode = tilesNodeList.item(index);
            Node fileNode = XMLTool.getChildNode(tileNode, "sml:FileName");
            if (fileNode != null) {
                String fileName = fileNode.getFirstChild().getNodeValue();
                osgbTileInfo.tileName = fileName;

                // Backslashes are turned into slashes only to find the last separator; tileName
                // keeps the original text. x and y come from a four-part split, as in the JSON
                // path.
                String point = fileName.substring(1, fileName.replace("\\", "/").lastIndexOf("/"));
                final String[] split = point.split("_");
                if (split.length == 4) {
                    osgbTileInfo.x = Long.parseLong(split[1]);
                    osgbTileInfo.y = Long.parseLong(split[2]);
                }

                BoundingSphere boundingSphere = new BoundingSphere();
                Node boundingSphereNode = XMLTool.getChildNode(tileNode, "sml:BoundingSphere");
                boundingSphere.x = Double.parseDouble(getChildText(boundingSphereNode, "sml:CenterX"));
                boundingSphere.y = Double.parseDouble(getChildText(boundingSphereNode, "sml:CenterY"));
                boundingSphere.z = Double.parseDouble(getChildText(boundingSphereNode, "sml:CenterZ"));
                boundingSphere.r = Double.parseDouble(getChildText(boundingSphereNode, "sml:Radius"));
                osgbTileInfo.boundingSphere = boundingSphere;
                osgbMetaData.tileInfos.add(osgbTileInfo);
            }
        }
        return osgbMetaData;
    }

    /**
     * Returns the value of the element's first child node, or "" when the named element is absent.
     */
    private String getChildText(Node root, String child) {
        Node cnode = XMLTool.getChildNode(root, child);
        if (cnode != null) {
            return cnode.getFirstChild().getNodeValue();
        } else {
            return "";
        }

    }

    /**
     * S3M marks metadata parsed from XML and S3MB marks metadata parsed from JSON. They also pick
     * the ".s3m" or ".s3mb" suffix.
     */
    public enum S3mType {
        S3M, S3MB
    }

    @Override
    public byte[] getTileData(String tileFullName) {
        OSGBTileInfo tileInfo;
        if (StringUtils.isEmpty(tileFullName)) {
            OSGBTileInfo osgbTileInfo = new OSGBTileInfo();
            String file_name = tileFullName.substring(0, tileFullName.lastIndexOf("/"));
            osgbTileInfo.tileName = file_name;
            final String[] split = file_name.split("_");
            if (split.length >= 3) {
                osgbTileInfo.x = Long.parseLong(split[1]);
                osgbTileInfo.y = Long.parseLong(split[2]);
            }
            tileInfo = get(osgbTileInfo);
        } else {
            if (hasParentSegment(tileFullName)) {
                return null;
            }
            return getData(rootPath + File.separator + tileFullName);
        }
        String TILE_SUFFIX = getS3mType() == S3mType.S3M ? ".s3m" : ".s3mb";
        if (tileInfo != null) {
            String subStr = tileFullName.substring(tileFullName.indexOf("/") + 1, tileFullName.indexOf(TILE_SUFFIX));
            final String[] split1 = subStr.split("_");
            // A six-part name selects a sub tile by z, level and number.
            // "Tile_0003_-0012_0000_2_5" matches z "0000", level "2" and number "5". All three
            // must be equal and non-null.
            if (split1.length == 6) {
                OSGBSubTileInfo[] subTileInfos = tileInfo.osgbSubTileInfos;
                if (subTileInfos == null) {
                    return null;
                }
                for (OSGBSubTileInfo osgbSubTileInfo : subTileInfos) {
                    if (osgbSubTileInfo.z != null && osgbSubTileInfo.z.equals(split1[3])) {
                        if (osgbSubTileInfo.level != null && osgbSubTileInfo.level.equals(split1[4])) {
                            if (osgbSubTileInfo.number != null && osgbSubTileInfo.number.equals(split1[5])) {
                                return osgbSubTileInfo.tileData;
                            }
                        }
                    }
                }

            }
            // With no matching sub tile, or a name without six parts, the main tile's data is
            // returned.
            return tileInfo.tileData;
        }
        return null;
    }

    @Override
    public byte[] getTileData(int x, int y, int zindex) {
        return null;
    }

    private boolean hasParentSegment(String path) {
        // Splits on both separators, so "a/../b" and "a\..\b" are both caught, while "a..b" is
        // not.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    String getBaseName() {
        return baseName;
    }

    String getRootPath() {
        return rootPath;
    }
}
