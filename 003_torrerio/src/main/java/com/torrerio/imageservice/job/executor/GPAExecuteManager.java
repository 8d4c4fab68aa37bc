/*
 * Loads a workflow model XML by relative path (first from the classpath under /models/, then from
 * a models directory beside this class's code source), binds caller parameters to the model's
 * input items and runs it with DefaultWorkflowExecutor, either on the caller's thread or on a pool
 * thread. Each run gets an execute ID that is recorded per provider in EXECUTE_IDS; getJobList and
 * queryExecuteId read that map, while job summary, cancel and lookup go through ExecutionManager
 * by the same ID. The static initializer runs before any method: it adds a filtered log appender,
 * enables workflow history under the logs directory, and builds the shared ExecutionPlanManager,
 * whose instances get IDs derived from the workflow description. Synchronous BuildCollection runs
 * cache a converted report in REPORT_CACHE, which getJobDetail appends to the stored history log.
 */
package com.torrerio.imageservice.job.executor;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.imageservice.job.commontypes.AsyncTaskStatus;
import com.torrerio.imageservice.job.tasks.AbstractExecuteTask;
import com.torrerio.imageservice.job.tasks.AbstractExecuteTaskInTemp;
import com.torrerio.imageservice.job.tasks.FileStatsTask;
import com.torrerio.imageservice.job.trigger.AbstractExecuteTrigger;
import com.torrerio.imageservice.providers.InnerUGCImageServiceProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.util.GPAHistoryLogUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.impl.HistoryFileStorageOption;
import com.torrerio.sps.core.history.impl.WorkflowHistoryConfig;
import com.torrerio.sps.core.log.GPLog4j2Appender;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.MemoryConstantValueProvider;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.executionplan.ExecutionPlanManagerConfig;
import com.torrerio.sps.executionplan.IExecutionPlan;
import com.torrerio.sps.executionplan.ITrigger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.StringMatchFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

