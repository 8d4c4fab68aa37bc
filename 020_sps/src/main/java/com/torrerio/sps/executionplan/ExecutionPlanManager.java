/*
 * Keeps the known execution plans in one process-wide registry keyed by plan ID, and fills it by
 * scanning directories for plan files and model libraries. The first call to instance fixes the
 * configuration and scans the configured plans directory; later scans come from registerPath.
 * createExecutionPlan and addExecutionPlan refuse a duplicate ID, and removeExecutionPlan stops a
 * plan, strips its info from its workflow source and deletes its plan file through
 * ExecutionPlanUtil.
 */
package com.torrerio.sps.executionplan;

import cn.hutool.core.io.FileUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.MetaInfo;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.executionplan.impls.DefaultExecutionPlan;
import com.torrerio.sps.pack.ModelLibrary;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 执行计划管理器，单例。
 */
public class ExecutionPlanManager {
    public static final String EXECUTION_PLAN_FILE_SUFFIX = ".xml";

    /**
     * A concurrent map, so that putIfAbsent can reject a duplicate ID atomically.
     */
    private final Map<String, IExecutionPlan> plans = new ConcurrentHashMap<>();

    private volatile static ExecutionPlanManager singleton;

    private final ExecutionPlanManagerConfig config;

    private ExecutionPlanManager(ExecutionPlanManagerConfig config) {
        this.config = config;
        loadFromPath(this.config.getExecutionPlansPath(), false);
    }

    public static ExecutionPlanManager instance() {
        return instance(new ExecutionPlanManagerConfig());
    }

    /**
     * Only the first call's config is used. Once the singleton exists, any config passed later is
     * ignored, including the default one that the no-argument form builds on each call.
     */
    public static ExecutionPlanManager instance(ExecutionPlanManagerConfig config) {
        if (singleton == null) {
            synchronized (ExecutionPlanManager.class) {
                if (singleton == null) {
                    singleton = new ExecutionPlanManager(config);
                }
            }
        }
        return singleton;
    }

    public String getExecutionPlansPath() {
        return config.getExecutionPlansPath();
    }

    /**
     * 获取自定义工作流执行器创建方法
     *
     * @return 工作流执行器创建方法
     */
    public Function<IWorkflow, IRuntimeExecutionInstance> getCustomExecutionInstance() {
        return config.getCustomExecutionInstance();
    }

    public IExecutionPlan createExecutionPlan(IWorkflow workflow, boolean persistence, ITrigger... triggers) {
        return createExecutionPlan(null, workflow, persistence, triggers);
    }

    /**
     * Triggers are attached before registration. If the ID is already taken, the new plan is
     * discarded, the existing one is left unchanged and null is returned.
     */
    public IExecutionPlan createExecutionPlan(String planId, IWorkflow workflow, boolean persistence, ITrigger... triggers) {
        DefaultExecutionPlan executionPlan = new DefaultExecutionPlan(planId, workflow, persistence);
        for (ITrigger trigger : triggers) executionPlan.addTrigger(trigger);
        return addExecutionPlan(executionPlan) ? executionPlan : null;
    }

    /**
     * 添加一个执行计划
     *
     * @param executionPlan 待添加的执行计划
     * @return 是否添加成功
     */
    public boolean addExecutionPlan(IExecutionPlan executionPlan) {
        String planId = executionPlan.getId();
        if (plans.putIfAbsent(planId, executionPlan) != null) {
            LoggerUtils.warn(getClass(), "executionPlan " + planId + " already exists");
            return false;
        }
        return true;
    }

    /**
     * 根据执行计划的名称删除执行计划
     *
     * @param executionPlanID 执行计划名称
     * @return 是否删除成功
     */
    public boolean removeExecutionPlan(String executionPlanID) {
        IExecutionPlan executionPlan = plans.get(executionPlanID);
        if (executionPlan == null) return false;
        // The order matters: the plan is stopped first, then its info is stripped from its
        // workflow file or model library while the plan still holds that path, then it leaves the
        // registry, and last its own plan file is deleted.
        if (executionPlan.isStart()) executionPlan.stop();
        ExecutionPlanUtil.removeExecutionPlanInfo(executionPlan);
        plans.remove(executionPlanID);
        // 删除物理文件
        ExecutionPlanUtil.removeExecutionPlanFile(executionPlan);
        return true;
    }

    /**
     * 根据计划名称获取已存在的执行计划
     *
     * @param executionPlanID 待获取的执行计划名称
     * @return 获取到的执行计划
     */
    public IExecutionPlan getExecutionPlan(String executionPlanID) {
        IExecutionPlan executionPlan =  plans.get(executionPlanID);
        // A stopped plan has reloadWorkflow called each time it is fetched; a running plan is
        // returned untouched.
        if(executionPlan != null && !executionPlan.isStart()) executionPlan.reloadWorkflow();
        return executionPlan;
    }

