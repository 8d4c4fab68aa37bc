/*
 * Stores map sprite sheets on local disk in a per-map directory under the application path.
 * storeSprites decodes the two Base64 PNGs and writes the two JSON texts as the 1x and @2x
 * variants, and the retrieve methods find those files by naming convention. Each write first
 * copies any existing file to a tmp_ backup, so a failure partway through can be rolled back;
 * backups are deleted after all four writes succeed. getSpriteFileInfo reports a file's
 * modification time and a digest of its content.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.iportal.web.components.SpritesStorageComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class SpritesLocalStorageComponentImpl implements SpritesStorageComponent {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(SpritesLocalStorageComponentImpl.class);

    /**
     * Relative to the application path; the map id is appended as the last directory, so map 7
     * uses resources/sprites/map/7 with platform separators.
     */
    private static final String spritesDirPrefix = "resources" + File.separator + "sprites" + File.separator + "map" + File.separator;
    private static final String spriteFileBaseName = "sprite";
    private static final String pngExtension = "png";
    private static final String jsonExtension = "json";


    @Override
    public String storeSprites(SpriteInfo spriteInfo, Integer mapId) throws IOException {
        // All four sprite parts must be non-blank and mapId present; otherwise the call throws
        // IllegalStateException before touching the disk.
        if (StringUtils.isAnyBlank(spriteInfo.json, spriteInfo.json2x, spriteInfo.png, spriteInfo.png2x) || mapId == null) {
            throw new IllegalStateException(resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        File spriteDir = new File(Tool.getApplicationPath(spritesDirPrefix + mapId));
        if (!spriteDir.exists()) {
            FileUtils.forceMkdir(spriteDir);
        }
        // The canonical path becomes the base for all four file paths and is the value returned on
        // success.
        String spriteDirFullPath = spriteDir.getCanonicalPath();
        if (StringUtils.isEmpty(spriteDirFullPath)) {
            throw new IOException(resourceManager.getMessage(IPortalResource.RESOURCE_PARAM_IS_ILLEGAL));
        }
        // A failed save gives an empty string instead of an exception.
        if (!saveSpriteFiles(spriteInfo, spriteDirFullPath)) {
            spriteDirFullPath = "";
        }
        return spriteDirFullPath;
    }


    @Override
    public File retrieveSpriteFile(Integer mapId, Integer nTimesSprite, String postfix) throws IOException {
        String spriteFileName;
        if (nTimesSprite == 1) {
            spriteFileName = spriteFileBaseName + postfix;
        } else {
            spriteFileName = spriteFileBaseName + "@" + nTimesSprite +"x" + postfix;
        }
        String spriteFileFullPath = Tool.getApplicationPath(spritesDirPrefix + mapId + File.separator + spriteFileName);
        File file = new File(spriteFileFullPath);
        if (!file.exists()) {
            throw new FileNotFoundException(resourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_GET_FAILED));
        }
        return file;
    }

    @Override
    public FileMD5Manager.FileInfo getSpriteFileInfo(Integer mapId, String postfix) throws IOException {
        // Always uses the base name without an @Nx part, so only the 1x files can be described
        // here.
        String spriteFileFullPath = Tool.getApplicationPath(spritesDirPrefix + mapId + File.separator + spriteFileBaseName + postfix);
        File file = new File(spriteFileFullPath);
        if (!file.exists()) {
            throw new FileNotFoundException(resourceManager.getMessage(IPortalResource.IPORTAL_SPRITE_FILE_GET_FAILED));
        }
        FileMD5Manager.FileInfo fileInfo = new FileMD5Manager.FileInfo();
        fileInfo.lastUpdate = file.lastModified();
        // Reads the whole file into memory to compute the digest.
        fileInfo.md5 = Tool.computeObjectDigest(FileUtils.readFileToByteArray(file));
        return fileInfo;
    }


    /**
     * Each write leaves a backup of the previous file. Backups are copied back (an empty placeholder
     * removes the newly written file instead) if any write fails
     * and deleted after that rollback or once all four succeed.
     */
    private boolean saveSpriteFiles(SpriteInfo spriteInfo, String spriteDirFullPath) {
        String png1FileFullPath = spriteDirFullPath + File.separator + spriteFileBaseName + "." + pngExtension;
        String json1FileFullPath = spriteDirFullPath + File.separator + spriteFileBaseName + "." + jsonExtension;
        String png2FileFullPath = spriteDirFullPath + File.separator + spriteFileBaseName + "@2x" + "." + pngExtension;
        String json2FileFullPath = spriteDirFullPath + File.separator + spriteFileBaseName + "@2x" + "." + jsonExtension;
        String tmpPng1FileFullPath = "";
        String tmpJson1FileFullPath = "";
        String tmpPng2FileFullPath = "";
        String tmpJson2FileFullPath = "";
        // Writes run in a fixed order, and each returns its backup path. If one fails, the backup
        // paths of that write and any later writes stay blank, and restoreSpriteFile skips them.
        // Invalid Base64 raises IllegalArgumentException, which is handled the same way.
        try {
            tmpPng1FileFullPath = writeSpriteFile(Base64.getDecoder().decode(spriteInfo.png), png1FileFullPath);
            tmpJson1FileFullPath= writeSpriteFile(spriteInfo.json.getBytes(StandardCharsets.UTF_8), json1FileFullPath);
            tmpPng2FileFullPath = writeSpriteFile(Base64.getDecoder().decode(spriteInfo.png2x), png2FileFullPath);
            tmpJson2FileFullPath = writeSpriteFile(spriteInfo.json2x.getBytes(StandardCharsets.UTF_8), json2FileFullPath);
        } catch (IOException | IllegalArgumentException e) {
            restoreSpriteFile(png1FileFullPath, tmpPng1FileFullPath);
            restoreSpriteFile(json1FileFullPath, tmpJson1FileFullPath);
            restoreSpriteFile(png2FileFullPath, tmpPng2FileFullPath);
            return false;
        }
        try {
            // forceDelete stops at the first failure and leaves the remaining backups on disk;
            // that failure is logged, but the save still counts as successful.
            FileUtils.forceDelete(new File(tmpPng1FileFullPath));
            FileUtils.forceDelete(new File(tmpJson1FileFullPath));
            FileUtils.forceDelete(new File(tmpPng2FileFullPath));
            FileUtils.forceDelete(new File(tmpJson2FileFullPath));
        } catch (IOException ex) {
            logger.warn("Old spriteFile delete failed.", ex);
            return true;
        }
        return true;
    }

    private void restoreSpriteFile(String oldFileFullPath, String newFileFullPath) {
        // A blank backup path means that file was never written, so nothing is restored.
        if (StringUtils.isNotBlank(newFileFullPath)) {
            try {
                File backupFile = new File(newFileFullPath);
                // A zero-length backup is the placeholder for a file that did not exist before, so
                // the new file is deleted. Otherwise the backup is copied back over it. In both
                // cases the backup is removed afterwards.
                if (backupFile.length() == 0) {
                    FileUtils.forceDelete(new File(oldFileFullPath));
                } else {
                    FileUtils.copyFile(backupFile, new File(oldFileFullPath));
                }
                FileUtils.forceDelete(backupFile);
            } catch (IOException ex) {
                logger.warn("SpriteFile rollback failed. Original sprite file path: " + newFileFullPath, ex);
            }
        }
    }

    private String writeSpriteFile(byte[] data, String oldFileFullPath) throws IOException {
        String extension = "";
        if (oldFileFullPath.endsWith(pngExtension)) {
            extension = pngExtension;
        } else if (oldFileFullPath.endsWith(jsonExtension)) {
            extension = jsonExtension;
        }
        String newFileFullPath = oldFileFullPath.substring(0, oldFileFullPath.lastIndexOf(File.separator)) + File.separator + "tmp_" + UUID.uuid() + "." + extension;
        File oldFile = new File(oldFileFullPath);
        File newFile = new File(newFileFullPath);
        // An existing file is copied to the backup, deleted, and rewritten. If the delete or write
        // fails, the backup is copied back and an IOException with the same message is thrown.
        if (oldFile.exists()) {
            FileUtils.copyFile(oldFile, newFile);
            try {
                FileUtils.forceDelete(oldFile);
                FileUtils.writeByteArrayToFile(oldFile, data, false);
            } catch (IOException ex) {
                FileUtils.copyFile(newFile, oldFile);
                logger.warn(resourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED));
                throw new IOException(ex.getMessage());
            }
        } else {
            FileUtils.writeByteArrayToFile(oldFile, data, false);
            // The empty file marks that no earlier version existed, which restoreSpriteFile uses
            // to delete rather than restore.
            newFile.createNewFile();
        }
        return newFileFullPath;
    }
}