public class GPAExecuteManager  {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);
    private static final String modelsPath = "/models/";
    /**
     * Directory fallback used by loadModelDocument when a model is not on the classpath; assigned
     * once in the static block.
     */
    private static final String modelsDir;
    /**
     * Maps a provider key to every execute ID registered for it, in registration order; the lists
     * are plain ArrayLists, so they are only changed through the synchronized addExecute, and no
     * shown code removes entries.
     */
    private final static Map<String, List<String>> EXECUTE_IDS = new ConcurrentHashMap<>();
    private final static ExecutionPlanManager executionPlanManager;

    /**
     * Keyed by execute ID, holding the converted BuildCollection report that getJobDetail adds to
     * the history output.
     */
    public static final Cache<String, String> REPORT_CACHE = Caffeine.newBuilder()
            .maximumSize(500)
            .build();
    static {
        GPLog4j2Appender gpLog4j2Appender = GPLog4j2Appender.createAppender("GPLog4j2Appender", null,
                PatternLayout.createDefaultLayout());
        gpLog4j2Appender.start();
        Logger logger = (Logger) LogManager.getRootLogger();
        // Log events whose message contains "----output" are denied at the root logger config;
        // other events are NEUTRAL and continue to later filters and appenders.
        StringMatchFilter filter = StringMatchFilter.newBuilder().setMatchString("----output")
                .setOnMatch(Filter.Result.DENY)
                .setOnMismatch(Filter.Result.NEUTRAL).build();
        logger.get().addFilter(filter);
        logger.addAppender(gpLog4j2Appender);

        // Resolves the application's ../../logs path, turns backslashes into forward slashes and
        // appends /imageservice, so history files go to one shared folder.
        String historyLogDir = Tool.getApplicationPath("../../logs").replace("\\", "/").concat("/imageservice");
        WorkflowHistoryConfig config = new WorkflowHistoryConfig(WorkflowHistoryConfig.DEFAULT);
        config.setLevel(Level.TRACE);
        config.setSaveDir(historyLogDir);
        // History is kept both in memory (up to the config's cache size) and on disk in the same
        // directory as the save dir.
        config.setHistoryStorage(new HistoryFileStorageOption(historyLogDir, config.getMaxMemoryCacheSize()));
        ProcessManager.getHistoryManager(config).setEnabled(true);

        // The code-source location is the class directory or archive path, so models placed next
        // to it under /models/ are found by the fallback in loadModelDocument.
        String modelsDirPath = GPAExecuteManager.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        modelsDir = modelsDirPath + "/models/";
        ExecutionPlanManagerConfig executionPlanConfig = new ExecutionPlanManagerConfig();
        // Execution plans created through executionPlanManager get their execute ID here and are
        // registered in EXECUTE_IDS before the instance is returned.
        executionPlanConfig.setCustomExecutionInstance((workflow) -> {
            IRuntimeExecutionInstance executionInstance = new DefaultWorkflowExecutor(workflow).createInstance();
            String executeID;
            // 为执行计划的实例生成executeID
            if (workflow.getDescription().contains("_coll_")) {
                // Example: description "BuildCollection_coll_abc" gives action "BuildCollection"
                // and collectionName "coll_abc" (the "coll_" search lands inside "_coll_"), so the
                // ID is like "BuildCollection_1A2B3C4D_coll_abc".
                String action = workflow.getDescription().substring(0, workflow.getDescription().indexOf("_coll_"));
                String collectionName = workflow.getDescription().substring(workflow.getDescription().indexOf("coll_"));
                executeID = String.format("%s_%s_%s", action,  UUID.randomUUID().toString().substring(0, 8).toUpperCase(), collectionName);
            }else {
                // Example: description "ds1_42" splits at the last underscore into "ds1" and "_42"
                // (underscore kept), giving "ds1_1A2B3C4D_42"; a description with no underscore
                // makes substring throw.
                String collectionNameStr = workflow.getDescription().substring(0,workflow.getDescription().lastIndexOf("_"));
                String collectionIDStr = workflow.getDescription().substring(workflow.getDescription().lastIndexOf("_"));
                executeID = String.format("%s_%s%s", collectionNameStr, UUID.randomUUID().toString().substring(0, 8).toUpperCase(),collectionIDStr);
            }
            // The provider key is the description's first underscore-separated token, e.g.
            // "BuildCollection" or "ds1" in the examples above.
            addExecute(workflow.getDescription().split("_")[0], executeID);
            executionInstance.setExecuteID(executeID);
            return executionInstance;
        });
        executionPlanManager = ExecutionPlanManager.instance(executionPlanConfig);
    }

    private GPAExecuteManager() {

    }

    /**
     * Returns true only when the workflow loaded, every parameter bound and execution was
     * dispatched; load or binding failures make executeWorkflow return false.
     */
    public static boolean executeProcessAsync(AbstractExecuteTask task){
        Object result = executeWorkflow(task.getProviderName(), task.getCollectionName(), task.getCollectionID(), task.getModelFilePath(), task.getParams(), true);

        return result instanceof Boolean && (boolean) result;
    }

    /**
     * Runs the task's workflow on the calling thread and returns the first non-null end output,
     * false on load or binding failure, or null for a null task.
     */
    public static Object executeProcess(AbstractExecuteTask task){
        if (task == null) {
            logger.error("execute task is null");
            return null;
        }
        return executeWorkflow(task.getProviderName(), task.getCollectionName(), task.getCollectionID(), task.getModelFilePath(), task.getParams(), false);
    }

    /**
     * Appends the given mosaic into a same-named mosaic in a new in-memory datasource and hands
     * that copy to the task, then runs it in the background and returns at once.
     */
    public static void executeProcessAsyncInTempUDBX(AbstractExecuteTaskInTemp task, DatasetMosaic datasetMosaic, boolean hasPyramids, Consumer<DatasetMosaic> call) {
        datasetMosaic.getName();
        Datasource datasource = new Datasource(EngineType.MEMORY);
        DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
        connectionInfo.setServer(":memory:");
        connectionInfo.setEngineType(EngineType.MEMORY);
        datasource.open(connectionInfo);
        DatasetMosaic srcMosaic = datasource.getDatasets().createDatasetMosaic(datasetMosaic.getName(), datasetMosaic.getPrjCoordSys());
        srcMosaic.append(datasetMosaic, "", hasPyramids);
        task.setDatasetMosaic(srcMosaic);

        // The pool thread used by runAsync may not carry the caller's context class loader, so it
        // is captured here and set inside the task before the workflow loads.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
            try {
                Thread.currentThread().setContextClassLoader(loader);
                Object result = executeProcess(task);
                // A null, false or other non-mosaic result is only logged; the callback is skipped
                // but the finally block still closes resources and stops the task status.
                if (!(result instanceof DatasetMosaic)) {
                    logger.error("execute build task {} failed.", task.computeTaskID());
                    return;
                }

                DatasetMosaic resultMosaic = (DatasetMosaic) result;
                if (null != call) {
                    call.accept(resultMosaic);
                }
                // The result's datasource is closed right after the callback, so the callback must
                // finish using the mosaic before it returns.
                resultMosaic.getDatasource().close();
            } finally {
                // Runs on every outcome, including exceptions, so the memory datasource is
                // released and AsyncTaskStatus no longer reports the task as running.
                if (datasource.isOpened()) {
                    datasource.close();
                }
                AsyncTaskStatus.stop(task.computeTaskID());
            }
        });
    }


    /**
     * The callback receives whatever executeProcess returned, which can be null or false as well
     * as a real result; the status is stopped in finally either way.
     */
    public static void executeProcessAsync(FileStatsTask task, Consumer call) {
        CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
            try {
                Object result = executeProcess(task);
                if (null != call) {
                    call.accept(result);
                }
            } finally {
                AsyncTaskStatus.stop(task.computeTaskID());
            }
        });
    }

    /**
     * Returns false on any load or binding failure, true once an async run is dispatched, or, for
     * a synchronous run, the first non-null value found among the end processes' first outputs.
     */
    static Object executeWorkflow(String providerName, String collectionName, String collectionID, String modelFilePath, Map<String, Object> params, boolean asyncExecute) {
        Document workflowDoc = loadModelDocument(modelFilePath);
        if (workflowDoc == null) {
            logger.error("parse model xml: {} failed.", modelFilePath);
            return false;
        }
        IWorkflow iWorkflow = XmlSerializerFactory.loadWorkflow(workflowDoc);
        if (iWorkflow == null) {
            logger.error("load workflow document failed.");
            return false;
        }
        try {
            // Every key must name an item of the model; an unknown key throws
            // IllegalArgumentException carrying the key, which the catch turns into false. Single
            // definitions take the value as given; collection definitions need a String[] value,
            // each element added as one item.
            params.forEach((key, value) -> {
                // 获取模型输入
                IDataItem item = (IDataItem) iWorkflow.getModel().getItem(key);
                if (item == null) {
                    throw new IllegalArgumentException(key);
                }
                IValueProvider valueProvider;

                if (item.getDataDefinition() instanceof ISingleDataDefinition) {
                    valueProvider = new MemoryConstantValueProvider((ISingleDataDefinition) item.getDataDefinition(), value);


                } else {
                    valueProvider = new CollectionValueProviderImpl((ICollectionDataDefinition) item.getDataDefinition());
                    String[] values = (String[]) value;
                    for (String strValue : values) {
                        ((CollectionValueProviderImpl) valueProvider).addItem(strValue);
                    }
                }

                item.setValueProvider(valueProvider);
            });
        } catch (IllegalArgumentException e) {
            logger.error("convert input to params failed.", e);
            return false;
        }
        // 执行
        DefaultWorkflowExecutor executor = new DefaultWorkflowExecutor(iWorkflow);

        // The ID is registered before execution starts, so getJobList and queryExecuteId can see a
        // job while it is still running.
        String executeID = generateExecuteId(providerName, collectionName, collectionID, modelFilePath);
        addExecute(providerName, executeID);

        if (asyncExecute) {
            // The future is not kept, so the caller learns only that the run was dispatched;
            // progress and outcome must be read later through the execute ID.
            CompletableFuture.runAsync(() -> executor.execute(executeID));
            return true;
        } else {
            executor.execute(executeID);
            // End processes are scanned in getEndProcesses order; once a result is found later
            // ones no longer change it, but each is still checked for a BuildCollection report.
            IProcess[] endProcesses = iWorkflow.getEndProcesses();
            Object result = null;

            for (IProcess endProcess : endProcesses) {
                // 获取输出
                List<IOutput> outputs = endProcess.getOutputs();
                if (!outputs.isEmpty() && result == null) {
                    SingleOutputImpl output = (SingleOutputImpl) outputs.get(0);
                    if (output.getValue() != null) {
                        result = output.getValue();
                    }
                }
                // 缓存BuildCollection作业的报告
                if (executeID.contains("BuildCollection") && !outputs.isEmpty()) {
                    Optional<IOutput> resultOptional = outputs.stream().filter(x -> x.getName().equals("report")).findFirst();
                    if (resultOptional.isPresent()) {
                        SingleOutputImpl report = (SingleOutputImpl) resultOptional.get();
                        // The report is cached only when this call passes no or an empty rasterType. REPORT_CACHE
                        // keeps at most 500 entries, so older reports may be evicted before
                        // getJobDetail reads them.
                        if (report.getValue() != null && "".equals(String.valueOf(params.getOrDefault("rasterType", "")))) {
                            REPORT_CACHE.put(executeID, GPAHistoryLogUtil.conversionReport(report.getValue().toString()));
                        }
                    }
                }
            }
            return result;
        }
    }

    @Deprecated
    public static boolean executeTrigger(AbstractExecuteTrigger trigger){
        // Uses a plan manager from a default config rather than the shared executionPlanManager;
        // the plan is named by the trigger ID, so repeated calls with the same trigger reuse one
        // plan.
        ExecutionPlanManager manager = ExecutionPlanManager.instance(new ExecutionPlanManagerConfig());

        String executeID = trigger.computeTriggerID();
        Document workflowDoc = loadModelDocument(trigger.getModelFilePath());
        if (workflowDoc == null) {
            logger.error("parse model xml: {} failed.", trigger.getModelFilePath());
            return false;
        }
        IWorkflow iWorkflow = XmlSerializerFactory.loadWorkflow(workflowDoc);
        if (iWorkflow == null) {
            logger.error("load workflow document failed.");
            return false;
        }
        // Wraps the loaded model in a Workflow named by the trigger ID; parameters are bound to
        // this workflow's model with the same rules as executeWorkflow.
        Workflow triggerWorkflow = new Workflow(executeID, iWorkflow.getModel());
        try {
            trigger.getParams().forEach((key, value) -> {
                // 获取模型输入
                IDataItem item = (IDataItem) triggerWorkflow.getModel().getItem(key);
                if (item == null) {
                    throw new IllegalArgumentException(key);
                }
                IValueProvider valueProvider;

                if (item.getDataDefinition() instanceof ISingleDataDefinition) {
                    valueProvider = new MemoryConstantValueProvider((ISingleDataDefinition) item.getDataDefinition(),
                            value);
                } else {
                    valueProvider = new CollectionValueProviderImpl((ICollectionDataDefinition) item.getDataDefinition());
                    String[] values = (String[]) value;
                    for (String strValue : values) {
                        ((CollectionValueProviderImpl) valueProvider).addItem(strValue);
                    }
                }
                item.setValueProvider(valueProvider);
            });
        } catch (IllegalArgumentException e) {
            logger.error("convert input to params failed.", e);
            return false;
        }
        // After each triggered run the caller's callback is invoked first, then the run's history
        // name is recorded under the trigger's provider.
        trigger.getTrigger().setAfterExecuteFunc((h) -> {
            trigger.getCallback().accept(h);
            addExecute(trigger.getProviderName(), h.getName());
        });

        // A new plan is created and started; an existing plan is started only if it is not already
        // running, and an already-running plan counts as success.
        if (manager.getExecutionPlan(executeID) == null) {
            IExecutionPlan plan = manager.createExecutionPlan(executeID, triggerWorkflow, false,
                    new ITrigger[]{trigger.getTrigger()});
            return plan.start();
        }else {
            IExecutionPlan executionPlan = manager.getExecutionPlan(executeID);
            if (executionPlan.isStart()) {
                return true;
            }
            return executionPlan.start();
        }
    }

    /**
     * Loads and binds a workflow with the same rules as executeWorkflow but does not run it;
     * returns null instead of false on failure.
     */
    public static IWorkflow generateIWorkflow(String modelXML, Map<String, Object> params) {
        Document workflowDoc = loadModelDocument(modelXML);
        if (workflowDoc == null) {
            logger.error("parse model xml: {} failed.", modelXML);
            return null;
        }
        IWorkflow iWorkflow = XmlSerializerFactory.loadWorkflow(workflowDoc);
        if (iWorkflow == null) {
            logger.error("load workflow document failed.");
            return null;
        }
        try {
            params.forEach((key, value) -> {
                // 获取模型输入
                IDataItem item = (IDataItem) iWorkflow.getModel().getItem(key);
                if (item == null) {
                    throw new IllegalArgumentException(key);
                }
                IValueProvider valueProvider;

                if (item.getDataDefinition() instanceof ISingleDataDefinition) {
                    valueProvider = new MemoryConstantValueProvider((ISingleDataDefinition) item.getDataDefinition(),
                            value);
                } else {
                    valueProvider = new CollectionValueProviderImpl((ICollectionDataDefinition) item.getDataDefinition());
                    String[] values = (String[]) value;
                    for (String strValue : values) {
                        ((CollectionValueProviderImpl) valueProvider).addItem(strValue);
                    }
                }

                item.setValueProvider(valueProvider);
            });
        } catch (IllegalArgumentException e) {
            logger.error("convert input to params failed.", e);
            return null;
        }

        return iWorkflow;
    }

    /**
     * Returns a snapshot array of the provider's execute IDs; an unknown provider yields an empty
     * array.
     */
    public synchronized static String[] getJobList(String providerID) {
        List<String> list = EXECUTE_IDS.getOrDefault(providerID, new ArrayList<>());
        return list.toArray(new String[]{});
    }

    public static String getJobSummary(String executeID) {
        // Returns an empty string when no instance is known for the ID; otherwise a JSON object
        // whose keys keep insertion order thanks to the LinkedHashMap.
        IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(executeID, true);
        if (instance != null) {
            IWorkflowHistory history = instance.getHistory();
            JSONObject result = new JSONObject(new LinkedHashMap<>());
            result.put("id", history.getId());
            result.put("progress", instance.getProgress());
            result.put("successful", history.isSuccessful());
            result.put("startTime", history.getStartTime());
            result.put("finishedTime", history.getFinishTime());
            return result.toJSONString();
        }
        return "";
    }

    public static String getJobDetail(String executeID) {
        // Parses the stored history log for the ID and, when it has a processes array and a cached
        // report exists, appends the report as one more element of that array.
        cn.hutool.json.JSONObject log = JSONUtil.parseObj(GPAHistoryLogUtil.getHistoryLogById(executeID));
        JSONArray processes = log.getJSONArray("processes");
        if ( processes!= null && REPORT_CACHE.getIfPresent(executeID) != null) {
            processes.add(REPORT_CACHE.getIfPresent(executeID));
        }
        return log.toString();
    }

    /**
     * Synchronized on the class together with getJobList and queryExecuteId, since the
     * per-provider ArrayLists are not thread-safe; duplicate IDs are kept.
     */
    public synchronized static void addExecute(String providerID, String executeID) {
        if (EXECUTE_IDS.containsKey(providerID)) {
            List<String> ids = EXECUTE_IDS.get(providerID);
            ids.add(executeID);
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(executeID);
            EXECUTE_IDS.put(providerID, ids);
        }
    }

    /**
     * Returns null when the model is found neither on the classpath nor in modelsDir, or when
     * reading throws IOException; both cases are only logged.
     */
    static Document loadModelDocument(String path) {
        Document document = null;
        // 先尝试从classpath加载
        try (InputStream resourceAsStream = GPAExecuteManager.class
                .getResourceAsStream(modelsPath + path)) {
            if (resourceAsStream != null) {
                document = XMLTool.parse(resourceAsStream);
            } else {
                //尝试从目录中获取
                File file = new File(modelsDir + path);
                if (file.exists()) {
                    try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                        document = XMLTool.parse(inputStream);
                    }
                } else {
                    logger.warn("{} is not exits", file.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            logger.error("get resource failed.", e);
        }
        return document;
    }

    /**
     * Example: provider "p1", collection "c1", path "BuildCollection.xml", ID "7" gives
     * "p1_c1_BuildCollection_1A2B3C4D_7"; any path containing "BuildCollection" collapses to that
     * action, and a path without a dot makes substring throw.
     */
    static String generateExecuteId(String providerName, String collectionName, String collectionID,String path) {
        StringBuilder executeId = new StringBuilder();
        String action =path.contains("BuildCollection") ? "BuildCollection.xml" :path;
        String randomStr = UUID.randomUUID().toString().substring(0, 8 ).toUpperCase();
        // queryExecuteId reads segments 1 and 2 of this ID as collection name and action, which
        // holds only when the provider and collection names contain no underscore.
        executeId.append(String.format("%s_%s_%s_%s_%s", providerName, collectionName, action.substring(0, action.lastIndexOf('.')), randomStr,collectionID));
        return executeId.toString();
    }

    public static ExecutionPlanManager getManager() {
        return executionPlanManager;
    }

    /**
     * 查询是否存在任务在执行
     *
     * @param providerID     服务实例
     * @param collectionName 数据源实例名称
     * @param action 作业类型
     * @return 作业id
     * @note 返回启动时间最晚的executionInstance
     */
    public synchronized static String queryExecuteId(String providerID, String collectionName,String action) {
        // Among the provider's IDs whose second and third segments match collectionName and
        // action, returns the one with the latest start time, or null if none match or the
        // provider is unknown.
        List<String> list = EXECUTE_IDS.get(providerID);

        if (EXECUTE_IDS.containsKey(providerID)) {
            Map<Long, String> result = new HashMap<>();
            for (String executeId : list) {
                String[] subParts = executeId.split("_");
                String resourceName = subParts[1];
                String executeAction = subParts[2];
                if (resourceName.equals(collectionName) && executeAction.equals(action)) {
                    // Start times are the map keys, so two matching jobs that started at the same
                    // time keep only the later-scanned ID.
                    result.put(ExecutionManager.getInstance().getExecutionInstance(executeId).getStartTime(), executeId);
                }
            }
            // Example: start times 1000 and 1500 compare as -500, so 1500 is the maximum and its
            // ID is returned.
            Optional<Long> max = result.keySet().stream().max((t1, t2) -> Double.valueOf(t1 - t2).intValue());
            if (max.isPresent()) {
                String executeId = result.get(max.get());
                logger.warn("imageservice-{} : collectionName {} Action {} is running. will to stop job {}",providerID,collectionName, action,executeId);
                return executeId;
            }
        }
        return null;
    }

    public static void cancelJob(String jobId) {
        // Only runtime instances can be cancelled through their executor; an unknown ID or a
        // non-runtime instance is ignored without logging.
        IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(jobId);
        if (instance instanceof IRuntimeExecutionInstance) {
            ((IRuntimeExecutionInstance)instance).getExecutor().cancel();
            logger.warn("GPAExecutor Manager cancel jobId {}.",jobId);
        }
    }
}
