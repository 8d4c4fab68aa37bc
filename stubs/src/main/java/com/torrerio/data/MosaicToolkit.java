/*
 * Every tool throws UnsupportedOperationException except getFileEncode. getFileEncode reads the
 * whole file in Java and decodes it as strict UTF-8. It answers GBK on the first malformed or
 * unmappable byte, and UTF-8 when decoding succeeds or the file cannot be read.
 */
package com.torrerio.data;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): tools on mosaic datasets and
 * the image files they reference. What reads or writes images needs the native GIS engine.
 */
public class MosaicToolkit {

    private static final String NO_ENGINE = "the native GIS engine is not available";

    private MosaicToolkit() {
    }

    /** The encoding of a text file: "UTF-8" when its bytes decode as UTF-8, else "GBK". */
    public static String getFileEncode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        } catch (IOException e) {
            return "UTF-8";
        }
    }

    public static boolean addMosaicFilesWithFile(DatasetMosaic mosaic, String listFile, String rasterType, StringBuilder report) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean addMosaicFilesWithFile(DatasetMosaic mosaic, String listFile, String rasterType, StringBuilder report, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static int getFilesCount(DatasetMosaic mosaic) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static void RefreshPyramid(DatasetMosaic mosaic) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean createCOGCopy(String sourceFile, String targetFile, int resampleType, int compressType) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean createCOGCopy(String sourceFile, String targetFile, int resampleType, int compressType, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean defineOverview(DatasetMosaic mosaic, String path, int maxWidth, int maxHeight, double ratio,
                                         boolean rebuild, int level, String folderName, MosaicSteppedListener listener) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    /** The mosaic's image files keyed by their index in the mosaic. */
    public static HashMap getAllFiles(DatasetMosaic mosaic, Boolean containsOverviews) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static boolean isValidCOG(String file) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static String checkMosaicFile(String file, boolean detailed) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static String testDataAccessSpeed(DatasetMosaic mosaic, int testCount, int pyramidLevel) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static String testSingleFileAccessSpeed(String file, int testCount, int pyramidLevel) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static Colors computeColorTable(DatasetMosaic mosaic) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public static MosaicPixelValues getValue(DatasetMosaic mosaic, Point2D point) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
