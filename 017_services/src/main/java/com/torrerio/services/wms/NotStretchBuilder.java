/*
 * Returns the inherited map image's bytes without decoding or resizing them. Inline bytes are used
 * when non-empty, otherwise bytes read from the image URL or file path. An empty array comes back
 * when the image is null or neither source is set.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

class NotStretchBuilder extends WMSServiceImageDataBuilder {

    @Override
    public byte[] build() throws OGCException {

        if (null == mapImage) {
            return new byte[0];
        }
        if (ArrayUtils.isNotEmpty(mapImage.imageData)) {
            return mapImage.imageData;
        } else if (StringUtils.isNotBlank(mapImage.imageUrl)) {
            return loadImageData(mapImage.imageUrl);
        } else {
            return new byte[0];
        }
    }

    private byte[] loadImageData(String imageUrl) throws OGCException {
        try {
            return readBytesFromSource(imageUrl);
        } catch (MalformedURLException e) {
            throw new OGCException(e);
        } catch (IOException e) {
            throw new OGCException(e);
        }
    }

    private byte[] readBytesFromSource(String imageUrl) throws IOException {
        InputStream inputStream = null;
        // Any string beginning with "http" is opened as a URL, which already covers https. Any
        // other string is a file path, and a missing file yields an empty array rather than an
        // error.
        if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
            inputStream = new URL(imageUrl).openStream();
        } else {
            File f = new File(imageUrl);
            if (!f.exists()) {
                return new byte[0];
            }
            inputStream = new FileInputStream(f);
        }
        ByteArrayOutputStream boa = new ByteArrayOutputStream();

        // Bytes are copied one read() at a time. The finally closes the stream even if a read
        // fails, and the IOException then reaches loadImageData, which wraps it in OGCException.
        try {
            int data = -1;
            while ((data = inputStream.read()) != -1) {
                boa.write(data);
            }
        } finally {
            inputStream.close();
        }
        boa.flush();
        return boa.toByteArray();
    }

}
