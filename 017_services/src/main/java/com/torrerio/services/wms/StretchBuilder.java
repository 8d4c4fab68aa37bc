/*
 * Decodes the map image, resizes it to the requested width and height, and re-encodes it in the
 * requested format. build returns an empty array when there is no map image or nothing could be
 * decoded. createScaledImage picks a target image type and draws the smoothly scaled image into
 * it, and encodeImage writes the result with ImageIO. Read failures become OGCException with code
 * GetMapException. Running out of memory while decoding or scaling gives code GetMap.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

class StretchBuilder extends WMSServiceImageDataBuilder {

    /**
     * requestWidth, requestHeight and requestFormat must be set before build. The format is passed
     * to ImageIO.write as its format name and also selects the target image type.
     */
    protected int requestWidth;

    protected int requestHeight;

    protected String requestFormat;

    @Override
    public byte[] build() throws OGCException {
        BufferedImage sourceMap = null;
        BufferedImage scaledImage = null;
        try {
            if (null == mapImage) {
                return new byte[0];
            }

            try {
                sourceMap = null;
                // Source order: inline bytes, then a URL starting with exactly "http:" or
                // "https:"; every other non-null imageUrl is opened as a file.
                if (mapImage.imageData != null) {
                    ByteArrayInputStream bi = new ByteArrayInputStream(mapImage.imageData);
                    sourceMap = ImageIO.read(bi);
                    bi.close();
                } else if (mapImage.imageUrl != null && (mapImage.imageUrl.startsWith("http:")
                    || mapImage.imageUrl.startsWith("https:"))) {
                    sourceMap = ImageIO.read(new URL(mapImage.imageUrl));
                } else if (mapImage.imageUrl != null) {
                    sourceMap = ImageIO.read(new File(mapImage.imageUrl));
                }
                // ImageIO.read returns null when no installed reader recognizes the data. No
                // branch runs when both imageData and imageUrl are null. Both cases give an empty
                // result.
                if (sourceMap == null) {
                    return new byte[0];
                }
            } catch (MalformedURLException e) {
                OGCException ex = new OGCException(resource.getMessage(
                        "StretchBuilder.build.imageURL.illegal", mapImage.imageUrl), e);
                ex.setCode("GetMapException");
                throw ex;
            } catch (IOException e) {
                OGCException ex = new OGCException(resource.getMessage(
                    "StretchBuilder.build.imageURL.illegal", mapImage.imageUrl), e);
                ex.setCode("GetMapException");
                throw ex;
            }
            Image scaledMap = sourceMap.getScaledInstance(this.requestWidth, this.requestHeight,
                Image.SCALE_SMOOTH);
            // The source type and color model are read before drawing because they decide the
            // buffer type in createScaledImage.
            int imgType = sourceMap.getType();
            ColorModel myColorModel = sourceMap.getColorModel();
            scaledImage = null;

            scaledImage = createScaledImage(scaledMap, imgType, myColorModel);
        } catch (OutOfMemoryError e) {
            OGCException ex = new OGCException(
                resource.getMessage("StretchBuilder.build.stretchImage.outOfMemory"), e);
            ex.setCode("GetMap");
            throw ex;
        }
        return encodeImage(scaledImage, requestFormat);
    }
    
    private BufferedImage createScaledImage(Image scaledMap, int imgType, ColorModel myColorModel)
        throws OGCException {
        BufferedImage scaledImage = null;
        // The format is compared case-sensitively. GIF from a palette source keeps that palette,
        // PNG uses premultiplied ABGR to hold alpha, and every other case reuses the source type,
        // except TYPE_CUSTOM, which becomes an RGB or ARGB type depending on the source alpha.
        if ("GIF".equals(requestFormat)
            && myColorModel instanceof IndexColorModel) {
            scaledImage = new BufferedImage(this.requestWidth, this.requestHeight,
                BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel) myColorModel);
        } else if ("PNG".equals(requestFormat)) {
            scaledImage = new BufferedImage(this.requestWidth, this.requestHeight,
                BufferedImage.TYPE_4BYTE_ABGR_PRE);
        } else {
            if (imgType == BufferedImage.TYPE_CUSTOM) {
                imgType = myColorModel.hasAlpha() ? BufferedImage.TYPE_INT_ARGB
                    : BufferedImage.TYPE_INT_RGB;
            }
            scaledImage = new BufferedImage(this.requestWidth, this.requestHeight, imgType);
        }
        Graphics g = scaledImage.getGraphics();
        // A null Graphics is reported as OGCException instead of returning an undrawn buffer.
        if (g != null) {
            g.drawImage(scaledMap, 0, 0, null);
        } else {
            throw new OGCException(
                resource.getMessage("StretchBuilder.drawImage.getGraphics.returnNull"));
        }
        return scaledImage;
    }


    private byte[] encodeImage(BufferedImage scaledImage, String requestFormat) throws OGCException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false when no writer exists for the format name, and that
            // becomes an OGCException rather than an empty result.
            if (!ImageIO.write(scaledImage, requestFormat, bo)) {
                throw new OGCException(
                    true,
                    resource
                        .getMessage("StretchBuilder.getImageData.ImageIO_write.returnFalse"));
            }
        } catch (IOException e) {
            throw new OGCException(true, resource
                .getMessage("StretchBuilder.getImageData.ImageIO_write.IOException"), e);
        } finally {
            try {
                bo.close();
            } catch (Exception e) {
                // ByteArrayOutputStream 的 close() 方法不会抛出异常。
                locLogger.warn(resource
                    .getMessage("StretchBuilder.getImageData.closeByteArrayOutputStream.Exception"),
                    e.getCause());
            }
        }
        // toByteArray still returns the written bytes after close, because closing a
        // ByteArrayOutputStream has no effect.
        return bo.toByteArray();
    }
}
