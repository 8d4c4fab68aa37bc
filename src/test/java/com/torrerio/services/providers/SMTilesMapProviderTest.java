/*
 * Builds a map component over a SMTilesMapProvider that reads a two-level .mbtiles file in a
 * temporary folder. The component and provider are joined through a hand-made ComponentContext.
 * Tests check the tile served for a level-1 quarter and a 512-pixel world view stitched from four
 * tiles. They also check the tileset metadata a tiling component sees, the error for an unknown
 * map name, and the SMTiles cache written below the configured output path and read back. A fresh
 * folder and provider are made before each test. The static context helper is also used by
 * TPKMapProviderTest.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.impl.TilingImpl;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.impl.TileFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map component on SMTilesMapProvider over a 2-level .mbtiles file, joined as the server joins them: through a
 * component context that hands the component its config and providers.
 */
public class SMTilesMapProviderTest {
    /**
     * Half the side of the square world the tiles cover: the tests use -HALF..HALF as the whole
     * level-0 extent and 0..HALF as one level-1 quarter.
     */
    private static final double HALF = 2.0037508342789244E7;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SMTilesMapProvider provider;

    /** The context the server gives a component: its config and the providers, chosen by their selectors. */
    static ComponentContext context(MapConfig config, Object provider) {
        return new ComponentContext() {
            @Override
            public <T> T getConfig(Class<T> clz) {
                // A request for a type the given object does not implement answers null here, or
                // an empty list below, so the component sees no such config or provider.
                return clz.isInstance(config) ? clz.cast(config) : null;
            }

            @Override
            public <T> List<T> getProviders(Class<T> clz) {
                return clz.isInstance(provider) ? Collections.singletonList(clz.cast(provider)) : new ArrayList<>();
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public <T> T getProvider(Class<T> clz, List<ProviderSelector> selectors) {
                // The provider is returned only if every selector accepts it; the first rejecting
                // selector ends the search with null, and an empty selector list accepts.
                for (ProviderSelector selector : selectors) {
                    if (!selector.select(provider)) {
                        return null;
                    }
                }
                return clz.isInstance(provider) ? clz.cast(provider) : null;
            }

            @Override
            public String getProperty(String name) {
                // No server properties exist in this context, so every lookup answers null.
                return null;
            }
        };
    }

    @Before
    public void provider() throws Exception {
        SMTilesMapProviderSetting setting = new SMTilesMapProviderSetting();
        // The file is created in the temporary folder and filled by TileFiles.mbtiles under the
        // name "world", which the map component then reports as its only map.
        setting.setFilePath(TileFiles.mbtiles(folder.newFile("world.mbtiles"), "world").getAbsolutePath());
        setting.setOutputPath(folder.newFolder("provider-output").getAbsolutePath());
        setting.setOutputSite("http://localhost:8090/iserver/output/");
        provider = new SMTilesMapProvider(setting);
    }

    /**
     * Each call builds a new MapImpl with its own context, so a test can pass its own config, such
     * as the caching config in the cache test.
     */
    private MapImpl map(MapConfig config) {
        MapImpl map = new MapImpl();
        map.setComponentContext(context(config, provider));
        return map;
    }

    /** The top right quarter of the world at level 1: tile x 1, y 0. */
    private static MapParameter topRightQuarter(MapImpl map) throws MapException {
        MapParameter parameter = map.getDefaultMapParameter("world");
        parameter.viewBounds = new Rectangle2D(0, 0, HALF, HALF);
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        // The centre is derived from the bounds, here (HALF/2, HALF/2), so it always agrees with
        // viewBounds.
        parameter.center = parameter.viewBounds.center();
        // The scale denominator is the level-1 resolution × 96 / 0.0254, a 96 dpi screen at 0.0254
        // metres per inch; the scale is its reciprocal, which makes the map answer with level-1
        // tiles.
        parameter.scale = 1 / (MBTilesUtil.getResolution(1) * 96 / 0.0254);
        // Asking for a binary return with the image makes imageData hold the encoded image bytes
        // that centre() decodes.
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        return parameter;
    }

    private static ImageOutputOption png() {
        ImageOutputOption option = new ImageOutputOption();
        option.format = OutputFormat.PNG;
        return option;
    }

    /**
     * Reads the pixel at (128,128), the middle of a 256-pixel tile, so a tile is recognised by
     * comparing with TileFiles.color rather than matching bytes.
     */
    private static int centre(byte[] image) throws Exception {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        return decoded.getRGB(128, 128);
    }

    @Test
    public void mapComponentAnswersTheFilesTiles() throws Exception {
        MapImpl map = map(new MapConfig());
        assertEquals(Collections.singletonList("world"), map.getMapNames());

        TileParameter tile = new TileParameter();
        tile.name = "world";
        // At level 1 the world splits into 2 × 2 tiles; with rows counted from the top, the
        // quarter 0..HALF by 0..HALF is column 1, row 0, hence TileFiles.png(1, 1, 0).
        tile.viewBounds = new Rectangle2D(0, 0, HALF, HALF);
        tile.viewer = new Rectangle(0, 0, 256, 256);
        assertArrayEquals(TileFiles.png(1, 1, 0), map.getTile(tile).data);

        // the world on 512 x 512 pixels, as WMS GetMap asks for it: the four level-1 tiles stitched
        MapParameter world = map.getDefaultMapParameter("world");
        world.viewer = new Rectangle(0, 0, 512, 512);
        world.returnType = ReturnType.BINARY;
        world.returnImage = true;
        MapImage image = map.viewByBounds(new Rectangle2D(-HALF, -HALF, HALF, HALF), world, png());
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image.imageData));
        assertEquals(512, decoded.getWidth());
        // In the 512-pixel image each tile covers 256 pixels: (128,128) lies in the top-left tile
        // (1,0,0), (384,128) in the top-right (1,1,0) and (384,384) in the bottom-right (1,1,1).
        assertEquals(TileFiles.color(1, 0, 0).getRGB(), decoded.getRGB(128, 128));
        assertEquals(TileFiles.color(1, 1, 0).getRGB(), decoded.getRGB(384, 128));
        assertEquals(TileFiles.color(1, 1, 1).getRGB(), decoded.getRGB(384, 384));

