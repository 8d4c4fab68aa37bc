/*
 * Wraps a workflow model of process items and data items as one process. Its outer inputs are the
 * children's unconnected inputs plus the model's data items, and its outer outputs are the
 * unconsumed outputs of end items. Construction runs init, which matches the config against the
 * model: stale entries are removed, and new entries are added for anything not yet configured. It
 * also fills the parameters and three name maps, inputMap, dataItemMap and outputKeyMap. Both
 * getConfig and execute go through an around advice of an authority aspect, whose closures call
 * back into readConfig and runExecution. A run pushes outer values and environments into the
 * model, drives a fresh executor with progress, cancel, logging and history listeners, copies end
 * outputs back through outputKeyMap, and then undoes its temporary changes.
 */
package com.torrerio.sps.processes;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.events.WorkflowItemStatusChangedListener;
import com.torrerio.sps.core.events.WorkflowRunningListener;
import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.executor.IWorkflowExecutor;
import com.torrerio.sps.core.executor.TaskException;
import com.torrerio.sps.core.executor.TaskFailed;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.history.impl.WorkflowHistoryImpl;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.builder.ParameterFactory;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionOutputImpl;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.ConstantValueProvider;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.parameters.impls.SingleOutputImpl;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IComplexEnvironment;
import com.torrerio.sps.core.workflow.IComplexProcess;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.AbstractProcess;
import com.torrerio.sps.core.workflow.impls.ComplextEnvironmentImpl;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;
import com.torrerio.sps.pack.ModelLibraryAuthorityAuthenticationAspect;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Outer input names in inputMap and dataItemMap are drawn from one namespace via uniqueName, so a
 * given outer input key is found in at most one of them. Output names live separately in
 * outputKeyMap. The executor field is non-null only while runExecution is running.
 */
public class WorkflowProcess extends AbstractProcess implements IComplexProcess {

    /**
     * 路径分割符
     */
    private static final String pathSeparator = "->";
    /**
     * Joins an item id or title to an input or output name, e.g. item p1 with input src gives
     * p1-src.
     */
    private static final char nameSeparator = '-';
    private static Logger logger = LoggerFactory.getLogger(WorkflowProcess.class);
    /**
     * getConfig 的切入点
     */
    private static JoinPoint.StaticPart getConfigStaticPart;
    /**
     * execute 的切入点
     */
    private static JoinPoint.StaticPart executeStaticPart;

    static {
        // The static parts must exist before any getConfig or execute call, because both build
        // their join points from them.
        initJoinPoints();
    }

    /**
     * 对应的模型实体
     */
    private IWorkflow workflow;
    /**
     * 模型流程级输入
     */
    private Map<String, IInput> inputMap;
    /**
     * 输入数据项
     */
    private Map<String, EditableDataItem> dataItemMap;
    /**
     * 输出外部key对应内部key
     */
    private BiMap<String, String> outputKeyMap;
    /**
     * 子流程
     */
    private Map<String, IProcessItem> processItems;
    /**
     * 数据项
     */
    private Map<String, EditableDataItem> dataItems;
    /**
     * 配置
     */
    private WorkflowProcessConfig config;
    /**
     * 原环境参数
     */
    private Map<Class, ISimpleEnvironment> originalEnvironments = Collections.emptyMap();
    /**
     * 环境参数
     */
    private IComplexEnvironment environment;
    /**
     * 状态变更监听器
     */
    private WorkflowItemStatusChangedListener statusListener;
    /**
     * 流程执行器
     */
    private IWorkflowExecutor executor;
    /**
     * 是否转换惰性值提供者的值
     */
    private boolean parseLazyProvider = true;

    /**
     * 结束项的弱引用
     */
    private WeakReference<IProcessItem[]> endProcessItemsRef = null;

    /**
     * 构造方法
     *
     * @param workflow 模型
     */
    public WorkflowProcess(IWorkflow workflow, Name name) {
        // Passes no config, so the main constructor creates a default one that init then extends
        // with entries built from the model.
        this(workflow, name, (WorkflowProcessConfig) null);

    }

    /**
     * 构造方法
     *
     * @param workflow the specified workflow
     * @param name     the name of this process
     */
    public WorkflowProcess(IWorkflow workflow, Name name, boolean parseLazyProvider) {
        this(workflow, name, (WorkflowProcessConfig) null, parseLazyProvider);
    }

    /**
     * 构造方法
     *
     * @param workflow 模型
     * @param config   配置文件
     */
    public WorkflowProcess(IWorkflow workflow, Name name, WorkflowProcessConfig config) {
        // parseLazyProvider is true here, so lazy providers are resolved when default values are
        // taken.
        this(workflow, name, config, true);
    }


    /**
     * 构造方法
     *
     * @param workflow 模型
     * @param config   配置文件
     */
    public WorkflowProcess(IWorkflow workflow, Name name, WorkflowProcessConfig config, boolean parseLazyProvider) {
        // The maps must be created before init, because every load step writes into them and reads
        // from them.
        super(name);
        this.workflow = workflow;
        super.description = workflow.getDescription();
        this.inputMap = new HashMap<>();
        this.outputKeyMap = new BiMap<>(new HashMap<>());
        this.dataItemMap = new HashMap<>();
        this.processItems = new HashMap<>();
        this.dataItems = new HashMap<>();
        if (config == null) {
            config = new WorkflowProcessConfig();
        }
        this.config = config;
        // The first non-empty value wins, in this order: the config's name title, the model title,
        // then the model name. E.g. an empty config title with model title Clip gives Clip; if all
        // three are empty the title is "".
        this.title = Stream.of(config.getNameTitle(), workflow.getTitle(), workflow.getName()).filter(StringUtils::isNotNullOrEmpty).findFirst().orElse("");
        this.parseLazyProvider = parseLazyProvider;
        super.setTitle(this.title);
        super.setDescription(this.description);
        // init runs last because it reads workflow, config and parseLazyProvider, all of which are
        // set above.
        init();
    }

