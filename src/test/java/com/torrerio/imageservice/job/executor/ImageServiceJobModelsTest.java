/*
 * Builds each kind of maintenance task, then turns its model path and parameter map into a
 * workflow with GPAExecuteManager.generateIWorkflow. It checks that the workflow has end processes
 * and, for collection builds, the mosaic and report outputs in that order. The other tests run
 * jobs through executeProcess or executeWorkflow. They then read the provider's job list and the
 * executor's history to see which tool the run reached and that it failed. Each running test uses
 * a provider name of its own, so getJobList for that name sees exactly the one job it started.
 */
package com.torrerio.imageservice.job.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.components.FolderTriggerSetting;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.job.tasks.AbstractExecuteTask;
import com.torrerio.imageservice.job.tasks.AbstractExecuteTaskInTemp;
import com.torrerio.imageservice.job.tasks.BuildCacheTask;
import com.torrerio.imageservice.job.tasks.BuildCollectionTaskFactory;
import com.torrerio.imageservice.job.tasks.BuildOverviewTaskInTemp;
import com.torrerio.imageservice.job.tasks.BuildPyramidTaskInTemp;
import com.torrerio.imageservice.job.tasks.ComputeStatsTaskInTemp;
import com.torrerio.imageservice.job.tasks.FileStatsTask;
import com.torrerio.imageservice.job.tasks.RebuildFootprintTaskInTemp;
import com.torrerio.imageservice.job.trigger.FolderExecuteTrigger;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Each maintenance job of the image service loads its workflow model from /models with its task's
 * parameters, and a job run goes through the workflow executor to its first tool.
 */
public class ImageServiceJobModelsTest {

