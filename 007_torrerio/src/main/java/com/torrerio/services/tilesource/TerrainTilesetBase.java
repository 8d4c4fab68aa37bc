/*
 * Reads a terrain cache's XML configuration into TerrainMetaData and serves tile bytes from files
 * under the directory that holds that configuration file. Subclasses do the actual byte I/O
 * through getData and writeDataToFile. initMetadata parses the XML, and from each level's tile
 * range it derives a resolution and a scale denominator for fixed 64-pixel tiles. get and put turn
 * a Tile into root/level/x/y.terrainz by recovering the level from the tile's scale denominator.
 * This class never assigns metaData, yet get, put and getName read it, so a subclass must set it
 * first. Most of the other interface operations only log "Unsupported".
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.XMLTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TerrainTilesetBase implements DataGetterFor3DCache,Tileset<TerrainMetaData,TerrainTileInfo> {

    protected static final LocLogger locLogger = LogUtil.getLocLogger(LocalCacheTerrainTileset.class);
    protected TerrainMetaData metaData;
    /**
     * Path of the configuration file; rootPath is its parent directory and prefixes every tile
     * path built here.
     */
    protected String config;
    protected String rootPath;
    
    public TerrainTilesetBase(String config) {
        this.config=config;
        // File.getParent gives null for a bare file name with no directory part.
        rootPath=new File(config).getParent();
    }
    /**
     * Uses the document's first child as the root element. A missing Bounds, Level0 or TileBounds
     * value comes back from getChildValue as "", and parseDouble or parseInt then throws
     * NumberFormatException.
     */
    protected TerrainMetaData initMetadata(byte[] config){
        Node root = XMLTool.parse(new ByteArrayInputStream(config)).getFirstChild();
        TerrainMetaData metadata = new TerrainMetaData();
        // The origin is fixed at the top-left geographic corner, whatever the configuration says.
        metadata.originalPoint=new Point2D(-180, 90);
        String strTomodify = getChildValue(root,"sml:Version");
        metadata.tileRuleVersion = strTomodify;
        metadata.cacheName = getChildValue(root,"sml:CacheName");
        metadata.fileExtentName = getChildValue(root,"sml:FileExtentName");
        metadata.storeType = getChildValue(root,"sml:StoreType");
        strTomodify = getChildValue(root,"sml:TileSplitType");
        // TileSplitType stays at its default when absent, and valueOf throws
        // IllegalArgumentException for text that names no constant.
        if (StringUtils.isNotEmpty(strTomodify)) {
            metadata.tileSplitType = TileSplitType.valueOf(strTomodify);
        }
        Node heightRange = XMLTool.getChildNode(root, "sml:HeightRange");
        metadata.heightRangeMax = getChildValue(heightRange,"sml:MaxHeight");
        metadata.heightRangeMin = getChildValue(heightRange,"sml:MinHeight");
        Rectangle2D boudns =new Rectangle2D();
        Node boudnsElement = XMLTool.getChildNode(root, "sml:Bounds");
        boudns.setLeft(Double.parseDouble(getChildValue(boudnsElement,"sml:Left")));
        boudns.setTop(Double.parseDouble(getChildValue(boudnsElement,"sml:Top")));
        boudns.setRight(Double.parseDouble(getChildValue(boudnsElement,"sml:Right")));
        boudns.setBottom(Double.parseDouble(getChildValue(boudnsElement,"sml:Bottom")));
        metadata.bounds = boudns;
        Node level0 = XMLTool.getChildNode(root, "sml:Level0");
        metadata.level0Height = Double.parseDouble(getChildValue(level0,"sml:Level0Height"));
        metadata.level0Width = Double.parseDouble(getChildValue(level0,"sml:Level0Width"));
        Node levelsNode = XMLTool.getChildNode(root, "sml:Levels");
        NodeList levels = levelsNode.getChildNodes();
        int levelsLength = levels.getLength();
        List<Integer> levelList = new ArrayList<Integer>();
        // Only children that have a child of their own contribute, so whitespace text nodes
        // between level elements are skipped, and each level's text is parsed as an integer in
        // document order.
        for (int i = 0; i < levelsLength; i++) {
            Node l = levels.item(i);
            XMLTool.getChildNode(l, "sml:Level");
            if(l.getFirstChild() != null) {
                levelList.add(Integer.parseInt(l.getFirstChild().getNodeValue()));
            }
        }
        metadata.levels = new int[levelList.size()];
        for(int i=0; i<levelList.size(); i++) {
            metadata.levels[i] = levelList.get(i);
        }
        metadata.hasSpatialIndex = getChildValue(root,"sml:HasSpatialIndex");
        Node elem = XMLTool.getChildNode(root, "sml:Available");
        
        // Available is optional; without it tilesBounds, resolutions and scaleDenominators are
        // left unset.
        if (elem !=null){
            NodeList tilesBound = elem.getChildNodes();
            int l=tilesBound.getLength();
            List<Node> tilesBoundNode=new ArrayList<Node>();
            for(int i=0;i <l;i++){
                Node node =tilesBound.item(i);
                Node tileBoundsNode=XMLTool.getChildNode(node, "sml:TileBounds");
                if (tileBoundsNode!=null){
                    tilesBoundNode.add(tileBoundsNode);
                }
            }
            int tilesBsize=tilesBoundNode.size();
            metadata.tilesBounds = new TilesBounds[tilesBsize];
            double[] resolutions=new double[tilesBsize];
            double[] scaleDenominators=new double[tilesBsize];
            for(int i=0;i<tilesBsize;i++){
                Node node=tilesBoundNode.get(i);
                TilesBounds tiles=new TilesBounds();
                tiles.startCol=Integer.parseInt(getChildValue(node,"sml:StartCol"));
                tiles.startRow=Integer.parseInt(getChildValue(node,"sml:StartRow"));
                tiles.endCol=Integer.parseInt(getChildValue(node,"sml:EndCol"));
                tiles.endRow=Integer.parseInt(getChildValue(node,"sml:EndRow"));
                // TileBounds entries are paired with levels by position, so Levels must hold at
                // least as many entries as there are TileBounds, or this index throws.
                tiles.level=metadata.levels[i];
                metadata.tilesBounds[i]=tiles;
                // Each level halves the level-0 width, spread over 64 pixels: for level0Width 180
                // and level 2 this is 180 / 4 / 64 = 0.703125 degrees per pixel.
                double currentResolution = metadata.level0Width / Math.pow(2, tiles.level) / 64;
                resolutions[i] = currentResolution;
                // The scale is computed at 96 DPI in degrees, and its reciprocal is stored as the
                // denominator.
                double scale=1/TileTool.resolutionToScale(currentResolution, 96, Unit.DEGREE);
                scaleDenominators[i] = scale;
            }
            metadata.resolutions = resolutions;
            metadata.scaleDenominators = scaleDenominators;
        }
        metadata.mapName = metadata.cacheName;
        metadata.tilesetName = metadata.cacheName;
        // The 64-pixel tile size matches the constant in the resolution formula above, and
        // getTilePath divides by tileWidth to undo it.
        metadata.tileHeight = 64;
        metadata.tileWidth = 64;
        return metadata;
    }
    /**
     * Returns "" when the child is absent, otherwise the value of its first child, so a present
     * element is expected to hold a text child.
     */
    private String getChildValue(Node node, String tag){
        String value="";
        Node childNode = XMLTool.getChildNode(node, tag);
        if(childNode != null) {
            value = childNode.getFirstChild().getNodeValue();
        }
        return value;
    }
    @Override
    public byte[] getTileData(String path) {
        String fileName = rootPath+File.separator+path;
        // Paths that resolve outside the cache directory yield null instead of reaching getData.
        if (!isUnderRootPath(fileName)) {
            return null;
        }
        return getData(fileName);
    }

    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved before the prefix
     * test. Path.startsWith compares whole name elements, so /data/cache2/a is not under
     * /data/cache. A path string the platform rejects counts as outside.
     */
    private boolean isUnderRootPath(String fileName) {
        try {
            Path base = new File(String.valueOf(rootPath)).toPath().toAbsolutePath().normalize();
            Path target = new File(fileName).toPath().toAbsolutePath().normalize();
            return target.startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    @Override
    public byte[] getTileData(int x, int y, int zoom) {
        // Tiles cannot be read by x, y and zoom here, only by relative path or by Tile.
        return null;
    }

    @Override
    public TerrainMetaData getMetaData() {
        return this.metaData;
    }

    @Override
    public List<TileVersion> getVersions() {
        return null;
    }

    @Override
    public TileVersion createTileVersion(String versionName,
            String versionDescription, VersionUpdate update) {
        return null;
    }

    @Override
    public void put(TerrainTileInfo newTileData) throws PutTileFailedException {
        // The target file is chosen from the tile's scale denominator and x/y, not from its
        // resolution field.
        writeDataToFile(getTilePath(newTileData), newTileData.tileData);
    }
    
    /**
     * Both hooks receive the full file path built under rootPath.
     */
    protected abstract void writeDataToFile(String fileName,byte[] src);
    protected abstract byte[] getData(String fileName);
    /**
     * Recovers the level by inverting the resolution formula: start from level0Width / resolution
     * / 64 and halve until no more than 0.1 above 1. A ratio of 8 gives level 3, so the path is
     * root/3/x/y.terrainz; a ratio below 1.1 gives level 0.
     */
    private String getTilePath(Tile tile){
        double scale=1/tile.scaleDenominator;
        double resolution=TileTool.scaleToResolution(scale, 96, Unit.DEGREE);
        int level=0;
        double tileSize=metaData.level0Width/resolution/metaData.tileWidth;
        while(tileSize-1 > 0.1){
            tileSize/=2;
            ++level;
        }
        return rootPath+File.separator+level+File.separator+tile.x+File.separator+tile.y+".terrainz";
    }
    @Override
    public TerrainTileInfo get(Tile tile) {
        // The creation time is the moment of the read, not the file's time.
        TerrainTileInfo tileInfo=new TerrainTileInfo(tile,null,System.currentTimeMillis());
        tileInfo.tileData = getData(getTilePath(tile));
        return tileInfo;
    }

    @Override
    public void deleteAll() {
        // This and the following unsupported operations only log; where a value is required they
        // return false, null or 0.
        locLogger.info("Unsupported");
    }

    @Override
    public void delete(List<Tile> tiles) {
        locLogger.info("Unsupported");
    }

    @Override
    public boolean exists(Tile tile) {
        locLogger.info("Unsupported");
        return false;
    }

    @Override
    public void close() {
        locLogger.info("Unsupported");
    }

    @Override
    public String getName() {
        // With metadata from initMetadata this equals the cache name.
        return metaData.tilesetName;
    }

    @Override
    public boolean append(double[] scales, double[] resolutions,
            Rectangle2D bounds, String prjCoordSys) {
        locLogger.info("Unsupported");
        return false;
    }

    @Override
    public void clear(Rectangle2D bounds) {
        locLogger.info("Unsupported");
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        locLogger.info("Unsupported");
        return null;
    }

    @Override
    public double findResolutionByScaleDenominator(double scale) {
        locLogger.info("Unsupported");
        return 0;
    }
    
    

}
