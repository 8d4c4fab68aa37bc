/*
 * Workflow holds a graph of process items, data items and relations. Storage and listener
 * registration are handed to an IWorkflowModel, while the class keeps three side tables of its
 * own: process to item, instance count per process identifier, and one shared simple environment
 * per environment class. Adding a process goes through addProcessItem. It checks the instance
 * limit, creates or reuses an environment, registers the item, adds one output data item and
 * ProcessOutputRelation per output key, then raises the count. removeProcess removes the item and
 * its output data items and lowers the count. Title and description are stored in MetaInfo, whose
 * last-updated time is refreshed by a change listener installed at construction.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.WorkflowChangeListener;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.workflow.IComplexEnvironment;
import com.torrerio.sps.core.workflow.IComplexProcess;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.IWorkflowModel;
import com.torrerio.sps.core.workflow.InlineParameterManager;
import com.torrerio.sps.core.workflow.MetaInfo;
import com.torrerio.sps.core.workflow.RuntimeManager;
import com.torrerio.sps.storage.events.RelationAddedListener;
import com.torrerio.sps.storage.events.RelationRemovedListener;
import com.torrerio.sps.storage.events.RelationRemovingListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定义 IWorkflow 则表示定义一个新的工作流，workflow 中可以添加任意数量的 Process 来连接成不同链路的工作流。
 */
public class Workflow extends AbstractModelLabelSupport implements IWorkflow {

    private static final Logger logger = LoggerFactory.getLogger(Workflow.class);
    /**
     * Built by a field initializer, which runs before initialize, so the manager receives this
     * workflow before its other fields are set.
     */
    private final RuntimeManager runtimeManager = new RuntimeManager(this);
    private IWorkflowModel model;
    /**
     * Filled only by addProcessItem and emptied by removeProcess; connect and removeProcess look
     * items up here.
     */
    private Map<IProcess, IProcessItem> processItems;
    /**
     * 模型名称
     */
    private String name;
    private IWorkflowUI uiConfig;
    private InlineParameterManager inlineParameterManager;
    /**
     * Instance count per process identifier; a missing key means zero, and removeProcess drops the
     * key when the count reaches zero.
     */
    private Map<String, Integer> processCounts;
    /**
     * One ISimpleEnvironment per environment class, shared by every process of that type and by
     * complex environments; getEnvironments exposes it read-only.
     */
    private Map<Class, ISimpleEnvironment> environments;
    /**
     * 模型所有者
     */
    private String owner;
    /**
     * 模型元数据
     */
    private MetaInfo metaInfo;
    private ModelProperties modelProperties;

    public Workflow(String name) {
        this.initialize(name, new WorkflowModelImpl(this), null);
    }

    public Workflow(String name, MetaInfo metaInfo) {
        this.initialize(name, new WorkflowModelImpl(this), metaInfo);
    }

    public Workflow(String name, IWorkflowModel workflowModel) {
        this.initialize(name, workflowModel, null);
    }

    public Workflow(String name, IWorkflowModel workflowModel, MetaInfo metaInfo) {
        this.initialize(name, workflowModel, metaInfo);
    }

    private void initialize(String name, IWorkflowModel workflowModel, MetaInfo metaInfo) {
        // Order matters: metaInfo must be assigned before getTitle and setTitle, which read and
        // write it, and the model must be set before addWorkflowChangeListener, which registers on
        // it.
        this.name = name;
        this.model = workflowModel;
        this.inlineParameterManager = new InlineParameterManager(this);
        this.processItems = new HashMap<>(16);
        this.processCounts = new HashMap<>(16);
        this.environments = new HashMap<>(16);
        // The fallback new MetaInfo() is evaluated eagerly, so one is constructed even when
        // metaInfo is given.
        this.metaInfo = Optional.ofNullable(metaInfo).orElse(new MetaInfo());
        // Fills empty metadata from the name, e.g. new Workflow("buffer") with an untitled
        // MetaInfo gets title "buffer" and description "buffer".
        if (StringUtils.isNullOrEmpty(this.getTitle())) {
            this.setTitle(name);
        }
        if (StringUtils.isNullOrEmpty(this.getDescription())) {
            this.setDescription(name);
        }
        // The lambda reads this.metaInfo when the event fires, so after setMetaInfo the
        // replacement object receives the timestamps.
        this.addWorkflowChangeListener((e) -> this.metaInfo.setLastUpdated(System.currentTimeMillis()));
        this.modelProperties = new ModelProperties();
    }