    /** A mosaic object as the engine hands it over; the engine stand-in opens no datasource. */
    private static DatasetMosaic memoryMosaic(String name) {
        try {
            // DatasetMosaic has no accessible constructor for this, so the declared (long,
            // Datasource) one is opened with setAccessible and called directly.
            Constructor<DatasetMosaic> constructor = DatasetMosaic.class.getDeclaredConstructor(long.class, Datasource.class);
            constructor.setAccessible(true);
            return constructor.newInstance(1L, null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so the helper can be called inside the
            // task list without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static AbstractExecuteTask inTemp(AbstractExecuteTaskInTemp task) {
        // Each in-temp task gets its mosaic before its parameters are read, and comes back typed
        // as AbstractExecuteTask so it fits the shared task list.
        task.setDatasetMosaic(memoryMosaic("m1"));
        return task;
    }

    /** A cache job as the provider's createBuildCacheTask sets it up for a local cache. */
    private static AbstractExecuteTask cacheTask(String provider) {
        BuildCacheTask task = new BuildCacheTask(provider, "c1", "d1");
        task.setCacheName("c1");
        task.setTileSchema(new TileSchema());
        task.setCacheType("ORIGINAL");
        task.setWorksapceFile("/tmp/c1.smwu");
        task.setOutputFolder("/tmp/cache/img/original");
        task.setTasksFolder("/tmp/cache/img/original/c1/tasks/k1");
        task.setLevels(Arrays.asList(3, 5));
        task.setCpuPercentage(50);
        task.setLevelOriginalResolution(5);
        return task;
    }

    /**
     * Fills a collection setting for the given source type and lets BuildCollectionTaskFactory
     * choose the concrete build task. For IMAGEFOLDER, LISTFILE and SINGLEFILE only the chosen
     * task's model path is used below, while the DATASET task is also asked for its parameters.
     */
    private static AbstractExecuteTask buildTask(DataConnectionInfo.CollectionType type, String server) {
        DataConnectionInfo connection = new DataConnectionInfo();
        connection.setType(type);
        connection.setServer(server);
        connection.setExt(".tif,.img");
        connection.setDatasetName("d1");
        connection.setDbType("udbx");
        connection.setPassword("");
        ImageCollectionSetting setting = new ImageCollectionSetting();
        setting.setDataConnectionInfo(connection);
        setting.setPixelFormat(2);
        setting.setImageProductDefinition("");
        setting.setRasterType("");
        // The connection string and 4326 match what fileBuildParams and the list-file run use
        // (EPSG:4326 and the same dsConnInfo).
        return BuildCollectionTaskFactory.creatExecuteTask("img", "c1", "d1", "sdx --server=:memory:  --dbType=MEMORY", 4326, setting);
    }

    /**
     * Fails with the model path as the message when no workflow is produced or it has no end
     * process; the workflow is returned so callers can check its outputs.
     */
    private static IWorkflow assertLoads(String model, Map<String, Object> params) {
        IWorkflow workflow = GPAExecuteManager.generateIWorkflow(model, params);
        assertNotNull(model, workflow);
        assertTrue(model, workflow.getEndProcesses().length > 0);
        return workflow;
    }

    /** The provider takes the first output as the mosaic; a build job caches the "report" output for its detail. */
    private static void assertMosaicAndReport(IWorkflow workflow) {
        List<IOutput> outputs = workflow.getEndProcesses()[0].getOutputs();
        // Only the first two outputs of the first end process are compared, so outputs after
        // "report" do not matter; fewer than two makes outputs.get(1) throw.
        assertEquals(Arrays.asList("resultDatasetMosaic", "report"), Arrays.asList(outputs.get(0).getName(), outputs.get(1).getName()));
    }

    /** The keys that BuildCollectionTask.addParams puts for every file build. */
    private static Map<String, Object> fileBuildParams() {
        Map<String, Object> common = new HashMap<>();
        for (String key : new String[]{"dsConnInfo", "collectionName", "imageProductDefinition", "rasterType"}) {
            common.put(key, "");
        }
        // These keys are copied into each file-build map below, and each copy then adds only the
        // keys of its own source type.
        common.put("collectionPrjCoordSys", "EPSG:4326");
        common.put("bandCount", 1);
        common.put("pixelFormat", PixelFormat.UBIT1);
        common.put("rasterParameter", new String[]{"a=1"});
        return common;
    }

    @Test
    public void everyJobModelLoadsWithItsTaskParameters() {
        ImagePyramidOptions pyramid = new ImagePyramidOptions();
        pyramid.setPyramidResamplingTech(ImagePyramidOptions.ResamplingType.AVERAGE);
        pyramid.setPyramidCompression(ImagePyramidOptions.CompressionType.LZW);
        ImageOverviewOptions overview = new ImageOverviewOptions();
        overview.setOverviewsDir("/tmp/overviews");
        // The list mixes tasks that need a mosaic (wrapped by inTemp) with ones that do not, and
        // ends with a DATASET build whose own getParams is used.
        List<AbstractExecuteTask> tasks = new ArrayList<>(Arrays.asList(
                new FileStatsTask("img", "c1", "d1", "--type=udbx --server=/tmp/a.udbx --dataset=d1"),
                inTemp(new ComputeStatsTaskInTemp("img", "c1", "d1", 2)),
                inTemp(new BuildPyramidTaskInTemp("img", "c1", "d1", pyramid)),
                inTemp(new BuildOverviewTaskInTemp("img", "c1", "d1", overview)),
                inTemp(new RebuildFootprintTaskInTemp("img", "c1", "d1")),
                cacheTask("img"),
                buildTask(DataConnectionInfo.CollectionType.DATASET, "/tmp/a.udbx")));
        for (AbstractExecuteTask task : tasks) {
            // The model path and parameters come from the same task, so each pair is checked as
            // the job itself would pass it.
            assertLoads(task.getModelFilePath(), task.getParams());
        }
        // The engine stand-in makes no PrjCoordSys, so the file builds' getParams stops in
        // addParams: their models are loaded with the keys that addParams and each task put.
        Map<String, Object> common = fileBuildParams();
        // Each source type starts from a fresh copy of common, so keys added for one model never
        // leak into the next one's map.
        Map<String, Object> folderParams = new HashMap<>(common);
        folderParams.put("imageFolders", new String[]{"/tmp/images"});
        folderParams.put("isRecursive", true);
        folderParams.put("processCount", 4);
        folderParams.put("extList", new String[]{"*.tif"});
        assertMosaicAndReport(assertLoads(buildTask(DataConnectionInfo.CollectionType.IMAGEFOLDER, "/tmp/images").getModelFilePath(), folderParams));
        Map<String, Object> listParams = new HashMap<>(common);
        listParams.put("processCount", 4);
        listParams.put("listFilePath", "/tmp/list.txt");
        assertMosaicAndReport(assertLoads(buildTask(DataConnectionInfo.CollectionType.LISTFILE, "/tmp/list.txt").getModelFilePath(), listParams));
        Map<String, Object> singleParams = new HashMap<>(common);
        singleParams.put("imageFilePath", "/tmp/one.tif");
        assertMosaicAndReport(assertLoads(buildTask(DataConnectionInfo.CollectionType.SINGLEFILE, "/tmp/one.tif").getModelFilePath(), singleParams));

        FolderTriggerSetting folder = new FolderTriggerSetting();
        folder.setPaths(new String[]{"/tmp/incoming"});
        folder.setDelay(5L);
        folder.setUnit(FolderTriggerSetting.Unit.SECOND);
        // Only the trigger's model path and parameters are used; the trigger is not started here,
        // and its listener does nothing.
        FolderExecuteTrigger trigger = new FolderExecuteTrigger("img", "c1", "d1", folder, memoryMosaic("m2"), 0, i -> { });
        IWorkflow workflow = GPAExecuteManager.generateIWorkflow(trigger.getModelFilePath(), trigger.getParams());
        // The cast requires the item with this id in the trigger's model to be a process item, and
        // the next line requires that process to declare an imageFiles input.
        IProcessItem adder = (IProcessItem) workflow.getModel().getItem("adddatatodatasetmosaicmultiprocess");
        assertNotNull(adder.getProcess().getParameters().getInput("imageFiles"));
        assertMosaicAndReport(workflow);
    }

    @Test
    public void aParameterTheModelLacksFailsTheJob() {
        // getParams returns a map that accepts new keys; the extra key is added before both runs
        // below.
        Map<String, Object> params = new FileStatsTask("img", "c1", "d1", "conn").getParams();
        params.put("noSuchItem", "x");
        // executeWorkflow answers Boolean.FALSE both for a parameter with no matching item in the
        // model and for a model file that does not exist.
        assertEquals(Boolean.FALSE, GPAExecuteManager.executeWorkflow("img", "c1", "d1", "FileStatistics.xml", params, false));
        assertEquals(Boolean.FALSE, GPAExecuteManager.executeWorkflow("img", "c1", "d1", "NoSuchModel.xml", params, false));
    }

    /**
     * The provider's one job ran under its job name through the workflow executor into the tool,
     * and failed; returns the job's history.
     */
    private static String assertStoppedInTool(String provider, String jobPrefix, String tool) {
        // Jobs are listed per provider, so exactly one entry means the job just run is the one
        // inspected, and its name must start with provider, collection and model.
        String[] jobs = GPAExecuteManager.getJobList(provider);
        assertEquals(1, jobs.length);
        assertTrue(jobs[0], jobs[0].startsWith(jobPrefix));
        IWorkflowHistory history = ExecutionManager.getInstance().getExecutionInstance(jobs[0], true).getHistory();
        assertFalse(history.isSuccessful());
        // Every history entry's content is turned into a string and the strings are joined. The
        // check for "name":"<tool>" can therefore match in any entry, and the joined text doubles
        // as the failure message.
        String entries = Arrays.toString(Arrays.stream(history.getEntries()).map(entry -> entry.getContent().contentToString()).toArray());
        assertTrue(entries, entries.contains("\"name\":\"" + tool + "\""));
        return entries;
    }

    @Test
    public void statisticsAndCacheJobsRunToTheirFirstTool() {
        // The run starts and then fails in its first tool, which executeProcess reports as null.
        assertNull(GPAExecuteManager.executeProcess(new FileStatsTask("stats", "c1", "d1", "--type=udbx --server=/tmp/a.udbx --dataset=d1")));
        assertStoppedInTool("stats", "stats_c1_FileStatistics_", "opendatasetmosaic");
        // The job detail carries the failing tool's readable title, not only its id.
        assertTrue(GPAExecuteManager.getJobDetail(GPAExecuteManager.getJobList("stats")[0]).contains("open dataset mosaic"));

        // A null result is what the provider's runBuildCacheAsync reads as a failed cache build.
        assertNull(GPAExecuteManager.executeProcess(cacheTask("cache")));
        // Besides stopping in buildmapcache, the cache job's history must hold the engine's
        // not-available message.
        assertTrue(assertStoppedInTool("cache", "cache_c1_BuildCache_", "buildmapcache").contains("the native GIS engine is not available"));
    }

    @Test
    public void listFileBuildRunsToItsFirstToolUnderTheBuildCollectionJobName() {
        // The shared file-build keys are given the same connection string and collection name that
        // buildTask passes, plus the list-file keys, so the run gets past parameter checks to its
        // first tool.
        Map<String, Object> params = fileBuildParams();
        params.put("dsConnInfo", "sdx --server=:memory:  --dbType=MEMORY");
        params.put("collectionName", "c1");
        params.put("processCount", 4);
        params.put("listFilePath", "/tmp/list.txt");

        // Unlike the FALSE answer for an unknown key or model, a run that starts and fails in a
        // tool returns null.
        assertNull(GPAExecuteManager.executeWorkflow("build", "c1", "d1", "BuildCollectionWithListFile.xml", params, false));
        assertStoppedInTool("build", "build_c1_BuildCollection_", "createdatasetmosaic");
    }
}