    /**
     * 获取配置，经模型库权限切面执行
     *
     * @return 配置文件
     */
    public WorkflowProcessConfig getConfig() {
        // Builds a join point for this call and gives the aspect's around advice a closure over
        // {this, point}. The config is returned only if the advice proceeds through the closure to
        // readConfig, and whatever the advice returns is cast to WorkflowProcessConfig.
        try {
            JoinPoint point = Factory.makeJP(getConfigStaticPart, this, this);
            ModelLibraryAuthorityAuthenticationAspect aspect = ModelLibraryAuthorityAuthenticationAspect.aspectOf();
            Object[] state = new Object[]{this, point};
            ReadConfigClosure closure = new ReadConfigClosure(state);
            return (WorkflowProcessConfig) aspect.aroundWorkflowProcess(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the throwable as is, checked or not; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 获取重置后的模型
     *
     * @return 模型
     */
    public IWorkflow getWorkflow() {
        return workflow;
    }

    /**
     * 获取流程的工厂名
     *
     * @return 工厂名，用于标识流程
     */
    @Override
    public String getFactory() {
        return "WorkflowProcessFactory";
    }

    /**
     * 获取简短流程名
     *
     * @return 流程名
     */
    @Override
    public String getShortName() {
        return name.getName();
    }

    /**
     * The order matters. loadItems fills processItems and dataItems, which the later steps look
     * up. Inputs are named before data items, so when uniqueName finds a clash it is the data
     * item's name that gets changed.
     */
    private void init() {
        loadEnvironments();
        loadItems();
        loadInputs();
        loadDataItems();
        loadOutputs();
    }

    /**
     * 加载环境
     */
    private void loadEnvironments() {
        // Without environments, originalEnvironments stays the empty map set at the field.
        Map<Class, ISimpleEnvironment> envs = workflow.getEnvironments();
        // The workflow's map is wrapped read-only, not copied, so later changes the model makes to
        // it show through.
        if (envs != null) {
            // Stays empty when the workflow has no environments.
            originalEnvironments = Collections.unmodifiableMap(envs);
        }
    }

    /**
     * 加载节点信息
     */
    private void loadItems() {
        // Items that are neither process items nor editable data items are ignored. When an id
        // repeats, the first item is kept and later ones are only logged, so each map holds one
        // item per id.
        Arrays.stream(workflow.getItems()).forEach(item -> {
            if (item instanceof IProcessItem) {
                String id = item.getId();
                if (processItems.containsKey(id)) {
                    logger.error(MessageFormat.format("The model has an error, the process with id {0} is repeated and will not load correctly", id));
                } else {
                    processItems.put(id, (IProcessItem) item);
                }
            } else if (item instanceof EditableDataItem) {
                String id = item.getId();
                if (dataItems.containsKey(id)) {
                    logger.error(MessageFormat.format("The model has an error, the dataItem with id {0} is repeated and will not load correctly", id));
                } else {
                    dataItems.put(id, (EditableDataItem) item);
                }
            }
        });
    }

    /**
     * 得到一个可用的名称
     *
     * @param name 期望名称
     * @return 可用名称
     */
    private String uniqueName(String name) {
        // A name is free only if it is neither an input key nor a data item key. How a taken name
        // is altered is decided by StringUtils.getAvailableName.
        return StringUtils.getAvailableName(name, k -> inputMap.containsKey(k) || dataItemMap.containsKey(k));

    }


    /**
     * 加载流程级输入
     */
    private void loadInputs() {
        WorkflowProcessConfig.InputConfig[] originInputs = config.getInputs();
        // Configured inputs are loaded first, so their names are claimed before any exposed ones.
        // exposeInputs then skips every input that already has a config entry.
        if (originInputs.length != 0) {
            Arrays.stream(originInputs).forEach(this::loadInput);
        }
        //暴露各子流程未连接的输入
        processItems.forEach(this::exposeInputs);
    }

    /**
     * 加载流程级输入
     *
     * @param config 输入参数配置
     */
    private void loadInput(WorkflowProcessConfig.InputConfig config) {
        // The entry is removed from the config when its item no longer exists, when the input has
        // since been connected inside the model, or, below, when the child no longer has that
        // input.
        WorkflowProcessConfig.OriginInput originInput = config.getOriginInput();
        IProcessItem processItem = processItems.get(originInput.getId());
        //判断流程是否存在
        if (processItem == null || processItem.isInputConnected(originInput.getOriginInputName())) {
            this.config.removeInput(config);
            return;
        }
        //判断输入是否存在
        IInput input = processItem.getProcess().getParameters().getInput(originInput.getOriginInputName());
        if (input == null) {
            this.config.removeInput(config);
            return;
        }

        //验证是否已经存在
        String name = uniqueName(config.getName());
        // If another input or data item already holds the configured name, the config entry is
        // renamed so it keeps matching the parameter key.
        if (!name.equals(config.getName())) {
            config.setName(name);
        }
        addInputParameter(input, name, config);
    }

    /**
     * 暴露没有连接的输入并填充到模型输入输出
     *
     * @param id      输入id
     * @param process 输入的节点
     */
    private void exposeInputs(String id, IProcessItem process) {
        // The factory, the process name, the item id and the input name together identify a config
        // entry written for this input.
        IProcess iProcess = process.getProcess();
        String factory = iProcess.getFactory();
        String name = iProcess.getName().getName();
        iProcess.getInputs().stream()
                //未连接的输入
                .filter(input -> !process.isInputConnected(input.getName()))
                .forEach(input -> {
                    WorkflowProcessConfig.InputConfig temp = config.getInput(factory, name, id, input.getName());
                    // An input that already has a config entry was handled by loadInput, so it is
                    // not exposed a second time.
                    if (temp != null) {
                        return;
                    }
                    // The key pairs the item id and input name, e.g. item p1 with input src gives
                    // p1-src, made unique against inputs and data items. The title pairs the item
                    // title and input title the same way.
                    String inputName = uniqueName(id + nameSeparator + input.getName());
                    String key = process.getTitle() + nameSeparator + input.getTitle();
                    WorkflowProcessConfig.InputConfig inputConfig = new WorkflowProcessConfig.InputConfig(inputName, key, factory, name, id, input.getName());
                    inputConfig.setDescription(input.getDescription());
                    config.addInput(inputConfig);
                    // An optional input that already carries a value (a non-null single value, or
                    // a collection with at least one item) is marked not exposed. It still enters
                    // inputMap through addInputParameter, but it gets no outer parameter.
                    if (!input.isRequired()) {
                        IValueProvider valueProvider = input.getValueProvider();
                        if (valueProvider != null && (valueProvider instanceof ISingleValueProvider ? ((ISingleValueProvider) valueProvider).getValue() != null : ((ICollectionValueProvider) valueProvider).size() > 0)) {
                            inputConfig.setExposed(false);
                        }
                    }
                    addInputParameter(input, inputName, inputConfig);
                });
    }

    /**
     * Called for each outer input before a run. A required input without ready data throws here,
     * and runExecution wraps that exception in ExecutionInterruptedException.
     */
    private void bindInput(IInput input) {
        if (input.isRequired() && !input.isDataReady()) {
            throw new RuntimeException("Input " + input.getName() + " is not ready.");
        }
        String key = input.getName();
        // Data item parameters are not keys of inputMap, so their target is null and neither
        // branch runs; runExecution binds those by swapping providers instead.
        IInput target = inputMap.get(key);
        if (target instanceof ISingleInput) {
            Object value = input.getValue();
            // A null outer value leaves the child's own provider in place. Otherwise the child
            // gets a new constant provider holding the value and the outer text value, or "" when
            // the outer provider is not a single provider.
            if (value != null) {
                String textValue = Optional.ofNullable(input.getValueProvider())
                        .filter(ISingleValueProvider.class::isInstance)
                        .map(ISingleValueProvider.class::cast)
                        .map(ISingleValueProvider::getTextValue)
                        .orElse("");
                ISingleDataDefinition dataDef = (ISingleDataDefinition) target.getDataDefinition();
                target.setValueProvider(new ConstantValueProvider<>(dataDef, value, textValue));
            }
        } else if (target instanceof ICollectionInput) {
            // Each outer item is copied into its own constant provider, so the child is given new
            // providers rather than the outer provider object.
            ICollectionValueProvider valueProvider = ((ICollectionInput) input).getValueProvider();
            if (valueProvider != null) {
                CollectionValueProviderImpl provider = new CollectionValueProviderImpl((ICollectionDataDefinition) target.getDataDefinition());
                for (int i = 0; i < valueProvider.size(); i++) {
                    ISingleValueProvider item = valueProvider.getItem(i);
                    ConstantValueProvider temp = new ConstantValueProvider(item.getDataDefinition(), item.getValue(), item.getTextValue());
                    provider.addItem(temp);
                }
                target.setValueProvider(provider);
            }
        }
    }

    /**
     * 给流程加入一个pack输入参数，对应子流程的输入
     *
     * @param parameter 子流程的输入参数
     * @param key       增加参数的键
     * @param config    输入参数配置
     */
    private void addInputParameter(IInput parameter, String key, WorkflowProcessConfig.InputConfig config) {
        // The child input is recorded under the outer key even when the entry is hidden, so the
        // name stays taken for uniqueName.
        inputMap.put(key, parameter);
        if (parameter instanceof ISingleInput) {
            ISingleDataDefinition dataDef = ((ISingleInput) parameter).getDataDefinition();
            ISingleValueProvider valueProvider = ((ISingleInput) parameter).getValueProvider();
            // Required is forced on, and stored back into the config, when the child input is
            // required and has no ready provider; otherwise the config's own flag decides. E.g. a
            // required child input with a ready provider takes the config value.
            boolean required = parameter.isRequired() && (valueProvider == null || !valueProvider.isReady());
            if (!required) {
                required = config.isRequired();
            } else {
                config.setRequired(true);
            }
            // Hidden entries stop here. No outer parameter exists for them, so bindInput never
            // overrides the child's provider.
            if (!config.isExposed()) {
                return;
            }
            ISingleInput packParam = ParameterFactory.instance().createInput(key, dataDef.getType());
            packParam.setRequired(required);
            packParam.setDescription(config.getDescription());
            packParam.setTitle(StringUtils.isNullOrEmpty(config.getTitle()) ? config.getName() : config.getTitle());
            if (valueProvider != null) {
                // The outer parameter shares the child's provider object and does not get a copy.
                packParam.setValueProvider(valueProvider);
                if (!packParam.isRequired() && valueProvider.isReady()) {
                    //非必须参数若有值提供者，将WorkflowProcess的默认值定义为参数值
                    Object defaultValue = valueProvider instanceof LazyLoadValueProvider ? (parseLazyProvider ? valueProvider.getValue() : ((LazyLoadValueProvider<?>) valueProvider).getTextValue()) : valueProvider.getValue();
                    packParam.getDataDefinition().setDefaultValue(defaultValue);
                }
            }
            packParam.getDataDefinition().setDataProperty(parameter.getDataDefinition().getDataProperty());
            this.parameters.addInput(packParam);
        } else if (parameter instanceof ICollectionInput) {
            // Follows the same required and exposed rules as the single branch, but sets no
            // default value.
            ICollectionValueProvider dataItemProvider = ((ICollectionInput) parameter).getValueProvider();
            boolean required = parameter.isRequired() && (dataItemProvider == null || !dataItemProvider.isReady());
            if (!required) {
                required = config.isRequired();
            } else {
                config.setRequired(true);
            }
            if (!config.isExposed()) {
                return;
            }
            Class itemType = parameter.getDataDefinition().getType();
            Class collectionType = ((ICollectionInput) parameter).getDataDefinition().getCollectionType();
            ICollectionInput packParam = ParameterFactory.instance().createCollectionInput(key, itemType, collectionType);
            packParam.setValueProvider(dataItemProvider);
            packParam.setRequired(required);
            packParam.setDescription(config.getDescription());
            packParam.setTitle(StringUtils.isNullOrEmpty(config.getTitle()) ? config.getName() : config.getTitle());
            packParam.getDataDefinition().setDataProperty(parameter.getDataDefinition().getDataProperty());
            this.parameters.addInput(packParam);
        }
    }

    /**
     * 加载数据项
     */
    private void loadDataItems() {
        WorkflowProcessConfig.DataItemConfig[] dataItemConfigs = config.getDataItems();
        // Configured data items come first, then every editable data item of the model.
        // addDataItem skips items that already have a config entry, so each id ends up with one
        // entry.
        if (ArrayUtil.isNotEmpty(dataItemConfigs)) {
            Arrays.stream(dataItemConfigs).forEach(this::loadDataItem);
        }

        Arrays.stream(workflow.getItems()).filter(EditableDataItem.class::isInstance)
                .map(EditableDataItem.class::cast)
                .forEach(this::addDataItem);

    }

    private void loadDataItem(WorkflowProcessConfig.DataItemConfig config) {
        String itemId = config.getOriginId();
        EditableDataItem dataItem = dataItems.get(itemId);
        // A config entry whose data item no longer exists is removed from the config.
        if (dataItem == null) {
            this.config.removeDataItem(config);
            return;
        }
        String name = uniqueName(config.getName());
        // On a name clash the config entry is renamed so it matches the parameter key created
        // below.
        if (!StringUtils.stringEquals(name, config.getName())) {
            config.setName(name);
        }
        addDataItemParameter(dataItem, config, name);
    }


    /**
     * 使用数据项创建一个流程输入
     *
     * @param dataItem 数据项
     */
    private void addDataItem(EditableDataItem<?> dataItem) {
        //数据项还没有封装成流程输入
        WorkflowProcessConfig.DataItemConfig temp = this.config.getDataItem(dataItem.getId());
        // Only data items without a config entry are added. The name starts from the item id, and
        // the description falls back to the title when it is empty.
        if (temp == null) {
            String name = uniqueName(dataItem.getId());
            WorkflowProcessConfig.DataItemConfig dataItemConfig = new WorkflowProcessConfig.DataItemConfig(name, dataItem.getTitle(), dataItem.getId());
            dataItemConfig.setDescription(StringUtils.isNullOrEmpty(dataItem.getDescription()) ? dataItem.getTitle() : dataItem.getDescription());
            this.config.addDataItem(dataItemConfig);
            addDataItemParameter(dataItem, dataItemConfig, name);
        }
    }

    private void addDataItemParameter(EditableDataItem dataItem, WorkflowProcessConfig.DataItemConfig config, String name) {
        boolean required = config.isRequired();
        // A hidden data item returns before it enters dataItemMap, so runExecution never replaces
        // its provider.
        if (!config.isExposed()) {
            return;
        }
        dataItemMap.put(name, dataItem);
        IDataDefinition dataDef = dataItem.getDataDefinition();
        IDataDefinition def = dataDef;
        IInput dataItemParam;
        if (def instanceof ISingleDataDefinition) {
            ISingleValueProvider provider = (ISingleValueProvider) dataItem.getValueProvider();
            ISingleInput temp = ParameterFactory.instance().createInput(name, dataDef.getType());
            if (provider != null) {
                temp.setValueProvider(provider);
                if (!temp.isRequired() && provider.isReady()) {
                    //非必须参数若有值提供者，将WorkflowProcess的默认值定义为参数值
                    Object defaultValue = provider instanceof LazyLoadValueProvider ? (parseLazyProvider ? provider.getValue() : provider.getTextValue()) : provider.getValue();
                    temp.getDataDefinition().setDefaultValue(defaultValue);
                }
            }
            temp.getDataDefinition().setDataProperty(dataItem.getDataDefinition().getDataProperty());
            dataItemParam = temp;
        } else {
            // A collection data item passes its provider through without a default value.
            ICollectionValueProvider provider = (ICollectionValueProvider) dataItem.getValueProvider();
            Class itemType = dataDef.getType();
            Class collectionType = ((ICollectionDataDefinition) dataDef).getCollectionType();
            dataItemParam = ParameterFactory.instance().createCollectionInput(name, itemType, collectionType);
            ((ICollectionInput) dataItemParam).setValueProvider(provider);
        }
        // Here required comes from the config alone. For process inputs, by contrast, a required
        // child input without a ready provider forces it on.
        dataItemParam.setRequired(required);
        dataItemParam.setDescription(config.getDescription());
        dataItemParam.setTitle(StringUtils.isNullOrEmpty(config.getTitle()) ? config.getName() : config.getTitle());
        dataItemParam.getDataDefinition().setDataProperty(dataItem.getDataDefinition().getDataProperty());
        this.parameters.addInput(dataItemParam);
    }

    /**
     * 加载流程级输出
     */
    private void loadOutputs() {
        // Configured outputs come first so they claim their names; exposeOutputs then covers the
        // remaining free outputs of end items only.
        WorkflowProcessConfig.OutputConfig[] originOutputs = config.getOutputs();
        if (originOutputs != null) {
            Arrays.stream(originOutputs).forEach(this::loadOutput);
        }

        IProcessItem[] endProcessItems = endProcessItems();
        Arrays.stream(endProcessItems).forEach(this::exposeOutputs);
    }

    /**
     * 加载流程级输出
     *
     * @param config 输出参数配置
     */
    private void loadOutput(WorkflowProcessConfig.OutputConfig config) {
        //找到要暴露的流程的IProcessItem
        WorkflowProcessConfig.OriginOutput originOutput = config.getOriginOutput();
        // The entry is removed when its item is missing or is no longer an end item, when a
        // relation now consumes the output, or when the child no longer has that output.
        IProcessItem processItem = processItems.get(originOutput.getId());
        //输出的流程不存在或不是结束节点
        if (processItem == null
                || Arrays.stream(endProcessItems()).noneMatch(item -> item.equals(processItem))) {
            this.config.removeOutput(config);
            return;
        }

        if (!isOutputFree(processItem, originOutput.getOriginOutputName())) {
            this.config.removeOutput(config);
            return;
        }
        //判断输出是否存在
        IOutput output = processItem.getProcess().getParameters().getOutput(originOutput.getOriginOutputName());
        if (output == null) {
            this.config.removeOutput(config);
            return;
        }
        // Output names are checked only against outputKeyMap's outer keys, a namespace separate
        // from the inputs.
        String name = StringUtils.getAvailableName(config.getName(), outputKeyMap::containsKey);
        if (!name.equals(config.getName())) {
            config.setName(name);
        }
        addOutputParameter(processItem, output, name, config);
    }

    /**
     * An output is free when no relation starts from an output reference on this item with this
     * output name. E.g. if a relation feeds p3's result into another item, p3-result is not
     * exposed.
     */
    private boolean isOutputFree(IProcessItem processItem, String originName) {
        //输出未被其他节点连接
        return Arrays.stream(workflow.getRelations()).map(IRelation::getFrom)
                .filter(f -> f instanceof OutputReferenceDataItem)
                .map(OutputReferenceDataItem.class::cast)
                .filter(d -> d.getProcessItem().equals(processItem))
                .noneMatch(d -> d.getOutputKey().equals(originName));
    }

    /**
     * 暴露尽头节点没有连接的输出
     *
     * @param processItem 结束节点
     */
    private void exposeOutputs(IProcessItem processItem) {
        IProcess process = processItem.getProcess();
        String factory = process.getFactory();
        String name = process.getName().getName();
        String itemId = processItem.getId();
        process.getOutputs().forEach(output -> {
            // Outputs consumed inside the model stay internal and get neither a config entry nor
            // an outer output.
            if (!isOutputFree(processItem, output.getName())) {
                return;
            }
            WorkflowProcessConfig.OutputConfig temp = config.getOutput(factory, name, itemId, output.getName());
            if (temp != null) {
                return;
            }
            // The key defaults to the item id and output name, e.g. p3 and result give p3-result,
            // and is altered only if another outer output already uses it.
            String key = outputKey(processItem, output);
            key = StringUtils.getAvailableName(key, outputKeyMap::containsKey);
            String title = processItem.getTitle() + nameSeparator + output.getTitle();
            WorkflowProcessConfig.OutputConfig outputConfig = new WorkflowProcessConfig.OutputConfig(key, title, factory, name, itemId, output.getName());
            outputConfig.setDescription(output.getDescription());
            config.addOutput(outputConfig);
            addOutputParameter(processItem, output, key, outputConfig);
        });
    }

    /**
     * Returns null when either argument is null; otherwise it gives the inner key that
     * outputKeyMap stores and collectOutputs looks up.
     */
    private String outputKey(IProcessItem processItem, IOutput output) {
        if (processItem == null || output == null) {
            return null;
        }
        return processItem.getId() + nameSeparator + output.getName();
    }

    /**
     * 给流程加入一个pack输出参数
     *
     * @param processItem 输出所在节点
     * @param dataDef     子流程的输出
     * @param key         输出参数的键
     * @param config      输出参数配置
     */
    private void addOutputParameter(IProcessItem processItem, IOutput dataDef, String key, WorkflowProcessConfig.OutputConfig config) {
        // Recorded before the exposed check, so the mapping exists even for a hidden entry.
        // bindOutput then finds no outer output for such an entry and skips it.
        outputKeyMap.put(key, outputKey(processItem, dataDef));
        if (!config.isExposed()) {
            return;
        }
        // The outer output is built on the child's data definition and carries the config's title
        // and description.
        if (dataDef instanceof ISingleOutput) {
            SingleOutputImpl out = new SingleOutputImpl<>(key, ((ISingleOutput) dataDef).getDataDefinition());
            out.setDescription(config.getDescription());
            out.setTitle(StringUtils.isNullOrEmpty(config.getTitle()) ? config.getName() : config.getTitle());
            out.getDataDefinition().setDataProperty(dataDef.getDataDefinition().getDataProperty());
            this.parameters.addOutput(out);
        } else if (dataDef instanceof ICollectionOutput) {
            CollectionOutputImpl out = new CollectionOutputImpl(key, ((ICollectionOutput) dataDef).getDataDefinition());
            out.setDescription(config.getDescription());
            out.setTitle(StringUtils.isNullOrEmpty(config.getTitle()) ? config.getName() : config.getTitle());
            out.getDataDefinition().setDataProperty(dataDef.getDataDefinition().getDataProperty());
            this.parameters.addOutput(out);
        }
    }

    /**
     * 获取模型所需的环境
     *
     * @return 环境类对象
     */
    @Override
    public Class getEnvironmentType() {
        return ComplextEnvironmentImpl.class;
    }


    private void applyEnvironmentMap(Map<Class, ISimpleEnvironment> environments) {
        // Each child process gets the environment of its own type, or null when the map has none
        // of that type, so a child without a match loses its current environment.
        Arrays.stream(getProcesses()).forEach(p -> {
            p.setEnvironment(environments.getOrDefault(p.getEnvironmentType(), null));
        });
    }

    /**
     * 重置环境，恢复加载时的原始环境
     */
    @Override
    public void resetEnvironment() {
        // Goes back to the model's own environments and drops any set afterwards.
        applyEnvironmentMap(originalEnvironments);
    }

    /**
     * 获取流程的环境
     *
     * @return 环境接口
     */
    @Override
    public IEnvironment getEnvironment() {
        return environment;
    }

    /**
     * 设置流程的环境
     *
     * @param environment 环境接口
     */
    @Override
    public void setEnvironment(IEnvironment environment) {
        // The first complex environment is stored as is. Members of a later complex environment
        // are merged into the stored one, and a simple environment is added to the stored one.
        // Other types are ignored.
        if (environment instanceof IComplexEnvironment) {
            if (this.environment != null) {
                for (ISimpleEnvironment temp : ((IComplexEnvironment) environment).getEnvironments()) {
                    this.environment.addEnvironment(temp);
                }
                return;
            } else {
                this.environment = (IComplexEnvironment) environment;
            }
        } else if (environment instanceof ISimpleEnvironment) {
            this.environment.addEnvironment((ISimpleEnvironment) environment);
        }
    }

    /**
     *执行方法，经模型库权限切面执行
     *
     * @return true:成功, false:失败
     * @throws ExecutionInterruptedException 执行异常
     */
    @Override
    public boolean execute() throws ExecutionInterruptedException {
        // The body runs through the aspect's around advice; the actual work is in runExecution,
        // reached via RunExecutionClosure. Any throwable is rethrown unwrapped.
        try {
            JoinPoint point = Factory.makeJP(executeStaticPart, this, this);
            ModelLibraryAuthorityAuthenticationAspect aspect = ModelLibraryAuthorityAuthenticationAspect.aspectOf();
            Object[] state = new Object[]{this, point};
            RunExecutionClosure closure = new RunExecutionClosure(state);
            return Conversions.booleanValue(aspect.aroundWorkflowProcess(closure.linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Wires the per-item and per-process listeners for one run and records them in the maps passed
     * in, so runExecution can remove them in its finally block. It returns the aggregate workflow
     * listener, or null when the model has exactly one process.
     */
    private WorkflowRunningListener registerListeners(Map<IProcess, ProcessRunningListener> processListenerMap, Map<IProcessItem, WorkflowItemStatusChangedListener> itemListenerMap, IWorkflowExecutor executor) {
        // The calling thread's history, if any, is read once and shared by every item listener
        // created below.
        IProcessHistory history = ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName(), true);

        this.processItems.forEach((k, v) -> {
            //如果当前在某个线程的其他流程中执行，则把子流程的执行过程加入到某个线程的父流程历史中
            if (history != null && history.getParent() instanceof WorkflowHistoryImpl) {
                ((WorkflowHistoryImpl) history.getParent()).buildProcessTree(v.getProcess(), WorkflowProcess.this);
            }
            WorkflowItemStatusChangedListener itemListener = event -> {
                //如果当前在某个线程的其他流程中执行，则先将子流程的线程环境重新设置为调用线程，保证子流程的历史记录任然保存父线程的名称
                if(history!=null && event.getNewStatus() == 2){
                    ProcessManager.getHistoryManager().setThreadHistory(Thread.currentThread().getName(),history);
                }
                TaskResult result = event.getFinishedResult();
                // Acts once per item, on the change into status 4 with a result. Exceptions and
                // failures are logged with their message; every result is recorded in the history
                // when one exists.
                if (event.getOldStatus() != 4 && event.getNewStatus() == 4 && result != null) {

                    if (result instanceof TaskException) {
                        LoggerUtils.getLogger(getClass()).info(CoreProperties.getString("String_executeWithErrorMsg"), event.getWorkflowItem().getTitle(), CoreProperties.getString("String_exception"));
                        String msg = ((TaskException) result).getMessageWithStacktrace();
                        if (StringUtils.isNotNullOrEmpty(msg)) {
                            LoggerUtils.error(this.getClass(), msg);
                        }
                    } else if (result instanceof TaskFailed) {
                        LoggerUtils.getLogger(getClass()).info(CoreProperties.getString("String_executeWithErrorMsg"), event.getWorkflowItem().getTitle(), CoreProperties.getString("String_failed"));
                        String msg = ((TaskFailed) result).getMessage();
                        if (StringUtils.isNotNullOrEmpty(msg)) {
                            LoggerUtils.error(this.getClass(), msg);
                        }
                    }
                    //流程失败并且存在历史上下文
                    if (history != null) {
                        //拿到整个执行过程的根流程实例
                        IWorkflowHistory parent = history.getParent();
                        //流程原始路径
                        List<String> paths = new ArrayList<>();
                        // Example: titles [Root, A, B] lose Root and are joined as A->B; when the
                        // parent is not a WorkflowHistoryImpl the path is empty.
                        if (parent instanceof WorkflowHistoryImpl) {
                            paths = ((WorkflowHistoryImpl) parent).getParentProcessTitles(v.getProcess());
                            //去除第一个元素（即关联流程的根流程）
                            paths.remove(0);
                        }
                        IHistoryContent content = Utils.createProcessSubResultContent(result, CollUtil.join(paths, pathSeparator));
                        // The sub-result is attached on the parent history under this process's
                        // history id.
                        history.getParent().addProcessContent(history.getId(), content, Level.INFO);
                    }
                }
            };
            itemListenerMap.put(v, itemListener);
            executor.addWorkflowItemStatusChangedListener(v, itemListener);
        });

        WorkflowRunningListener result = null;
        // With one process, its progress, message and time fields are forwarded unchanged with
        // this process as the source, and a cancel set by outer listeners is copied back to the
        // child event.
        if (workflow.getProcesses().length == 1) {
            //只有一个流程直接转发其进度
            ProcessRunningListener listener = event -> {
                ProcessRunningEvent runningEvent = new ProcessRunningEvent(this, event.getProgress(), event.getMessage(), event.getRemainTime(), event.getTotalTime());
                eventHandler.fireProcessRunningChanged(runningEvent);
                event.setCancel(runningEvent.isCancel());
            };
            this.workflow.getProcesses()[0].addProcessRunningListener(listener);
            processListenerMap.put(this.workflow.getEndProcesses()[0], listener);
        } else {
            //存在多个流程
            //监听取消事件，与进度无关
            AtomicBoolean isCancel = new AtomicBoolean(false);
            // Each child listener only copies the shared cancel flag into its progress events, so
            // every child sees the cancel on its next progress report.
            for (IProcess process : this.workflow.getProcesses()) {
                ProcessRunningListener processRunningListener = event -> {
                    event.setCancel(isCancel.get());
                };
                process.addProcessRunningListener(processRunningListener);
                processListenerMap.put(process, processRunningListener);
            }
            // The aggregate listener reports finished and total item counts. When an outer
            // listener cancels, it cancels the executor and sets the shared flag.
            result = event -> {
                String information = MessageFormat.format(CoreProperties.getString("String_WorkflowProcessMessage"), event.getSnapshot().getFinishedCount(), event.getSnapshot().getTotalCount());
                ProcessRunningEvent runningEvent = new ProcessRunningEvent(this, event.getProgress(), information);
                eventHandler.fireProcessRunningChanged(runningEvent);
                if (runningEvent.isCancel()) {
                    executor.cancel();
                    isCancel.getAndSet(true);
                }
            };
            executor.addWorkflowRunningListener(result);
        }
        return result;
    }

    private void applyEnvironments() {
        // Does nothing until setEnvironment has stored a complex environment; otherwise each
        // member's properties are pushed into the model under its type.
        Optional.ofNullable(environment).ifPresent(e -> {
            e.getEnvironmentMap().forEach((type, simpleEnv) -> {
                this.workflow.setEnvironment(type, simpleEnv.getProperties());
            });
        });
    }

    /**
     * 设置输入到模型
     */
    private void bindInputs() {
        parameters.getInputs().forEach(this::bindInput);
    }

    /**
     * 收集结束节点输出
     */
    private void collectOutputs() {
        // Walks every item, not only end items. Outputs with no entry in outputKeyMap get a null
        // key, and bindOutput skips them.
        this.processItems.forEach((n, p) -> p.getRuntimeProcess().getOutputs().forEach(o -> {
            // Inverse lookup: an inner key such as p3-result gives back the outer name it was
            // exposed under.
            String key = outputKeyMap.getKey(this.outputKey(p, o));
            this.bindOutput(o, key);
        }));
    }

    private void bindOutput(IOutput outputDef, String key) {
        IOutput newOut = this.parameters.getOutput(key);
        // Returns for hidden or unmapped outputs, which have no outer output.
        if (newOut == null || StrUtil.isEmpty(key)) {
            return;
        }
        if (outputDef instanceof ISingleOutput) {
            newOut.setValue(((ISingleOutput) outputDef).getValue());
        } else if (outputDef instanceof ICollectionOutput) {
            // A single outer output that receives a collection is replaced by a new collection
            // output of the same name, built over its item definition. An existing collection
            // output is cleared first, so items do not pile up across runs.
            if (newOut instanceof ISingleOutput) {
                CollectionDataDefinitionImpl dataDef = new CollectionDataDefinitionImpl((ISingleDataDefinition) newOut.getDataDefinition(), null);
                newOut = new CollectionOutputImpl(newOut.getName(), dataDef);
            } else {
                ((ICollectionOutput) newOut).clearOutput();
            }
            ICollectionOutput out = (ICollectionOutput) outputDef;
            for (int i = 0; i < out.size(); i++) {
                ((ICollectionOutput) newOut).addItems(out.getItem(i));
            }
        }
        // newOut may be the new object made above, so it is passed back to parameters and not
        // assumed to be the registered one.
        this.parameters.addOutput(newOut, true);
    }

    /**
     * 快速停止执行
     */
    @Override
    public void fastCancel() {
        // executor is set only during runExecution, so outside a run this does nothing.
        Optional.ofNullable(executor).ifPresent(IWorkflowExecutor::cancel);
    }

    @Override
    public IProcess[] getProcesses() {
        // The order follows the item HashMap and is not defined.
        return processItems.values().stream().map(IProcessItem::getProcess).collect(Collectors.toList()).toArray(new IProcess[0]);
    }

    @Override
    public Class[] getOriginalEnvironmentTypes() {
        return originalEnvironments.keySet().toArray(new Class[0]);
    }

    /**
     * 获取原始的环境对象
     *
     * @return 原始环境
     */
    @Override
    public Map<Class, ISimpleEnvironment> getOriginalEnvironments() {
        // The map is read-only; it is the empty map when the model had no environments.
        return originalEnvironments;
    }

    public void setProcessStatusChangedListener(WorkflowItemStatusChangedListener listener) {
        // The listener is added to every item's status changes at the start of each run, so
        // setting it affects only later runs.
        statusListener = listener;
    }

    public Map<String, IProcessItem> getProcessesItems() {
        // Returns a copy, so callers cannot add or remove items here; the items themselves are
        // shared.
        return new HashMap<>(processItems);
    }


    /**
     * 获取异常信息
     *
     * @return 异常信息
     */
    @Override
    public ErrorInfo getErrorInfo() {
        // Returns the first child error found, in undefined map order, and falls back to this
        // process's own only when no child has one.
        for (IProcess p : getProcesses()) {
            ErrorInfo info = p.getErrorInfo();
            if (info != null) {
                return info;
            }
        }
        return super.getErrorInfo();
    }

    private synchronized IProcessItem[] endProcessItems() {
        IProcessItem[] endProcessItems;
        // The array is cached through a weak reference: it is reused while reachable and fetched
        // again from the model once collected. synchronized keeps the check and the refill
        // together.
        if (endProcessItemsRef == null || (endProcessItems = endProcessItemsRef.get()) == null) {
            endProcessItems = workflow.getEndProcessItems();
            endProcessItemsRef = new WeakReference<>(endProcessItems);
        }
        return endProcessItems;
    }

    /**
     * getConfig 的实际内容，由切面闭包调用
     */
    static final WorkflowProcessConfig readConfig(WorkflowProcess process, JoinPoint point) {
        // Reached only through the aspect closure; the join point is not used.
        return process.config;
    }

    /**
     * execute 的实际内容，由切面闭包调用
     */
    static final boolean runExecution(WorkflowProcess process, JoinPoint point) {
        try {
            // Maps each data item to the provider it had before the run, so the finally block can
            // put it back.
            Map<EditableDataItem, IValueProvider> valueProviderMap = new HashMap<>();
            Map<IProcess, ProcessRunningListener> processListenerMap = new HashMap<>();
            Map<IProcessItem, WorkflowItemStatusChangedListener> itemListenerMap = new HashMap<>();
            //用于汇总流程进度的监听器
            WorkflowRunningListener listener = null;

            //当前线程正在运行的流程历史，执行结束后注销
            IProcessHistory historyTemp = ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName());
            // A new executor for each run, visible to fastCancel through the field until the
            // finally block clears it.
            process.executor = new DefaultWorkflowExecutor(process.workflow, false);
            try {
                // An exposed data item whose outer input has a provider uses that provider for the
                // run, and its own is saved. A data item whose outer input has none keeps its own
                // provider.
                process.dataItemMap.forEach((s, editableDataItem) ->
                        Optional.ofNullable(process.getParameters().getInput(s))
                                .map(IInput::getValueProvider)
                                .ifPresent(p -> {
                                    valueProviderMap.put(editableDataItem, editableDataItem.getValueProvider());
                                    editableDataItem.setValueProvider(p);
                                }));
                // Environments and input values are in place before the listeners are added and
                // execute starts.
                process.applyEnvironments();
                process.bindInputs();
                listener = process.registerListeners(processListenerMap, itemListenerMap, process.executor);
                //设置外部状态监听事件
                if (process.statusListener != null) {
                    process.processItems.forEach((k, v) -> {
                        process.executor.addWorkflowItemStatusChangedListener(v, process.statusListener);
                    });
                }

                boolean success = process.executor.execute();
                // A false result returns without copying outputs, so the outer outputs keep the
                // previous run's values; the finally block still runs.
                if (!success) {
                    return false;
                }
                process.collectOutputs();
            } catch (Exception e) {
                // Any exception, including an unready required input from bindInput, becomes an
                // ExecutionInterruptedException carrying the message and cause.
                throw new ExecutionInterruptedException(e.getMessage(), e);
            } finally {
                // Cleanup runs after success, failure and exception alike: saved providers are
                // restored, listeners removed, the thread history unregistered and the executor
                // cleared.
                valueProviderMap.forEach((editableDataItem, valueProvider) -> {
                    editableDataItem.setValueProvider(valueProvider);
                });
                //移除监听
                processListenerMap.forEach(IProcess::removeProcessRunningListener);
                //移除节点状态监听
                itemListenerMap.forEach((k, v) -> {
                    process.executor.removeWorkflowItemStatusChangedListener(k, v);
                });

                if (listener != null) {
                    process.executor.removeWorkflowRunningListener(listener);
                }
                //注销线程
                Optional.ofNullable(historyTemp).ifPresent(t -> ProcessManager.getHistoryManager().removeThreadHistory(t));
                process.executor = null;
            }
            return true;
        } catch (Throwable thrown) {
            // Rethrows unwrapped, so the ExecutionInterruptedException above reaches execute's
            // caller as is.
            throw sneakyThrow(thrown);
        }
    }

    private static void initJoinPoints() {
        // Builds the static method-execution parts for getConfig and execute, which those methods
        // place into each join point they create.
        Factory factory = new Factory("WorkflowProcess.java", WorkflowProcess.class);
        getConfigStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConfig", "com.torrerio.sps.processes.WorkflowProcess", "", "", "",
                        "com.torrerio.sps.processes.WorkflowProcessConfig"), 130);
        executeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "execute", "com.torrerio.sps.processes.WorkflowProcess", "", "",
                        "com.torrerio.sps.core.exeptions.ExecutionInterruptedException", "boolean"), 589);
    }

    /**
     * 不经包装地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked, and the throwable propagates unwrapped even when
        // it is checked. The method never returns normally; its RuntimeException return type lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
