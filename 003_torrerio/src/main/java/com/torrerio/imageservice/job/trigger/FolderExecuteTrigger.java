/*
 * Watches configured folders and feeds newly created image files into a multi-process
 * add-to-mosaic workflow. The constructor builds a folder ITrigger from the FolderTriggerSetting
 * and routes each finished execution to the callback. start registers or restarts an execution
 * plan under the ID from computeTriggerID, and stop halts it. getParams supplies the mosaic and
 * the process count to the model, and getTriggerExecuteObject reads a finished instance's outputs,
 * caching its report and returning its result.
 */
package com.torrerio.imageservice.job.trigger;

import com.torrerio.data.DatasetMosaic;
import com.torrerio.imageservice.components.FolderTriggerSetting;
import com.torrerio.imageservice.job.executor.GPAExecuteManager;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.util.GPAHistoryLogUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.executionplan.IExecutionPlan;
import com.torrerio.sps.executionplan.ITrigger;
import com.torrerio.sps.executionplan.TriggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.cal10n.LocLogger;

/**
 * 镶嵌文件夹任务处理器
 *
 */

public class FolderExecuteTrigger extends AbstractExecuteTriggerAction {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(FolderExecuteTrigger.class, resourceManager);
    /**
     * 任务文件名
     */
    static final String modelFileName = "AddImageFilesToDatasetMultiProcess.xml";

    /**
     * 镶嵌信息参数名
     */
    static final String mosaicInfoKey = "dtMosaicInfo";

    /**
     * 镶嵌数量参数名
     */
    static final String processCountKey = "processCount";

    /**
     * 镶嵌信息
     */
    private DatasetMosaic datasetMosaic;

    /**
     * 关联的镶嵌采集器配置信息
     */
    private FolderTriggerSetting triggerSetting;
    /**
     * 镶嵌数量
     */
    private Integer processCount;

    private IExecutionPlan executionPlan;

    private ExecutionPlanManager planManager;

    public FolderExecuteTrigger(String providerName, String collectionName, String collectionID,
            FolderTriggerSetting setting, DatasetMosaic datasetMosaic, int processCount,
            Consumer<IExecutionInstance> callback) {
        super(providerName, collectionName, collectionID, callback);
        this.planManager = GPAExecuteManager.getManager();
        this.triggerSetting = setting;
        this.datasetMosaic = datasetMosaic;
        // Zero or negative counts fall back to four processes, so the model always gets a positive
        // count.
        this.processCount = processCount <= 0 ? 4 : processCount;
        ITrigger trigger = TriggerFactory.instance.create("folder");
        trigger.setProperty("paths", this.triggerSetting.getRealPaths());
        trigger.setProperty("watchTypes", new String[] {"CREATE"});
        // The delay is converted to milliseconds: for example, a delay of 5 in a unit whose
        // convertToMs returns 1000 gives 5000.
        trigger.setProperty("delay", this.triggerSetting.getDelay() * this.triggerSetting.getUnit().convertToMs());
        // Detected files are routed to the workflow item adddatatodatasetmosaicmultiprocess
        // through its imageFiles input.
        trigger.setProperty("itemsID", new String[] {"adddatatodatasetmosaicmultiprocess"});
        trigger.setProperty("inputsName", new String[] {"imageFiles"});
        // Only newly created files matching these extensions fire the trigger, in any letter case
        // and in subfolders too.
        trigger.setProperty("wildcards", new String[] {"*.img", "*.tif", "*.tiff", "*.ecw"});
        trigger.setProperty("caseSensitivity", false);
        trigger.setProperty("listeningSubDir", true);

        this.trigger = trigger;
        this.trigger.setAfterExecuteFunc(instance -> this.callback.accept(instance));
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(mosaicInfoKey, this.datasetMosaic);
        params.put(processCountKey, this.processCount);
        return params;
    }

    @Override
    public String computeTriggerID() {
        // The ID depends only on the provider and collection names, e.g.
        // "p_c_AddImageFilesToDataset", so every trigger for the same collection shares one
        // execution plan.
        return String.format("%s_%s_%s", providerName, collectionName, "AddImageFilesToDataset");
    }

    /**
     * Walks the end processes of a finished run, and for each one with outputs treats output 1 as
     * a report and output 0 as the model result. A non-null report is converted and cached in
     * REPORT_CACHE under the instance name. The first non-null result is returned, and null is
     * returned when no end process yields one. The instance must be an IRuntimeExecutionInstance,
     * and any non-empty output list must hold at least two SingleOutputImpl entries, or the casts
     * and get(1) throw.
     */
    public static Object getTriggerExecuteObject(IExecutionInstance instance) {
        IProcess[] endProcesses = ((IRuntimeExecutionInstance)instance).getExecutor().getWorkflow().getEndProcesses();
        for (IProcess process : endProcesses) {
            List outputs = process.getOutputs();
            if (!outputs.isEmpty()) {
                SingleOutputImpl reportOut = (SingleOutputImpl) outputs.get(1);
                if (reportOut.getValue() != null) {
                    GPAExecuteManager.REPORT_CACHE.put(instance.getName(),
                            GPAHistoryLogUtil.conversionReport(reportOut.getValue().toString()));
                }

                SingleOutputImpl modelResult = (SingleOutputImpl) outputs.get(0);
                if (modelResult.getValue() != null) {
                    return modelResult.getValue();
                }

            }
        }
        return null;
    }


    @Override
    public boolean start(IWorkflow workflow) {
        // A null workflow means the model XML could not be parsed, so nothing is registered.
        if (null == workflow) {
            logger.error("imageservice-{} : Collection {} parse model xml {} failed.", providerName, collectionName, getModelFilePath());
            return false;
        }

        String key = computeTriggerID();
        // The description is the trigger ID plus the collection ID, e.g.
        // "p_c_AddImageFilesToDataset_42".
        workflow.setDescription(key.concat("_" + collectionID));
        if (planManager.getExecutionPlan(key) == null) {
            executionPlan = planManager.createExecutionPlan(key, workflow, false, new ITrigger[] {trigger});
            executionPlan.start();
            logger.warn("imageservice-{} : Collection {}  start FolderExecuteTrigger.", providerName, collectionName);
        } else {
            // An existing plan keeps the workflow and trigger it was created with. The workflow
            // passed here only has its description set, and a stopped plan is simply restarted.
            executionPlan = planManager.getExecutionPlan(key);
            if (executionPlan.isStart() == false) {
                executionPlan.start();
                logger.warn("imageservice-{} : Collection {}  start FolderExecuteTrigger.", providerName, collectionName);
            } else {
                logger.warn("imageservice-{} : Collection {}  already start FolderExecuteTrigger.", providerName, collectionName);
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        String key = computeTriggerID();
        // The plan is looked up by ID rather than taken from the field, so stop also reaches a
        // plan registered by another instance with the same ID. It returns true in every case.
        executionPlan = planManager.getExecutionPlan(key);
        if (executionPlan != null && executionPlan.isStart()) {
            executionPlan.stop();
        }
        logger.warn("imageservice-{} : Collection {}  stop FolderExecuteTrigger.", providerName, collectionName);
        return true;
    }
}
