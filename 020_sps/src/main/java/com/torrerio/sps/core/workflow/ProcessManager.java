/*
 * Keeps a single process-wide registry of workflow factories keyed by factory name, built by
 * service-provider discovery, and creates workflow instances through it. Discovery registers plain
 * factories first, merging any that share a name, then wires proxy factories to the factories they
 * wrap, and finally gathers every factory's data bindings into one map keyed by value class.
 * Lookups and reloads are synchronized on the instance, and readers also wait on a reloading flag.
 * It also hands out other shared managers, lazily builds one history manager, and finds a
 * deprecated version of a workflow whose inputs and outputs fit a given set of values.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.collection.CollectionUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.history.WorkflowHistoryManager;
import com.torrerio.sps.core.history.impl.WorkflowHistoryConfig;
import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.utils.ValueProviderUtils;
import com.torrerio.sps.core.workflow.impls.MergedProcessFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessManager {
    private static Logger logger = LoggerFactory.getLogger(ProcessManager.class);
    // 存于所有工作流工厂实现类的映射表
    private Map<String, IProcessFactory> factories = new HashMap<String, IProcessFactory>();
    // 聚合了所有工作流工厂实现类中的数据绑定
    private Map<Class, DataBindingLocalization> dataBindings = new HashMap<Class, DataBindingLocalization>();
    /**
     * Built lazily by instance(); volatile so the double-checked locking there publishes a fully
     * constructed object.
     */
    private static volatile ProcessManager instance;             //实例
    /**
     * Built by the first getHistoryManager call that creates one; configs given to later calls are
     * ignored.
     */
    private static volatile WorkflowHistoryManager historyManager;              //历史管理器
    /**
     * Static and set only while reLoadAllFactory runs; getFactory and getFactories spin while it
     * is true.
     */
    private static final AtomicBoolean reloading = new AtomicBoolean(false);    //重加载中


    /**
     * Discovery runs inside the constructor, so the first instance() call pays for loading every
     * factory.
     */
    private ProcessManager() {
        loadFactories();
    }

    /**
     * 加载所有可用工厂
     */
    private void loadFactories() {
        // Proxies are held back until all plain factories are registered, so a proxy can find its
        // target regardless of discovery order.
        List<IProcessFactoryProxy> processFactoryProxies = new ArrayList<>();
        //加载默认工作流工厂
        SPIUtils.foreachRemaining(IProcessFactory.class, (factory) -> {
            if (factory == null) return;
            if (factory instanceof IProcessFactoryProxy) processFactoryProxies.add((IProcessFactoryProxy) factory);
            else registerFactory(factory);
        });
        //加载包含多个工作流工厂的容器工厂
        SPIUtils.foreachRemaining(IProcessFactories.class, (factories) -> {
            IProcessFactory[] factories1 = factories.createFactories();
            // A container returning null contributes nothing and is skipped.
            if(factories1 == null) return;
            for (IProcessFactory factory1 : factories1) {
                if (factory1 instanceof IProcessFactoryProxy) processFactoryProxies.add((IProcessFactoryProxy) factory1);
                else registerFactory(factory1);
            }
        });
        // Each proxy is bound to its target only if a factory with the proxied name is already
        // present; otherwise it is stored unbound. It is stored under its own name, replacing any
        // plain factory of that name. Because proxies are added in list order, a proxy can target
        // an earlier proxy but not a later one.
        for (IProcessFactoryProxy proxy : processFactoryProxies) {
            if (factories.containsKey(proxy.getProxiedFactoryName()))
                proxy.setProxiedFactory(factories.get(proxy.getProxiedFactoryName()));
            factories.put(proxy.getFactoryName(), proxy);
        }
        // Runs after the proxies are stored, so their bindings are included; when two factories
        // bind the same class, the one iterated later wins, and HashMap iteration order decides
        // which that is.
        for (IProcessFactory factory : factories.values()) {
            Optional.ofNullable(factory.getDataBindings()).ifPresent(dataBindings::putAll);
        }
    }


    /**
     * 注册一个工厂
     *
     * @param factory 待注册的工厂实例
     */
    private void registerFactory(IProcessFactory factory) {
        // Same-name factories are combined instead of overwritten: the first duplicate wraps the
        // existing entry in a MergedProcessFactory, and later duplicates merge into that wrapper.
        // Example: three factories named "A" end as one MergedProcessFactory built from the first
        // and merged with the second and third.
        if (factories.containsKey(factory.getFactoryName())) {
            IProcessFactory factory1 = factories.get(factory.getFactoryName());
            if (factory1 instanceof MergedProcessFactory) {
                ((MergedProcessFactory) factory1).merge(factory);
            } else {
                MergedProcessFactory factory2 = new MergedProcessFactory(factory1);
                factory2.merge(factory);
                factories.put(factory.getFactoryName(), factory2);
            }
        } else {
            factories.put(factory.getFactoryName(), factory);
        }
    }


    /**
     * Double-checked locking on the class: the outer check avoids locking once the instance
     * exists, and the inner check stops two threads that both saw null from building it twice.
     */
    public static ProcessManager instance() {
        if (instance == null) {
            synchronized (ProcessManager.class) {
                if (instance == null) {
                    instance = new ProcessManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据工厂的名称获取当前可用的工厂
     *
     * @param key 工厂名称
     * @return 工厂实例
     */
    public synchronized IProcessFactory getFactory(String key) {
        while (reloading.get()) ;
        // The instance lock held here is the same one reLoadAllFactory holds, so a lookup and a
        // reload never interleave.
        return factories.get(key);
    }


    /**
     * 获取当前所有可用工厂的名称列表
     *
     * @return 工作流工厂实例列表
     */
    public synchronized String[] getFactories() {
        while (reloading.get()) ;
        // Returns a new array of names, including the names under which proxies and merged
        // factories are stored.
        return factories.keySet().toArray(new String[0]);
    }


    /**
     * 根据指定的工厂名称和工作流名称创建一个工作流实例
     * @param factoryKey 工厂名称
     * @param processName 工作流名称
     * @return 实例化的工作流实例
     */
    public IProcess create(String factoryKey, Name processName) {
        IProcessFactory factory = getFactory(factoryKey);
        // An unknown factory name gives null rather than an exception.
        if (factory == null) return null;
        return factory.createProcess(processName);
    }

    /**
     * 将数据定义和数据的绑定进行链接并用于本地化
     * @return
     */
    public Map<Class, DataBindingLocalization> getDataBindings() {
        return dataBindings;
    }

    /**
     * 根据paramValue类型，获取DataBindingLocalization
     *
     * @param paramValueType
     * @return nullable
     */
    public synchronized DataBindingLocalization getDataBinding(Class paramValueType) {
        // Exact class match only: a binding registered for a supertype is not returned for a
        // subclass.
        return dataBindings.getOrDefault(paramValueType, null);
    }

    /**
     * 重新加载所有工作流工厂
     * 重载中将阻塞所有新的工厂访问直到重载完毕
     */
    public synchronized void reLoadAllFactory() {
        try {
            // Both maps are emptied before loading, so they fill up gradually during the reload;
            // the finally block clears the flag even if loading throws, leaving whatever had been
            // loaded by then.
            reloading.set(true);
            factories.clear();
            dataBindings.clear();
            loadFactories();
        } finally {
            reloading.set(false);
        }
    }


    /**
     * 返回过滤器工厂管理器
     *
     * @return
     */
    public static FilterFactory getFilterFactory() {
        return FilterFactory.instance();
    }


    /**
     * 返回转换器管理器
     *
     * @return
     */
    public static Convertors getConvertors() {
        return Convertors.instance();
    }

    /**
     * 返回数据参数属性地址工厂的管理器
     *
     * @return
     */
    public static DataPropertyFactoryManager getDataPropertyFactoryManager() {
        return DataPropertyFactoryManager.instance();
    }

    /**
     * 返回数据参数工厂管理器
     *
     * @return
     */
    public static DataDefinitionFactory getDataDefinitionFactory() {
        return DataDefinitionFactory.instance();
    }

    /**
     * 返回变量工厂管理器
     *
     * @return
     */
    public static VariableFactoryManager getVariableFactoryManager() {
        return VariableFactoryManager.instance();
    }

    /**
     * Forwards to the shared EditableDataItemManager, like the neighbouring static accessors; none
     * of them touches the factory registry.
     */
    public static EditableDataItemManager getEditableDataItemManager() {
        return EditableDataItemManager.instance();
    }

    /**
     * 返回工作流历史管理器
     * @return
     */
    public static WorkflowHistoryManager getHistoryManager() {
        // Always returns a manager, creating one with a null config if none exists yet.
        return getHistoryManager(true);
    }

    /**
     * 返回工作流历史管理器
     *
     * @param initIfEmpty 历史管理器为空时，进行初始化
     * @return
     */
    public static WorkflowHistoryManager getHistoryManager(boolean initIfEmpty) {
        if (initIfEmpty) {
            // With initIfEmpty false, null is returned while no manager has been created.
            return Optional.ofNullable(historyManager).orElseGet(() -> getHistoryManager(null));
        }
        return historyManager;
    }

    /**
     * 返回工作流历史管理器
     *
     * @param workflowHistoryConfig
     * @return
     */
    public static WorkflowHistoryManager getHistoryManager(WorkflowHistoryConfig workflowHistoryConfig) {
        // The config is used only by the call that creates the manager; once one exists, any
        // config passed later is ignored and the existing manager is returned.
        if (historyManager == null) {
            // 双锁检查模式（先判断后加锁 再判一次防止已经被加锁之后还进入后面）
            synchronized (WorkflowHistoryManager.class) {
                if (historyManager == null) {
                    historyManager = new WorkflowHistoryManager(workflowHistoryConfig);
                }
            }
        }
        return historyManager;
    }


    /**
     * 返回执行管理器实例
     *
     * @return
     */
    public static ExecutionManager getExecutionManager() {
        return ExecutionManager.getInstance();
    }


    /**
     * 根据历史输入参数，过滤出符合历史输入参数的同名历史工作流
     *
     * @param processFactory 用来查询历史工作流的工作流工厂
     * @param processName    用来查询历史工作流的工作流名称(唯一键)
     * @param loadedVersion  已加载的工作流版本 优先匹配此版本，再匹配其他版本
     * @param inputValueMap  原始的输入参数map(输入参数名称 -> 输入参数值)
     * @param outputKeys     原始的输出参数key数组
     * @return 符合历史输入参数的同名历史工作流
     */
    public IProcess getMatchedDeprecateProcess(IProcessFactory processFactory, Name processName, double loadedVersion, Map<String, Object> inputValueMap, List<String> outputKeys) {
        // Stays null unless a match is found; any Throwable during lookup or matching is logged
        // and null is returned.
        IProcess dpcMatchedProcess = null;
        try {
            List<IProcess> deprecateProcesses = processFactory.findDeprecateProcesses(processName);
            if (CollectionUtil.isEmpty(deprecateProcesses)) return dpcMatchedProcess;

            // The first pass keeps only processes whose version equals loadedVersion under
            // Double.compare. Example: loadedVersion 2.0 with deprecated versions [1.0, 2.0, 3.0]
            // tries 2.0 first; if it does not fit, the second pass tries 1.0 and then 3.0 in the
            // order the factory returned them.
            List<IProcess> deprecateProcesses1 = deprecateProcesses.stream().filter(
                (process) -> Double.compare(process.getVersion(), loadedVersion) == 0
            ).collect(Collectors.toList());
            dpcMatchedProcess = tryMatchProcess(inputValueMap, outputKeys, deprecateProcesses1);
            if (dpcMatchedProcess != null) return dpcMatchedProcess;

            deprecateProcesses1 = deprecateProcesses.stream().filter(
                (process) -> Double.compare(process.getVersion(), loadedVersion) != 0
            ).collect(Collectors.toList());
            dpcMatchedProcess = tryMatchProcess(inputValueMap, outputKeys, deprecateProcesses1);
        } catch (Throwable ce) {
            LoggerUtils.getLogger(getClass()).error("try match deprecate process failed.");
            LoggerUtils.getLogger(getClass()).error(ce.getMessage(), ce);
        }
        return dpcMatchedProcess;
    }

    /**
     * 尝试匹配历史工作流
     *
     * @param inputValueMap  原始的输入参数map(输入参数名称 -> 输入参数值)
     * @param outputKeys     原始的输出参数key数组
     * @param deprecateProcesses 待匹配的目标历史工作流数组
     * @return
     */
    public IProcess tryMatchProcess(Map<String, Object> inputValueMap, List<String> outputKeys, List<IProcess> deprecateProcesses) {
        if (deprecateProcesses != null) {
            // A candidate must accept every supplied input (see inputMatches) and declare every
            // requested output; the first such candidate in list order wins. With an empty input
            // map and an empty output list, the first candidate is returned.
            return deprecateProcesses.stream().filter(
                dp -> inputValueMap.entrySet().stream().allMatch(entry -> inputMatches(dp, entry))
            ).filter(
                dp -> outputKeys.stream().allMatch(outputKey -> dp.getParameters().getOutput(outputKey) != null)
            ).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * 判断单个输入参数的历史工作流的参数列表的同名参数值类型是否匹配
     *
     * @param parameters       待匹配的历史工作流
     * @param entry            原始的输入参数键值对 (输入参数名称 -> 输入参数值)
     * @return
     */
    public boolean inputMatches(IProcess parameters, Map.Entry<String, Object> entry) {
        String inputKey = entry.getKey();
        Object inputObj = entry.getValue();
        IInput input = parameters.getParameters().getInput(inputKey);
        // A value for an input the process does not declare rejects the process.
        if (input == null) return false;
        // A null value only requires the input to exist; its type is not checked.
        if (inputObj == null) {
            return true;
        }
        if (input instanceof ISingleInput) {
            Class dpType = input.getDataDefinition().getType();
            // Single inputs accept only String values, and the text is decoded with the input's
            // data property before type validation.
            if (!(inputObj instanceof String)) return false;
            String convertStr = ValueProviderUtils.tryDecodeContent((String) inputObj, input.getDataDefinition().getDataProperty());
            return isValueValid(convertStr, dpType);
        } else {
            // Any input that is not an ISingleInput is treated as a collection input: its value
            // must be a List, and each item is decoded and validated against the item definition's
            // type, so an empty list matches.
            Class itemElementType = ((ICollectionInput) input).getDataDefinition().getItemDefinition().getType();
            if (!(inputObj instanceof List))
                return false;
            else {
                return ((List<String>) inputObj).stream()
                        .allMatch((String inputObjItem) -> isValueValid(ValueProviderUtils.tryDecodeContent(inputObjItem, input.getDataDefinition().getDataProperty()), itemElementType));
            }
        }
    }

    /**
     * 判断字符串值对于指定类型是否有效（字符串类型或空值均视为有效）
     * @param v     待验证的值
     * @param dpType    对应的类型
     * @return
     */
    private boolean isValueValid(String v, Class<?> dpType) {
        // Checks run in order: a String target accepts any text, then null or empty text is
        // accepted for every type, and only otherwise does ConvertorUtils validate the text
        // against the type.
        return dpType == String.class || StringUtils.isNullOrEmpty(v) || ConvertorUtils.validateValue(v, dpType);
    }

}
