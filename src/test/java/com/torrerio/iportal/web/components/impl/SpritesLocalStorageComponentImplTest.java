/*
 * Checks how SpritesLocalStorageComponentImpl handles a sprite set whose 2x image is not Base64.
 * The store is refused with an empty string, and sprites already stored for that map id are left
 * as they were. Each test points Tool's iServer home at a fresh temporary folder and restores the
 * previous home afterwards. sprite builds a set whose 1x image is the Base64 of its name, so the
 * stored png holds the name's bytes.
 */
package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map's sprites as the map resource stores them, in a temporary iServer home.
 */
public class SpritesLocalStorageComponentImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before start changes the home.
     */
    private final String oldIserverHome = Tool.getIserverHome();

    @Before
    public void start() {
        Tool.setIserverHome(folder.getRoot().getAbsolutePath() + File.separator);
    }

    @After
    public void restore() {
        Tool.setIserverHome(oldIserverHome);
    }

    /**
     * The json and json2x parts are equal, a one-key object named after the sprite; only png2x
     * varies between calls.
     */
    private static SpriteInfo sprite(String name, String png2x) {
        SpriteInfo sprite = new SpriteInfo();
        sprite.json = "{\"" + name + "\":{}}";
        sprite.png = Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
        sprite.json2x = sprite.json;
        sprite.png2x = png2x;
        return sprite;
    }

    /**
     * File.list gives no fixed order, so the names are sorted before comparison.
     */
    private static String[] files(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    /** A store whose 2x image is not Base64 is refused and leaves the map's sprites as they were. */
    @Test
    public void aStoreWithABadRetinaImageLeavesTheSpritesAsTheyWere() throws Exception {
        SpritesLocalStorageComponentImpl storage = new SpritesLocalStorageComponentImpl();
        File fresh = new File(folder.getRoot(), "resources/sprites/map/7");
        // Map 7 had no sprites: the refused store returns an empty string and leaves its folder
        // existing but without files.
        assertEquals("", storage.storeSprites(sprite("first", "not Base64!"), 7));
        assertArrayEquals(new String[0], files(fresh));

        // Map 8 first gets a valid set whose 2x image reuses the 1x Base64 of old; storeSprites
        // returns the folder it wrote to.
        String stored = storage.storeSprites(sprite("old", sprite("old", null).png), 8);
        assertEquals("", storage.storeSprites(sprite("new", "not Base64!"), 8));
        assertArrayEquals(new String[] {"sprite.json", "sprite.png", "sprite@2x.json", "sprite@2x.png"}, files(new File(stored)));
        // The png read back for map 8 still holds the bytes of old, not new.
        assertEquals("old", FileUtils.readFileToString(storage.retrieveSpriteFile(8, 1, ".png"), StandardCharsets.UTF_8));
    }
}
