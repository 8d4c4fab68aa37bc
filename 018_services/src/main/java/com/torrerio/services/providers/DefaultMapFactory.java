/*
 * Stateless MapFactory singleton, reachable only through INSTANCE, that builds Map objects either
 * unbound or bound to a given workspace.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

/**
 * {@link MapFactory} 的默认实现。
 */
public class DefaultMapFactory implements MapFactory {

    private DefaultMapFactory() {
        // do nothing
    }

    public static final DefaultMapFactory INSTANCE = new DefaultMapFactory();

    @Override
    public Map newMap() {
        return new Map();
    }

    @Override
    public Map newMap(Workspace workspace) {
        return new Map(workspace);
    }
}