    /**
     * 获取所有执行计划的ID
     *
     * @return 获取到的执行计划集合
     */
    public List<String> getExecutionPlanIDs() {
        // Returns a copy, so later additions or removals do not change it.
        return new ArrayList<>(plans.keySet());
    }

    /**
     * 注册新的执行计划目录
     */
    public void registerPath(String path) {
        loadFromPath(path, true);
    }

    /**
     * Walks every file under the path, including subdirectories. An exception or
     * NoClassDefFoundError is logged at info level for that one file, and the scan moves on to the
     * next.
     */
    private void loadFromPath(String path, boolean addToPlans) {
        FileUtil.loopFiles(path)
                .forEach(file -> {
                    try {
                        String filePath = file.getAbsolutePath();
                        if (FileUtil.pathEndsWith(file, EXECUTION_PLAN_FILE_SUFFIX)) {
                            IExecutionPlan plan = DefaultExecutionPlan.fromExecutionPlanFile(filePath);
                            registerPlan(plan, addToPlans, filePath, null);
                        }else if (ModelLibraryUtil.isModelLibrary(filePath)) {
                            // The library is registered with the process factory and then
                            // deserialised again to walk its processes. A null library returns
                            // from this lambda only, so just this file is skipped.
                            loadModelLibrary(filePath);
                            ModelLibrary modelLibrary = ModelLibraryUtil.serializeFrom(ModelLibraryUtil.serializeMsgFrom(filePath));
                            if (modelLibrary == null) return;
                            modelLibrary.getWorkflowProcesses()
                                    .forEach(workflowProcess -> {
                                        IWorkflow workflow = workflowProcess.getWorkflow();
                                        MetaInfo metaInfo = workflow.getMetaInfo();
                                        Map<?, ?> processAdditionalInfo = (Map<?, ?>) metaInfo.getAdditionalInfos().get("executionPlan");
                                        if (processAdditionalInfo != null && !processAdditionalInfo.isEmpty()) {
                                            // Only processes whose meta info carries a non-empty
                                            // executionPlan entry become plans. Their created time
                                            // is cleared and the stored workflowPath is removed
                                            // before the plan is built, and registerPlan sets the
                                            // path afterwards.
                                            metaInfo.setCreated(null);
                                            processAdditionalInfo.remove(ExecutionPlanInfo.WORKFLOW_PATH);
                                            // 从模型库内加载执行计划，由于初始有workflow 所以这里直接new 出来
                                            IExecutionPlan plan = new DefaultExecutionPlan(null, workflow, false, null);
                                            registerPlan(plan, addToPlans, filePath, workflowProcess.getName());
                                        }
                                    });
                        }
                    } catch (Exception | NoClassDefFoundError e) {
                        LoggerUtils.info(ExecutionPlanManager.class, e.getMessage());
                    }
                });
    }

    /**
     * With addToPlans false, the plan overwrites any entry with its ID. With true, a plan whose ID
     * is already registered is stopped if running and dropped. A new model-library plan is
     * replaced by a fresh one over the same workflow, whose path pairs the library file with the
     * process name; the key stays the ID read before that replacement.
     */
    private void registerPlan(IExecutionPlan executionPlan, boolean addToPlans, String path, Name modelLibName){
        if(executionPlan == null) return;
        String planId = executionPlan.getId();
        // 添加到内存中
        if (addToPlans) {
            // 如果是已存在的执行计划则不再添加
            if(!plans.containsKey(planId)){
                if(modelLibName == null) executionPlan.setWorkflowPath(path);
                else {
                    // 如果发现是从模型库内加载的执行计划，则需要采用不同的方法设置执行计划path
                    if(executionPlan.isStart()) executionPlan.stop();
                    executionPlan = new DefaultExecutionPlan(null, executionPlan.getWorkflow(), true, null);
                    executionPlan.setWorkflowPath(path, modelLibName);
                }
                // putIfAbsent still guards against another thread registering the same ID after
                // the containsKey check, and the losing plan is stopped if it is running.
                if (plans.putIfAbsent(planId, executionPlan) != null && executionPlan.isStart()) executionPlan.stop();
            }else if(executionPlan.isStart()) executionPlan.stop();
        } else {
            plans.put(planId, executionPlan);
        }
    }

    private void loadModelLibrary(String modelLibraryFilePath) {
        // The factory is looked up by its registered name, and the library is loaded only when the
        // factory's model list does not already hold that path, so a rescan does not load it
        // twice.
        WorkflowProcessFactory workflowProcessFactory = (WorkflowProcessFactory) ProcessManager.instance().getFactory("WorkflowProcessFactory");
        if (!workflowProcessFactory.getModels().contains(modelLibraryFilePath)) {
            workflowProcessFactory.loadModelLibraryFile(FileUtil.file(modelLibraryFilePath));
        }
    }
}
