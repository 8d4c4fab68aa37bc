package com.torrerio.imageio.webp;

import com.luciad.imageio.webp.WebPImageWriterSpi;
import com.luciad.imageio.webp.WrappedWebPWriter;

import java.io.IOException;

import javax.imageio.ImageWriter;

public class WrappedWebPImageWriterSpi extends WebPImageWriterSpi {
    @Override
    public ImageWriter createWriterInstance(Object extension) throws IOException {
        // Ignores the extension argument and returns a new WrappedWebPWriter bound to this
        // provider.
        return new WrappedWebPWriter(this);
    }
}
