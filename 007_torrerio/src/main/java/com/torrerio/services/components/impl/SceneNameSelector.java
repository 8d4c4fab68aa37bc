/*
 * Accepts a 3D provider whose scene name list contains the configured name. A null provider, a
 * null list, or a RealspaceException from getSceneNames all count as no match, so a provider that
 * fails is passed over instead of aborting the selection.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceProvider;

import java.util.List;

/**
 * 选出提供指定名称场景的三维服务提供者。
 */
public class SceneNameSelector implements ProviderSelector<RealspaceProvider> {
    private final String sceneName;

    /**
     * @param sceneName 场景名称
     */
    public SceneNameSelector(String sceneName) {
        this.sceneName = sceneName;
    }

    @Override
    public boolean select(RealspaceProvider provider) {
        if (provider == null) {
            return false;
        }
        try {
            List<String> names = provider.getSceneNames();
            return names != null && names.contains(sceneName);
        } catch (RealspaceException e) {
            return false;
        }
    }
}
