/*
 * Image I/O service provider that turns a file URL into a FileImageInputStream, registered for the
 * URL input type so ImageIO can open images addressed by URL.
 */
package com.torrerio.services.components.spi.image;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.imageio.spi.ImageInputStreamSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FileUtils;

/**
 * <p>Title:文件URL的ImageInputStream的Spi</p>
 * <p>Description:本ImageInputStreamSpi实现实例化一个文件流(<code> FileImageInputStream</code>)</p>
 */
public class FileURLImageInputStreamSpi extends ImageInputStreamSpi {

    private static final String VENDOR_NAME = "supermap";
    private static final String FORMAT_VERSION = "1.0";
    private static final Class INPUT_TYPE = URL.class;

    /**
     * Passes vendor, version and URL.class so the registry matches this provider to URL inputs.
     */
    public FileURLImageInputStreamSpi() {
        super(VENDOR_NAME, FORMAT_VERSION, INPUT_TYPE);
    }

    @Override
    public ImageInputStream createInputStreamInstance(Object input, boolean useCache, File cacheDir)
            throws IOException {
        if (input instanceof URL) {
            // The cache flags are ignored and the file is read directly; for a non-file URL toFile
            // gives null, and the stream constructor then rejects it.
            File file = FileUtils.toFile((URL) input);
            return new FileImageInputStream(file);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String getDescription(Locale locale) {
        return "Service provider that instantiates a ImageInputStream from a URL(file)";
    }

}
