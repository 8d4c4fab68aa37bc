/*
 * Runs one buffer request from SpatialAnalystImpl, through a provider built by ServiceBeanBuilder,
 * down to the engine call, and checks where the request stops. The @Before method swaps
 * WorkspaceContainer's static inner container for one that returns a workspace over a single
 * in-memory datasource. The @After method puts the saved container back. This order matters
 * because the container is static and outlives the test.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.analyst.spatialanalyst.BufferAnalyst;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.InMemoryEngineData;
import com.torrerio.data.Workspace;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.impl.SpatialAnalystImpl;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A buffer request on a spatial-analysis service: the component hands it to UGCSpatialAnalystProvider, which finds the
 * dataset in the workspace, makes the result dataset beside it and calls the engine's buffer analysis. The test begins
 * behind the licence check: WorkspaceContainer hands out a workspace whose datasource is held in memory.
 */
public class UGCSpatialAnalystProviderTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read when the test object is built, before openWorkspaceBehindTheLicenceCheck replaces it,
     * so restoreContainer can put back whatever container was set before.
     */
    private final WorkspaceContainer.InnerContainer original = WorkspaceContainer.getInnerContainer();
    /**
     * An in-memory datasource made from the names World and Roads; the test later reads its
     * dataset list to see whether the result dataset was created.
     */
    private final Datasource world = InMemoryEngineData.datasource("World", "Roads");

    @Before
    public void openWorkspaceBehindTheLicenceCheck() {
        // The datasource list has a count of 1 and returns the same World datasource for any
        // index, but by alias only for "World"; any other alias gives null.
        final Workspace workspace = new Workspace() {
            @Override
            public Datasources getDatasources() {
                return new Datasources() {
                    @Override
                    public int getCount() {
                        return 1;
                    }

                    @Override
                    public Datasource get(int index) {
                        return world;
                    }

                    @Override
                    public Datasource get(String alias) {
                        return "World".equals(alias) ? world : null;
                    }
                };
            }
        };
        // Every connection info maps to this one workspace, whatever path it names, so the .smwu
        // file created below need not hold a real workspace.
        WorkspaceContainer.setInnerContainer(new WorkspaceContainer.InnerContainer() {
            @Override
            protected Workspace get(WorkspaceConnectionInfo connInfo) {
                return workspace;
            }
        });
    }

    /**
     * Runs even when the test fails, so a replaced static container is never left behind for tests
     * that follow.
     */
    @After
    public void restoreContainer() {
        WorkspaceContainer.setInnerContainer(original);
    }

    @Test
    public void bufferRequestReachesTheEngineBufferAnalysis() throws Exception {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "spatialAnalyst-World";
        providerSetting.type = UGCSpatialAnalystProvider.class.getName();
        providerSetting.enabled = true;
        UGCSpatialAnalystProviderSetting config = new UGCSpatialAnalystProviderSetting();
        // An empty file, created so that the configured workspace path exists; the replaced
        // container returns its workspace without looking at this path.
        config.workspacePath = folder.newFile("World.smwu").getAbsolutePath();
        providerSetting.config = config;
        Object provider = new ServiceBeanBuilder().buildProvider(providerSetting, null, false);
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "spatialAnalyst-World";
        componentSetting.type = SpatialAnalystImpl.class.getName();
        SpatialAnalystImpl spatialAnalyst = new SpatialAnalystImpl();
        // The component gets this provider as its only provider and an empty string map as its
        // last context argument.
        spatialAnalyst.setComponentContext(new DefaultComponentContext(componentSetting, Collections.singletonList(provider),
                new HashMap<String, String>()));
        BufferAnalystParameter parameter = new BufferAnalystParameter();
        parameter.leftDistance = new BufferDistance();
        // Only the left distance, 10, is set; every other field of the parameter keeps its
        // default.
        parameter.leftDistance.value = 10;

        try {
            // "Roads@World" names dataset Roads in datasource World, which the anonymous
            // Datasources resolves by alias.
            spatialAnalyst.buffer("Roads@World", null, parameter, new BufferResultSetting());
            fail("the stand-in engine has no buffer analysis");
        } catch (UnsupportedOperationException e) {
            assertEquals("the native GIS engine is not available", e.getMessage());
            // Frame 0 must be BufferAnalyst.createBuffer and frame 1 the provider's buffer method.
            // Together they show the request got through the component and provider and failed
            // only inside the engine call.
            assertEquals(BufferAnalyst.class.getName() + ".createBuffer",
                    e.getStackTrace()[0].getClassName() + "." + e.getStackTrace()[0].getMethodName());
            assertEquals(UGCSpatialAnalystProvider.class.getName() + ".buffer",
                    e.getStackTrace()[1].getClassName() + "." + e.getStackTrace()[1].getMethodName());
        }
        // The result dataset, named from the source with _buffer appended, exists although the
        // analysis threw, so the provider creates it before calling the engine.
        assertTrue(world.getDatasets().contains("Roads_buffer"));
    }
}
