/*
 * Declares the registry that contributes `SpsTestTools` under the name the tests look up, defines
 * the math namespace, and gives the registry's title, description, default namespace and resource
 * bundle name.
 */
package com.torrerio.sps;

import com.torrerio.sps.impl.annotated.annotation.AbstractProcessRegistry;

/**
 * Registry of the test tools; found through META-INF/services like the tool parts' registries.
 */
public class SpsTestRegistry extends AbstractProcessRegistry {

    /**
     * The key the tests pass to `ProcessManager.getFactory` to reach this registry's factory.
     */
    public static final String NAME = "sps_test_tools";

    public SpsTestRegistry() {
        // `classes` is the list of tool classes inherited from the base registry. The math
        // namespace is defined once here, and the tools name it again in their annotations.
        classes.add(SpsTestTools.class);
        defineNamespace("com.torrerio.sps.test.math", "Math", "Math tools");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDefaultNamespace() {
        return "com.torrerio.sps.test";
    }

    @Override
    public String getTitle() {
        return "SPS test tools";
    }

    @Override
    public String getDescription() {
        return "Tools used by the processing framework tests";
    }

    @Override
    public String getResourceBundleName() {
        return "sps-test";
    }
}