        TilingImpl tiling = new TilingImpl();
        tiling.setComponentContext(context(new MapConfig(), provider));
        // A separate tiling component over the same provider sees one image tileset with two
        // resolutions, one per level in the file.
        List<TilesetInfo> tilesets = tiling.getTilesets(TileType.Image, "world");
        assertEquals(1, tilesets.size());
        assertEquals(2, tilesets.get(0).metaData.resolutions.length);
    }

    @Test
    public void unknownMapAnswersItsError() throws Exception {
        MapImpl map = map(new MapConfig());
        MapParameter parameter = topRightQuarter(map);
        // Only the name is invalid, so the failure must come from it, and its message must carry
        // the name.
        parameter.name = "nowhere";
        try {
            map.getMapImage(parameter, png());
            fail();
        } catch (MapException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nowhere"));
        }
    }

    @Test
    public void tileCacheWritesAndReadsItsSMTiles() throws Exception {
        File output = folder.newFolder("output");
        // With caching on, tiles are written below the output path; the test then reads them from
        // its "sqlite" subfolder as an SMTiles source.
        MapConfig config = new MapConfig().setUseCache(true).setOutputPath(output.getAbsolutePath());
        MapImpl map = map(config);
        MapParameter parameter = topRightQuarter(map);
        // cacheEnabled is set only on this first request; the later request uses a fresh
        // parameter.
        parameter.cacheEnabled = true;
        MapImage first = map.getTileImage(parameter, png());
        assertEquals(TileFiles.color(1, 1, 0).getRGB(), centre(first.imageData));

        File cacheFolder = new File(output, "sqlite");
        TileSource<SMTilesTileSourceInfo> cache = new TileSource<>();
        assertTrue(cache.connect(new SMTilesTileSourceInfo(cacheFolder.getAbsolutePath())));
        ImageTileset tileset = (ImageTileset) cache.getTileset("world");
        // Column 1, row 0 at the level-1 resolution is the same tile the map produced above; the
        // last argument is passed as null.
        byte[] cached = tileset.get(new Tile(1, 0, MBTilesUtil.getResolution(1), null)).tileData;
        assertEquals(TileFiles.color(1, 1, 0).getRGB(), centre(cached));
        // The source opened here is disconnected before the map is asked again, and the second
        // answer must carry the same colour as the first.
        cache.disConnect();

        MapImage again = map.getTileImage(topRightQuarter(map), png());
        assertEquals(TileFiles.color(1, 1, 0).getRGB(), centre(again.imageData));
    }
}
