/*
 * Keeps its own copy of the provider list and, on each call, filters it by type and by every
 * selector before picking one match.
 */
package com.torrerio.server.impl;

import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 从组件的提供者中选出一个指定类型、且被所有选择器接受的提供者；有多个时随机选一个，使请求分散到提供同样内容的提供者上。
 */
public class DefaultProvidersSelector {
    private List<Object> providers = new ArrayList<Object>();

    public void setProviders(List<Object> providers) {
        // Copying means later changes to the caller's list do not reach the selector; null gives
        // an empty list, so select then returns null.
        this.providers = providers == null ? new ArrayList<Object>() : new ArrayList<Object>(providers);
    }

    /**
     * @return 选中的提供者；没有满足条件的提供者时返回 null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T select(List<ProviderSelector> selectors, Class<T> clz, DefaultComponentContext context) {
        // Matches are collected in provider-list order and are already cast to the requested type.
        List<T> accepted = new ArrayList<T>();
        for (Object provider : providers) {
            if (!clz.isInstance(provider)) {
                continue;
            }
            boolean selected = true;
            // A null selector list, or a null entry in it, rejects nothing.
            if (selectors != null) {
                for (ProviderSelector selector : selectors) {
                    if (selector != null && !selector.select(provider)) {
                        selected = false;
                        break;
                    }
                }
            }
            if (selected) {
                accepted.add(clz.cast(provider));
            }
        }
        if (accepted.isEmpty()) {
            return null;
        }
        if (accepted.size() == 1) {
            return accepted.get(0);
        }
        // Example: three matches and a random value of -7 give abs 7, 7 % 3 = 1, so the second
        // match is chosen.
        return accepted.get((int) (Math.abs(Tool.getRandom()) % accepted.size()));
    }
}
