/*
 * Declares sprite storage keyed by resource id. Storing a SpriteInfo returns a string, and stored
 * files are read back by version and file name or described through FileMD5Manager file info.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.server.impl.control.FileMD5Manager;

import java.io.File;
import java.io.IOException;

public interface SpritesStorageComponent {

    String storeSprites(SpriteInfo spriteInfo, Integer resId) throws IOException;

    File retrieveSpriteFile(Integer resId, Integer version, String fileName) throws IOException;

    FileMD5Manager.FileInfo getSpriteFileInfo(Integer resId, String fileName) throws IOException;

}
