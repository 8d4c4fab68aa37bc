/*
 * Ties one workflow to a set of triggers keyed by id, with a started flag that decides whether
 * enabled triggers run. Plan settings (id, title, workflow path, triggers as JSON, start state)
 * are read from the workflow's meta info under 'executionPlan' at construction and in update().
 * When persistence is on, they are written back to a plan XML file and into the workflow's source,
 * which is an .xml file or a 'library->process' entry. On a started plan, trigger changes stop the
 * affected enabled trigger, apply the change, save and start it again. start() reloads the
 * workflow from its path when it is marked stale, and stop() marks it stale again.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.serializer.AdditionalInfosSupplier;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.FileUtils;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.MetaInfo;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.executionplan.ExecutionPlanInfo;
import com.torrerio.sps.executionplan.ExecutionPlanInfoSupplier;
import com.torrerio.sps.executionplan.ExecutionPlanUtil;
import com.torrerio.sps.executionplan.IExecutionPlan;
import com.torrerio.sps.executionplan.ITrigger;
import com.torrerio.sps.executionplan.TriggerFactory;
import com.torrerio.sps.executionplan.TriggerInfo;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;

/**
 * 默认的自动任务实现
 */
public class DefaultExecutionPlan implements IExecutionPlan {

    public static final String           MODEL_LIB_PATH_SEPARATOR = "->"; // 模型库路径分隔符

    /**
     * Either a path ending in .xml or 'library->process'; any other value leaves the workflow
     * unreloaded and the source unsaved.
     */
    private String                       workflowPath;
    private IWorkflow                    workflow;
    /**
     * Keyed by trigger id; putTrigger refuses a duplicate id unless it is told to overwrite.
     */
    private final Map<String, ITrigger> triggers                 = new HashMap<>();

    private boolean                      started                  = false;
    /**
     * When false, no plan file or workflow source is written.
     */
    private boolean                      persistence;
    private String                       planId;
    private String                       title;
    /**
     * Set while the plan is not running, so the next start() reloads the workflow from
     * workflowPath.
     */
    private boolean                      workflowStale            = false;

    /**
     * False while settings are being loaded, so the start, stop and trigger calls made during
     * loading write no files; true once loading is done.
     */
    private boolean                      initialized;

    /**
     * Returns null when the file yields no workflow or its meta info has no 'executionPlan' entry.
     * The null create time keeps the stored creation time. persistence is switched on only after
     * construction, so building the plan writes nothing back.
     */
    public static DefaultExecutionPlan fromExecutionPlanFile(String executionPlanFilePath) {
        IWorkflow workflow = XmlSerializerFactory.loadWorkflow(executionPlanFilePath);
        if (workflow == null) {
            return null;
        }
        Map<String, String> planMap = workflow.getMetaInfo().getAdditionalInfos().get("executionPlan");
        if (planMap == null || planMap.isEmpty()) {
            return null;
        }
        DefaultExecutionPlan plan = new DefaultExecutionPlan(null, workflow, false, null);
        plan.persistence = true;
        return plan;
    }

    /**
     * 构造函数。需要指定模型
     * 
     * @param workflow
     *            待执行的模型
     * @param persistence
     *            自动任务变动是否序列化到xml文件
     */
    public DefaultExecutionPlan(IWorkflow workflow, boolean persistence) {
        this(null, workflow, persistence);
    }

    /**
     * 构造函数。需要指定自动任务ID和模型
     * 
     * @param id
     *            自动任务ID
     * @param workflow
     *            待执行的模型
     * @param persistence
     *            自动任务变动是否序列化到xml文件
     */
    public DefaultExecutionPlan(String id, IWorkflow workflow, boolean persistence) {
        this(id, workflow, persistence, System.currentTimeMillis());
    }

