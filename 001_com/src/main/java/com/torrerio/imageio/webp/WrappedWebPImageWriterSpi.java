package com.torrerio.imageio.webp;

import com.luciad.imageio.webp.WebPImageWriterSpi;
import com.luciad.imageio.webp.WebPWriter;

import javax.imageio.ImageWriter;

public class WrappedWebPImageWriterSpi extends WebPImageWriterSpi {
    @Override
    public ImageWriter createWriterInstance(Object extension) {
        // Ignores the extension argument and returns a new WebPWriter bound to this
        // provider.
        return new WebPWriter(this);
    }
}
