/*
 * Holds the 3D network analysis providers taken from the component context and releases them when
 * disposed. setComponentContext replaces the list with a copy of the context's providers. dispose
 * calls dispose on each provider that is Disposable, then empties the list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 三维网络分析服务组件，在服务配置中以 {@code com.torrerio.services.components.impl.NetworkAnalyst3DImpl} 注册。
 * 组件持有上下文中注册的三维网络分析提供者，随组件一起释放。
 */
@Component(providerTypes = {NetworkAnalyst3DProvider.class}, type = "NetworkAnalyst3D")
public class NetworkAnalyst3DImpl implements ComponentContextAware, Disposable {

    private List<NetworkAnalyst3DProvider> providers = new ArrayList<NetworkAnalyst3DProvider>();

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context leaves the current list in place instead of clearing it.
        if (componentContext == null) {
            return;
        }
        List<NetworkAnalyst3DProvider> contextProviders = componentContext.getProviders(NetworkAnalyst3DProvider.class);
        this.providers = contextProviders == null ? new ArrayList<NetworkAnalyst3DProvider>()
                : new ArrayList<NetworkAnalyst3DProvider>(contextProviders);
    }

    @Override
    public void dispose() {
        for (NetworkAnalyst3DProvider provider : providers) {
            // instanceof is false for null entries, so they are skipped along with providers that
            // are not Disposable.
            if (provider instanceof Disposable) {
                ((Disposable) provider).dispose();
            }
        }
        // Resetting to an empty list means a second dispose finds nothing to release.
        providers = new ArrayList<NetworkAnalyst3DProvider>();
    }
}