    /**
     * 构造函数。需要指定自动任务ID和模型
     * 
     * @param id
     *            自动任务ID
     * @param workflow
     *            待执行的模型
     * @param persistence
     *            自动任务变动是否序列化到xml文件
     */
    @SuppressWarnings("unchecked")
    public DefaultExecutionPlan(String id, IWorkflow workflow, boolean persistence, Long createTime) {
        this.workflow = workflow;
        // Only a non-null create time overwrites the workflow's creation time.
        if (createTime != null) {
            workflow.getMetaInfo().setCreated(createTime);
        }
        // 加载元数据中附加的自动任务信息
        Map<String, String> planInfoMap = workflow.getMetaInfo().getAdditionalInfos().get("executionPlan");
        initialized = false;
        // Loading with initialized false applies stored triggers and start state without writing
        // files; the stored id is taken here and an explicit id below replaces it.
        loadFromMap(planInfoMap, false, true);

        if (StrUtil.isNotEmpty(id)) {
            this.planId = id;
        }
        // When neither the argument nor the stored data gave an id, the workflow name becomes the
        // plan id.
        if (StrUtil.isEmpty(this.planId)) {
            this.planId = this.workflow.getName();
        }
        this.persistence = persistence;
        this.initialized = true;
        // This is the first write, after all settings are in place, and it only happens when
        // persistence is on.
        save();

        // A plan that was not started by its stored data must reload its workflow when it is
        // started.
        if (!this.started) {
            this.workflowStale = true;
        }
    }

    /**
     * merge decides whether stored triggers replace ones with the same id; overrideID decides
     * whether the stored id replaces the plan id.
     */
    private void loadFromMap(Map<String, String> stringMap, boolean merge, boolean overrideID) {
        if (stringMap == null || stringMap.isEmpty()) {
            return;
        }
        String id = stringMap.get("id");
        if (overrideID && StrUtil.isNotEmpty(id)) {
            this.planId = id;
        }

        String path = stringMap.get("workflowPath");
        if (StrUtil.isNotEmpty(path)) {
            this.workflowPath = path;
        }

        String title = stringMap.get("title");
        // An empty stored title falls back to the workflow's title, so every load with a non-empty
        // map resets the title.
        this.title = StrUtil.isEmpty(title) ? this.workflow.getTitle() : title;

        // 'triggers' holds a JSON array; each element is rebuilt through TriggerFactory, and
        // elements it cannot rebuild are dropped.
        Optional.ofNullable(JSON.parseArray(stringMap.get("triggers"))).ifPresent(array -> {
            array.forEach(json -> {
                ITrigger trigger = TriggerFactory.instance.fromJSON(json.toString());
                if (trigger != null) {
                    putTrigger(trigger, merge);
                }
            });
        });
        // A missing isStart parses as false, so a map without it stops a running plan.
        boolean isStart = Boolean.parseBoolean(stringMap.get("isStart"));
        if (this.started != isStart) {
            if (isStart) {
                start();
            } else {
                stop();
            }
        }
    }

