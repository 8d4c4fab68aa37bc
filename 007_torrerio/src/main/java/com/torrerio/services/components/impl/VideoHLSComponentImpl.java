/*
 * Answers HLS video stream directory lookups by delegating to the first VideoHLSProvider the
 * component context returns, or returns null when there is none. Providers are fetched from the
 * context on each call rather than cached. dispose calls dispose on each provider that implements
 * Disposable. setComponentContext must be called first, because both other methods read the stored
 * context.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.VideoHLSComponent;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.VideoHLSProvider;

import java.util.List;

public class VideoHLSComponentImpl implements ComponentContextAware, VideoHLSComponent, Disposable {
    private ComponentContext context;

    @Override
    public void setComponentContext(ComponentContext context) {
        this.context = context;
    }

    /**
     * Takes index 0, so which provider answers depends on the order in which the context lists
     * them.
     */
    private VideoHLSProvider getFirstProvider() {
        List<VideoHLSProvider> providers = context.getProviders(VideoHLSProvider.class);
        if (providers != null && providers.size() > 0) {
            return providers.get(0);
        }
        return null;
    }

    @Override
    public void dispose() {
        List<VideoHLSProvider> providers = context.getProviders(VideoHLSProvider.class);
        if (providers != null) {
            for (VideoHLSProvider provider : providers) {
                if (provider instanceof Disposable) {
                    ((Disposable) provider).dispose();
                }
            }
        }
    }

    @Override
    public String getVideoStreamDir(String videoStreamProtocolName, String datasetName, String videoFeatureId) {
        VideoHLSProvider provider = getFirstProvider();
        if (provider == null) {
            return null;
        }
        return provider.getVideoStreamDir(videoStreamProtocolName, datasetName, videoFeatureId);
    }
}
