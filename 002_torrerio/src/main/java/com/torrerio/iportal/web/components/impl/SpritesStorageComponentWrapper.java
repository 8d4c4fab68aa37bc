/*
 * Spring service that hands every sprite storage call to a replaceable delegate, which starts as a
 * local-storage implementation and can be swapped through setComponent. Each method passes its
 * arguments through unchanged and returns the delegate's result or throws its exception.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.iportal.web.components.SpritesStorageComponent;
import com.torrerio.server.impl.control.FileMD5Manager;

import java.io.File;
import java.io.IOException;

import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Service;

@Service("spritesStorageComponentWrapper")
public class SpritesStorageComponentWrapper implements SpritesStorageComponent {
    /**
     * Defaults to local storage, so the wrapper works before setComponent is ever called.
     */
    private SpritesStorageComponent delegate = new SpritesLocalStorageComponentImpl();

    /**
     * Swaps the implementation used by every later storeSprites, retrieveSpriteFile and
     * getSpriteFileInfo call.
     */
    public void setComponent(@NotNull SpritesStorageComponent component) {
        this.delegate = component;
    }

    @Override
    public String storeSprites(SpriteInfo spriteInfo, Integer mapId) throws IOException {
        return this.delegate.storeSprites(spriteInfo, mapId);
    }

    @Override
    public File retrieveSpriteFile(Integer mapViewId, Integer nTimesSprite, String format) throws IOException {
        return this.delegate.retrieveSpriteFile(mapViewId, nTimesSprite, format);
    }

    @Override
    public FileMD5Manager.FileInfo getSpriteFileInfo(Integer mapViewId, String format) throws IOException {
        return this.delegate.getSpriteFileInfo(mapViewId, format);
    }
}