    @Override
    public String getId() {
        return planId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<ITrigger> getTriggers() {
        // Returns a new list built from the map values, so changing it does not change the plan's
        // triggers.
        return ListUtil.toList(this.triggers.values());
    }

    @Override
    public ITrigger getTrigger(String triggerID) {
        return triggers.get(triggerID);
    }

    @Override
    public boolean updateTrigger(String triggerID, TriggerInfo triggerInfo) {
        ITrigger trigger = triggers.get(triggerID);
        if (trigger == null) {
            return false;
        }

        // An enabled trigger of a running plan is stopped before its properties change and started
        // again afterwards, so it runs with the new values.
        if (isStart()) {
            if (trigger.getEnable()) {
                trigger.stop();
            }
        }

        triggerInfo.getPropertyValues().forEach(trigger::setProperty);
        trigger.setEnable(triggerInfo.getEnable());
        save();
        if (isStart()) {
            if (trigger.getEnable()) {
                trigger.start();
            }
        }

        return true;
    }

    @Override
    public void setWorkflowPath(String workflowPath) {
        if (StrUtil.isNotEmpty(workflowPath)) {
            this.workflowPath = workflowPath;
            // refreshSource is false here, so only the plan file is rewritten and the workflow
            // source is left alone.
            writeExecutionPlanFile(false);
        }
    }

    @Override
    public void setWorkflowPath(String modelLibraryPath, Name workflowProcessName) {
        if (StrUtil.isNotEmpty(modelLibraryPath)) {
            // Stored in the 'library->process' form that loading, saving and process lookup split
            // on the separator.
            this.workflowPath = new StringBuilder(modelLibraryPath).append(MODEL_LIB_PATH_SEPARATOR).append(workflowProcessName).toString();
            writeExecutionPlanFile(false);
        }
    }

    @Override
    public String getWorkflowPath() {
        return this.workflowPath;
    }

    @Override
    public Name getWorkflowProcessName() {
        WorkflowProcessFactory factory = (WorkflowProcessFactory) ProcessManager.instance().getFactory("WorkflowProcessFactory");
        String path = null;
        String processName = null;
        // For an .xml path, a registered process whose model equals the path and is not a model
        // library matches. For 'lib->proc' the model must equal 'lib', and when it is a model
        // library the process name must equal 'proc'. Anything else returns null.
        if (StrUtil.endWith(this.workflowPath, ".xml")) {
            path = this.workflowPath;
        } else {
            if (!StrUtil.contains(this.workflowPath, MODEL_LIB_PATH_SEPARATOR)) {
                return null;
            }
            String[] strs = this.workflowPath.split(MODEL_LIB_PATH_SEPARATOR);
            path = strs[0];
            processName = strs[1];
        }

        for (Name name : factory.getProcessNames()) {
            String model = factory.getModel(name);
            if (model.equals(path)) {
                if (!ModelLibraryUtil.isModelLibrary(model)) {
                    return name;
                } else if (name.toString().equals(processName)) {
                    return name;
                }
            }
        }
        return null;
    }

    @Override
    public boolean removeTrigger(String id) {
        ITrigger trigger = triggers.get(id);
        if (trigger == null) {
            return false;
        }

        // Only enabled triggers of a started plan are running, so only those are stopped before
        // removal.
        if (isStart() && trigger.getEnable()) {
            trigger.stop();
        }
        triggers.remove(id);
        save();
        return true;
    }

    @Override
    public boolean addTrigger(ITrigger trigger) {
        return putTrigger(trigger, false);
    }

    /**
     * With overwrite, an existing trigger with the same id is stopped and removed first, and that
     * removal already saves once.
     */
    private boolean putTrigger(ITrigger trigger, boolean overwrite) {
        String id = trigger.getID();
        if (triggers.containsKey(id)) {
            if (!overwrite) {
                LoggerUtils.warn(getClass(), new StringBuilder("trigger id ").append(id).append(" already exists").toString());
                return false;
            } else {
                removeTrigger(id);
            }
        }
        // The trigger must know its plan before it runs, since execute reads the plan's workflow
        // and tags.
        trigger.setExecutionPlan(this);
        triggers.put(id, trigger);
        save();

        // On a running plan the new trigger's state applies at once: an enabled trigger starts and
        // a disabled one receives stop.
        if (isStart()) {
            if (trigger.getEnable()) {
                trigger.start();
            } else {
                trigger.stop();
            }
        }
        return true;
    }

    @Override
    public boolean isStart() {
        return this.started;
    }

    @Override
    public boolean setTriggerEnable(String id, boolean enable) {
        ITrigger trigger = triggers.get(id);
        // Returns false without saving when the trigger is missing or already has the requested
        // flag.
        if (trigger != null && trigger.getEnable() != enable) {
            trigger.setEnable(enable);

            save();
            if (isStart()) {
                if (trigger.getEnable()) {
                    trigger.start();
                } else {
                    trigger.stop();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setProperty(String id, String key, Object value) {
        ITrigger trigger = triggers.get(id);
        if (trigger == null) {
            return false;
        }
        trigger.setProperty(key, value);
        // Restarting a running enabled trigger makes the new property take effect.
        if (isStart() && trigger.getEnable()) {
            trigger.stop();
            trigger.start();
        }

        save();
        return true;
    }

    @Override
    public IWorkflow getWorkflow() {
        return this.workflow;
    }

    @Override
    public boolean start() {
        // A second start returns false and changes nothing.
        if (started) {
            return false;
        }

        // The workflow is reloaded before the triggers start, so they run against the current
        // source.
        loadWorkflow(false);

        started = true;
        triggers.values().forEach(trigger -> {
            // start trigger if enabled
            if (trigger.getEnable()) {
                trigger.start();
            }
        });
        // Only the plan file is rewritten here, not the workflow source.
        writeExecutionPlanFile(false);
        return true;
    }

    @Override
    public void reloadWorkflow() {
        loadWorkflow(true);
    }

    private void loadWorkflow(boolean force) {
        if (this.workflowStale || force) {
            // 获取原模型元数据信息
            MetaInfo metaInfo = workflow.getMetaInfo();
            // The previous plan meta info is put on the reloaded workflow, so the plan's stored
            // settings survive a reload.
            if (StrUtil.endWith(this.workflowPath, ".xml")) {
                // A missing .xml source keeps the old workflow and leaves it stale, so the next
                // start tries again.
                if (!FileUtils.exists(this.workflowPath)) {
                    LoggerUtils.info(XmlUtils.class, StrUtil.format("file not exist: {}", this.workflowPath));
                    return;
                }
                // 重新加载工作流模型
                workflow = XmlSerializerFactory.loadWorkflow(this.workflowPath);
            } else if (StrUtil.contains(this.workflowPath, MODEL_LIB_PATH_SEPARATOR)) {
                String[] strs = this.workflowPath.split(MODEL_LIB_PATH_SEPARATOR);

                WorkflowProcess wp = ExecutionPlanUtil.getWorkflowProcessFromModelLib(strs[0], strs[1]);
                // If the library lookup finds nothing, the previous workflow stays and is still
                // marked fresh.
                if (wp != null) {
                    workflow = wp.getWorkflow();
                }
            }
            // 重新设置元数据信息
            workflow.setMetaInfo(metaInfo);
            this.workflowStale = false;
        }
    }

    @Override
    public boolean stop() {
        if (!started) {
            return false;
        }
        // Every trigger receives stop regardless of its enable flag, and the workflow is marked
        // stale so the next start reloads it.
        started = false;
        triggers.values().forEach(ITrigger::stop);
        workflowStale = true;
        writeExecutionPlanFile(false);
        return true;
    }

    @Override
    public void update(ExecutionPlanInfo executionPlanInfo, boolean overwriteTrigger) {
        // With initialized false, the saves made by removeTrigger and loadFromMap during the
        // update write nothing.
        this.initialized = false;
        // overwriteTrigger removes all current triggers first; otherwise the incoming trigger list
        // is emptied, so existing triggers stay as they are.
        if (overwriteTrigger) {
            // The keys are copied to an array because removeTrigger changes the map during the
            // loop.
            Object[] keys = this.triggers.keySet().toArray();
            for (Object key : keys) {
                removeTrigger(key.toString());
            }
        } else {
            executionPlanInfo.setTriggers(new ArrayList<>());
        }
        String oldTitle = this.title;
        // merge is true so incoming triggers replace ones with the same id, and the stored id is
        // ignored so the plan keeps its id.
        loadFromMap(executionPlanInfo.toStringMap(), true, false);
        this.initialized = true;
        // When no triggers came in and the title is unchanged, only the plan file is written;
        // otherwise save also updates the workflow source.
        if (executionPlanInfo.getTriggers().size() == 0 && StrUtil.equals(this.title, oldTitle)) {
            String owner = this.workflow.getOwner();
            // 如果没有启动，则写文件时设置owner为空
            if (!this.started) {
                this.workflow.setOwner("");
            }
            this.writeExecutionPlanFile(false);
            // The owner is put back after writing, so the in-memory workflow keeps it.
            this.workflow.setOwner(owner);
        } else {
            save();
        }
    }

    @Override
    public boolean persistence() {
        return persistence;
    }

    private void save() {
        writeExecutionPlanFile(true);
    }

    /**
     * Writes only when persistence is on and loading has finished; refreshSource also pushes the
     * plan into the workflow's source.
     */
    private void writeExecutionPlanFile(boolean refreshSource) {
        if (persistence) {
            if (this.initialized) {
                AdditionalInfosSupplier[] suppliers = new AdditionalInfosSupplier[] { new ExecutionPlanInfoSupplier(this) };
                File planFile = ExecutionPlanUtil.getExecutionPlanFile(this);
                // The plan file is the workflow XML with plan info added through the supplier,
                // written as UTF-8 to the file ExecutionPlanUtil chooses.
                FileUtil.writeString(XmlSerializerFactory.getWorkflowXML(getWorkflow(), true, suppliers), planFile, "UTF-8");
                if (refreshSource) {
                    saveWorkflowSource();
                }
            }
        }
    }

    /**
     * An .xml source is read, given the plan data and saved back in place; a 'library->process'
     * path saves the plan into that library entry; an empty path skips saving.
     */
    private void saveWorkflowSource() {
        if (StrUtil.isEmpty(this.workflowPath)) {
            return;
        }

        if (StrUtil.endWith(this.workflowPath, ".xml")) {
            Document doc = XmlUtils.getDocument(this.workflowPath);
            ExecutionPlanUtil.saveExecutionPlanToDoc(doc, this);
            XmlUtils.saveXmlPrettily(this.workflowPath, doc);
        } else if (StrUtil.contains(this.workflowPath, MODEL_LIB_PATH_SEPARATOR)) {
            String[] strs = this.workflowPath.split(MODEL_LIB_PATH_SEPARATOR);
            ExecutionPlanUtil.saveExecutionPlanToModelLib(strs[0], strs[1], this);
        }
    }
}