    /**
     * 创建环境配置，同一类型的简单环境配置全局仅有一个实例。
     *
     * @param process 要创建环境配置的process
     * @return 创建的环境配置，若不需创建环境配置，则返回null。
     */
    private IEnvironment createEnvironment(IProcess process) {
        try {
            Class environmentType = process.getEnvironmentType();
            if (environmentType == null) {
                return null;
            }
            // The environment class needs a public constructor taking IWorkflow; without one
            // NoSuchMethodException is caught below and null is returned.
            Constructor constructor = environmentType.getConstructor(IWorkflow.class);
            // 简单环境配置，全局单一，与Process无关
            if (ISimpleEnvironment.class.isAssignableFrom(environmentType)) {
                // 创建，预存储
                if (!this.environments.containsKey(environmentType)) {
                    // Created at most once per class, so every later process of that type gets the
                    // same instance and property changes affect all of them.
                    ISimpleEnvironment environment = (ISimpleEnvironment) constructor.newInstance(this);
                    this.environments.put(environmentType, environment);
                }
                // The key is always present here because it was stored just above if missing.
                return this.environments.getOrDefault(environmentType, null);
            }
            // 复杂环境配置，与Process有关
            if (IComplexEnvironment.class.isAssignableFrom(environmentType)) {
                // A complex environment is new for each process; only the simple environments it
                // contains are shared.
                IComplexEnvironment complexEnvironment = (IComplexEnvironment) constructor.newInstance(this);
                /*
                如果是复杂算法，即属于多算法之间的组合，则将复杂算法内部所依赖的各个简单环境配置的实例拷贝一份，统一管理，
                已存在的同类型环境配置则直接复用。
                 */
                if (process instanceof IComplexProcess) {
                    ((IComplexProcess) process).getOriginalEnvironments().forEach((envType, env) -> {
                        // An existing instance is reused as-is; the original environment's
                        // properties are copied only when a new instance is created below.
                        if (this.environments.containsKey(envType)) {
                            complexEnvironment.addEnvironment(this.environments.get(envType));
                        } else {
                            try {
                                ISimpleEnvironment environment = (ISimpleEnvironment) envType
                                        .getConstructor(IWorkflow.class)
                                        .newInstance(this);
                                environment.setProperties(env.getProperties());
                                this.environments.put(envType, environment);
                                complexEnvironment.addEnvironment(environment);
                            } catch (Exception e) {
                                // A failure for one environment type is logged and the loop
                                // continues with the remaining types.
                                logger.warn(e.getMessage(), e);
                            }
                        }
                    });
                } else {
                    // 非复杂算法，则直接使用全局的简单环境配置
                    this.environments.values().forEach(complexEnvironment::addEnvironment);
                }
                // Null when no simple environment was attached, such as the empty-workflow case
                // above.
                return ArrayUtil.isEmpty(complexEnvironment.getEnvironments()) ? null : complexEnvironment;
            }
            return null;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // Reflection failures are reported as null instead of being thrown, so the process is
            // added without a new environment.
            logger.warn(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return this.metaInfo.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.metaInfo.setTitle(title);
    }

    @Override
    public String getDescription() {
        return this.metaInfo.getDescription();
    }

    @Override
    public void setDescription(String description) {
        this.metaInfo.setDescription(description);
    }

    /**
     * 获取iomodel版本
     *
     * @return 版本
     */
    @Override
    public String getVersion(){
        // Falls back to "12.0.0" when there is no productInfos entry, when that entry is null, or
        // when it has no "version" key; the entry is cast to Map and the value to String.
        if(this.metaInfo.getAdditionalInfos().containsKey("productInfos")){
            Map productInfos = (Map) this.metaInfo.getAdditionalInfos().get("productInfos");
            if(productInfos != null){
                return (String) productInfos.getOrDefault("version", "12.0.0");
            }
        }
        return "12.0.0";
    }

    @Override
    public MetaInfo getMetaInfo() {
        return this.metaInfo;
    }

    @Override
    public void setMetaInfo(MetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    @Override
    public IWorkflowItem[] getItems() {
        return model.getItems();
    }

    @Override
    public IRelation[] getRelations() {
        return model.getRelations();
    }

    @Override
    public IProcess[] getProcesses() {
        return model.getProcesses();
    }

    @Override
    public IProcess[] getEndProcesses() {
        return model.getEndProcesses();
    }

    @Override
    public IProcessItem[] getEndProcessItems() {
        return model.getEndProcessItems();
    }

    @Override
    public IProcessItem getItem(IProcess process) {
        // Scans the model's items and compares processes by identity rather than using
        // processItems, so items that reach the model by another path are also found.
        for (IWorkflowItem item : model.getItems()) {
            if (!(item instanceof IProcessItem)) {
                continue;
            }
            if (((IProcessItem) item).getProcess() == process) {
                return (IProcessItem) item;
            }
        }
        return null;
    }


    @Override
    public IWorkflowUI getUIConfig() {
        return this.uiConfig;
    }

    @Override
    public RuntimeManager getRuntimeManager() {
        return runtimeManager;
    }

    @Override
    public InlineParameterManager getInlineParameterManager() {
        return inlineParameterManager;
    }

    @Override
    public void setUIConfig(IWorkflowUI workflowUI) {
        this.uiConfig = workflowUI;
    }

    /**
     * 获取全局环境配置
     *
     * @return 全局环境配置
     */
    @Override
    public Map<Class, ISimpleEnvironment> getEnvironments() {
        // Read-only view of the live map, so environments created later still show up.
        return Collections.unmodifiableMap(this.environments);
    }

    @Override
    public ISimpleEnvironment getEnvironment(Class<? extends ISimpleEnvironment> envType) {
        return this.environments.getOrDefault(envType, null);
    }

    @Override
    public ISimpleEnvironment getEnvironment(String envTypeName) {
        // Matches either the class's fully qualified name or the environment's own name; if two
        // entries match, HashMap iteration order decides which one is returned.
        for (Map.Entry<Class, ISimpleEnvironment> entry : this.environments.entrySet()) {
            boolean isEquals = StringUtils.stringEquals(entry.getKey().getName(), envTypeName);
            ISimpleEnvironment env = entry.getValue();
            if (isEquals || (env != null && StringUtils.stringEquals(env.getName(), envTypeName))) {
                return env;
            }
        }
        return null;
    }

    /**
     * 设置全局环境配置
     *
     * @param envType    环境配置类型
     * @param properties 环境属性
     */
    @Override
    public void setEnvironment(Class<? extends ISimpleEnvironment> envType, Map<String, Object> properties) {
        // Missing types are logged and ignored; only environments already created by adding a
        // process can be configured.
        if (envType == null) {
            logger.warn("The parameter envType can not be null.");
            return;
        }
        ISimpleEnvironment environment = this.environments.getOrDefault(envType, null);
        if (environment == null) {
            logger.info(String.format("In the current workflow, there is no environment configuration of type %s.", envType.getName()));
            return;
        }
        environment.setProperties(properties);
    }

    @Override
    public void setEnvironment(String envTypeName, Map<String, Object> properties) {
        // Silent no-op when nothing matches, unlike the Class overload, which logs.
        Optional.ofNullable(this.getEnvironment(envTypeName)).ifPresent((e) -> e.setProperties(properties));
    }

    @Override
    public IWorkflowModel getModel() {
        return model;
    }

    @Override
    public boolean addProcess(IProcess process) {
        // Each call wraps the process in a new ProcessItemImpl before adding it.
        return addProcessItem(new ProcessItemImpl(process));
    }

    /**
     * 检查是否可以增加相应算法类型的实例。
     *
     * @param process 要检查的process
     * @return {@code true} 可增加；{@code false} 超出可管理的最大数量，不可增加。
     */
    private boolean canAddInstance(IProcess process) {
        // A max instance count of zero or less means unlimited, e.g. with a max of 2 and a stored
        // count of 2 the add is refused; an identifier not yet counted is always allowed.
        String identifier = process.getIdentifier();
        if (this.processCounts.containsKey(identifier)) {
            Integer count = this.processCounts.get(identifier);
            if (process.getMaxInstanceCount() > 0 && count >= process.getMaxInstanceCount()) {
                logger.info(MessageFormat.format("The maximum instance number of process {0} is {1},can not add an instance any more.",
                        identifier, process.getMaxInstanceCount()));
                return false;
            }
        }
        return true;
    }

    private boolean addProcessItem(IProcessItem item) {
        if (!this.canAddInstance(item.getProcess())) {
            return false;
        }
        IProcess process = item.getProcess();
        // 为process创建环境配置
        IEnvironment environment = this.createEnvironment(process);
        // A preset process environment is kept; the created one is still registered in
        // environments when it is simple.
        if (process.getEnvironment() == null && environment != null) {
            process.setEnvironment(environment);
        }
        // 存储processItem
        processItems.put(process, item);
        model.addWorkflowItem(item);
        // 添加输出item
        for (String key : item.getOutputDataItemKeys()) {
            // Each output key yields one data item linked back to the process through a
            // ProcessOutputRelation.
            IDataItem dataItem = item.getOrCreateOutputDataItem(key);
            model.addWorkflowItem(dataItem);
            ProcessOutputRelation outputRelation = new ProcessOutputRelation(this, item, key, dataItem);
            model.addRelation(outputRelation);
        }
        // 添加算法实例数量
        Integer count = this.processCounts.getOrDefault(process.getIdentifier(), 0);
        this.processCounts.put(process.getIdentifier(), ++count);
        return true;
    }

    @Override
    public boolean addProcesses(IProcess... processes) {
        // Null or empty input returns false; otherwise processing stops at the first refused
        // process, and processes added before it remain in the workflow.
        if (processes == null || processes.length == 0) {
            return false;
        }
        for (IProcess process : processes) {
            if (!addProcess(process)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean removeProcess(IProcess process) {
        // The process must have been added through this workflow, because the removed item is used
        // without a check.
        IProcessItem target = this.processItems.remove(process);
        for (IDataItem dataItem : target.getOutputDataItems()) {
            this.model.removeWorkflowItem(dataItem);
        }
        this.model.removeWorkflowItem(target);
        // 重置环境配置的相关参数
        process.resetEnvironment();
        // 处理算法实例数量相关信息
        String identifier = process.getIdentifier();
        if (this.processCounts.containsKey(identifier)) {
            // Example: a count of 1 becomes 0, so the key is removed and canAddInstance treats the
            // identifier as new.
            Integer count = this.processCounts.get(identifier) - 1;
            if (count <= 0) {
                this.processCounts.remove(identifier);
            } else {
                this.processCounts.put(identifier, count);
            }
        }
        return true;
    }

    @Override
    public boolean addWorkflowItem(IWorkflowItem workflowItem) {
        // Process items go through addProcessItem to get the limit check, environment and output
        // data items; any other item goes straight to the model.
        if (workflowItem instanceof IProcessItem) {
            return addProcessItem((IProcessItem) workflowItem);
        }
        this.model.addWorkflowItem(workflowItem);
        return true;
    }

    @Override
    public boolean removeWorkflowItem(IWorkflowItem workflowItem) {
        // Both the IProcess and IProcessItem cases end in removeProcess, so the side tables stay
        // consistent with the model.
        if (workflowItem instanceof IProcess) {
            return this.removeProcess((IProcess) workflowItem);
        }
        if (workflowItem instanceof IProcessItem) {
            return this.removeProcess(((IProcessItem) workflowItem).getProcess());
        }
        this.model.removeWorkflowItem(workflowItem);
        return true;
    }

    @Override
    public IRelation connect(IProcess from, String fromOutputName, IProcess to, String toInputName) {
        IProcessItem fromProcessItem = this.processItems.get(from);
        IProcessItem toProcessItem = this.processItems.get(to);
        // An empty name on either side creates a PreconditionRelation between the two items; when
        // both names are given, the output data item for that key is fetched or created and fed
        // into the target input through an IORelation.
        if (StringUtils.isNullOrEmpty(fromOutputName) || StringUtils.isNullOrEmpty(toInputName)) {
            // 输出为空或输入为空，认为是前置逻辑，建立前置关系
            PreconditionRelation relation = new PreconditionRelation(fromProcessItem, fromOutputName, toProcessItem);
            this.model.addRelation(relation);
            return relation;
        } else {
            // 输出和输入同时存在，认为是输入输出逻辑，将输出数据连接到目标任务的输入
            IDataItem dataItem = this.processItems.get(from).getOrCreateOutputDataItem(fromOutputName);
            IProcessItem toItem = this.processItems.get(to);
            IORelation inputOutputRelation = new IORelation(this, dataItem, toItem, toInputName);
            this.model.addRelation(inputOutputRelation);
            return inputOutputRelation;
        }
    }

    @Override
    public IRelation connect(IDataItem dataItem, IProcess to, String toInputName) {
        // Returns null for a null data item or for a target not added through this workflow; an
        // empty input name makes a precondition instead of an input binding.
        if (dataItem == null) {
            return null;
        }
        IProcessItem toProcessItem = this.processItems.get(to);
        if (toProcessItem == null) {
            return null;
        }
        if (StringUtils.isNotNullOrEmpty(toInputName)) {
            IORelation relation = new IORelation(this, dataItem, toProcessItem, toInputName);
            this.model.addRelation(relation);
            return relation;
        } else {
            PreconditionRelation relation = new PreconditionRelation(dataItem, toProcessItem);
            this.model.addRelation(relation);
            return relation;
        }
    }

    @Override
    public boolean connect(IRelation relation) {
        // Only IWorkflowRelation is accepted because the workflow back-reference must be set
        // before the model stores the relation; the model's add result is returned.
        if (!(relation instanceof IWorkflowRelation)) {
            System.out.println("Relation must be an instance of IWorkflowRelation.");
            return false;
        }
        ((IWorkflowRelation) relation).setWorkflow(this);
        return getModel().addRelation(relation);
    }

    @Override
    public <T extends IRelation<IWorkflowItem>> void disconnect(IProcess from, IProcess to, Class<T> relationType) {
    }

    @Override
    public void disconnect(IProcess from, IProcess to) {

    }

    @Override
    public void disconnect(IRelation relation) {
        // Removal is delegated entirely to the model.
        this.model.removeRelation(relation);
    }

    @Override
    public void addWorkflowChangeListener(WorkflowChangeListener listener) {
        // The listener is held by the model, which fires the events; the constructor uses this to
        // install the last-updated listener.
        this.model.addWorkflowChangeListener(listener);
    }

    @Override
    public void removeWorkflowChangeListener(WorkflowChangeListener listener) {
        this.model.removeWorkflowChangeListener(listener);
    }

    @Override
    public void addRelationAddedListener(RelationAddedListener<IWorkflowItem> listener) {
        this.model.addRelationAddedListener(listener);
    }

    @Override
    public void removeRelationAddedListener(RelationAddedListener<IWorkflowItem> listener) {
        this.model.removeRelationAddedListener(listener);
    }

    @Override
    public void addRelationRemovedListener(RelationRemovedListener<IWorkflowItem> listener) {
        this.model.addRelationRemovedListener(listener);
    }

    @Override
    public void removeRelationRemovedListener(RelationRemovedListener<IWorkflowItem> listener) {
        this.model.removeRelationRemovedListener(listener);
    }

    @Override
    public void addRelationRemovingListener(RelationRemovingListener<IWorkflowItem> listener) {
        this.model.addRelationRemovingListener(listener);
    }

    @Override
    public void removeRelationRemovingListener(RelationRemovingListener<IWorkflowItem> listener) {
        this.model.removeRelationRemovingListener(listener);
    }

    @Override
    public String getOwner() {
        return this.owner;
    }

    @Override
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public ModelProperties getModelProperties() {
        return modelProperties;
    }

    @Override
    public void setModelProperties(ModelProperties modelProperties) {
        this.modelProperties = modelProperties;
    }
}
