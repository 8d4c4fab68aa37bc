/*
 * Base for process item serializers. It turns a value provider into a string plus an "encrypted"
 * flag, and resolves a process from a factory name, namespace, name and requested version through
 * the ProcessManager singleton. Each resolution failure is logged and appended to the shared
 * failedMsg buffer, which this class never clears, so messages build up across calls on one
 * instance. Resolution first validates the name parts and the factory, then rejects a requested
 * version newer than the factory's. If the factory lists no deprecated variants, the current
 * process is created directly. Otherwise the current and deprecated processes are tried and
 * filtered by the subclass's input value map and output keys.
 */
package com.torrerio.sps.core.serializer;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理项解析器的基类
 */
public abstract class AbstractProcessItemSerializer implements IProcessItemSerializer {
    private static final Logger logger = LoggerFactory.getLogger(AbstractProcessItemSerializer.class);

    /**
     * 处理器在初始化时的失败信息
     */
    protected final StringBuilder failedMsg;

    /**
     * {@link ProcessManager}
     */
    protected final ProcessManager processManager;

    /**
     * The ProcessManager singleton is captured once per instance, and every later lookup goes
     * through it.
     */
    protected AbstractProcessItemSerializer() {
        failedMsg = new StringBuilder();
        processManager = ProcessManager.instance();
    }

    /**
     * A lazy-load provider gives its text form instead of its loaded value. A provider exception
     * or a null value returns null rather than a tuple, so callers must null-check the result. Any
     * other value becomes a string and goes on to encryptionValue.
     */
    protected Tuple2<String, Boolean> createBaseValue(ISingleValueProvider<?> dataProvider) {
        Object value;
        try {
            if (dataProvider instanceof LazyLoadValueProvider) {
                value = ((LazyLoadValueProvider<?>) dataProvider).getTextValue();
            } else {
                value = dataProvider.getValue();
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        if (value == null) {
            return null;
        }
        String stringValue = SerializerValueConvertUtils.valueTo(value);
        return encryptionValue(dataProvider, stringValue);
    }

    /**
     * The flag is true only when the property is encryptable, reports needEncrypt and encodes
     * without error. If encoding throws, the plain string is returned with false, so callers never
     * receive a half-encoded value marked as encrypted.
     */
    protected Tuple2<String, Boolean> encryptionValue(ISingleValueProvider<?> dataProvider, String value) {
        boolean encrypt = false;
        IDataProperty dataProperty = dataProvider.getDataDefinition().getDataProperty();
        if (dataProperty instanceof IPropertyEncryptable && ((IPropertyEncryptable) dataProperty).needEncrypt()) {
            try {
                value = ((IPropertyEncryptable) dataProperty).encode(value);
                encrypt = true;
            } catch (Exception e) {
                logger.warn("encode value failed.");
                logger.warn(e.getMessage());
            }
        }
        return new Tuple2<>(value, encrypt);
    }

    /**
     * 初始化输入值 map，用于匹配处理的输入
     *
     * @return Map
     */
    public abstract Map<String, Object> initInputValMap();

    /**
     * 初始化输出 key
     *
     * @return List
     */
    public abstract List<String> initOutputKeys();

    /**
     * 解析 proc
     *
     * @param modelName factory
     * @param namespace namespace
     * @param procName name
     * @param displayName title
     * @param version 加载的版本号
     * @return {@link IProcess}
     */
    protected IProcess findProcess(String modelName, String namespace, String procName, String displayName,
            double version) {
        // The factory may be null here. buildProcessName checks for that and returns null, so the
        // name check below must stay before factory.getVersion.
        IProcessFactory factory = processManager.getFactory(modelName);
        Name name = buildProcessName(modelName, namespace, procName, displayName, factory);
        if (name == null) {
            return null;
        }

        IProcess process;
        double currentVersion = factory.getVersion(name);
        // Only a requested version strictly above a positive current version is rejected. For
        // example, requesting 2.0 from a factory at 1.5 fails with both numbers in the message. A
        // current version of 0 or below skips this check.
        if (currentVersion > 0 && Double.compare(version, currentVersion) == 1) {
            String failedInfo = CharSequenceUtil.format(CoreProperties.getString("String_LoadUniqueProcessFailed"),
                    StringUtils.isNullOrEmpty(displayName) ? procName : displayName, version, currentVersion);
            failedMsg.append(failedInfo);
            logger.error(failedInfo);
            return null;
        }

        // 是否有过期处理
        if (CollUtil.isEmpty(factory.findDeprecateProcesses(name))) {
            // With no deprecated variants, the current process is created without any input or
            // output matching. A null result is still returned, after logging.
            process = factory.createProcess(name);

            if (process == null) {
                String failedProcessMsg = CharSequenceUtil.format(CoreProperties.getString("String_LoadProcessFailed"),
                        displayName);
                failedMsg.append(failedProcessMsg);
                logger.error(failedProcessMsg);
            }

            return process;
        }

        // initInputValMap and initOutputKeys are called only on this path, so whatever they read
        // must be ready before findProcess runs.
        return resolveProcessByVersion(currentVersion, version, factory, name, initInputValMap(), initOutputKeys(),
                displayName);
    }

    private Name buildProcessName(String modelName, String namespace, String procName, String displayName,
            IProcessFactory factory) {
        if (StringUtils.isNullOrEmpty(modelName) || StringUtils.isNullOrEmpty(namespace)
                || StringUtils.isNullOrEmpty(procName)) {
            final String loseMsgError = CoreProperties.getString("String_LoseMsgError");
            final String canNotBeNull = CoreProperties.getString("String_CanNotBeNull");
            final String and = CoreProperties.getString("String_And");

            if (StringUtils.isNullOrEmpty(modelName)) {
                failedMsg.append(" ").append("factory").append(" ").append(canNotBeNull).append(and);
            }

            if (StringUtils.isNullOrEmpty(namespace)) {
                failedMsg.append(" ").append("namespace").append(" ").append(canNotBeNull).append(and);
            }

            if (StringUtils.isNullOrEmpty(procName)) {
                failedMsg.append(" ").append("name").append(" ").append(canNotBeNull).append(and);
            }
            // The trailing separator is cut off. For example, an empty factory and an empty name
            // leave "factory … and name …" with no separator at the end. The formatted message
            // also carries any text failedMsg already held.
            failedMsg.delete(failedMsg.lastIndexOf(and), failedMsg.length());

            String failedProcessMsg = CharSequenceUtil.format(loseMsgError,
                    displayName == null ? "" : displayName, failedMsg.toString());
            logger.error(failedProcessMsg);
            return null;
        }

        // This reassignment is local and only feeds the factory-failure message below. For
        // example, model "m" and process "p" give "m.p".
        if (StringUtils.isNullOrEmpty(displayName)) {
            // 显示名称
            displayName = new StringBuilder(modelName).append(".").append(procName).toString();
        }

        if (factory == null) {
            String failedModelMsg = CharSequenceUtil.format(CoreProperties.getString("String_LoadFactoryFailed"),
                    displayName, modelName);
            failedMsg.append(failedModelMsg);
            logger.error(failedModelMsg);
            return null;
        }

        // The name holds only the namespace and process name. The model name served solely to
        // choose the factory.
        return new NameImpl(namespace, procName);
    }

    private IProcess resolveProcessByVersion(double currentVersion, double version, IProcessFactory factory, Name name,
            Map<String, Object> inputValMap, List<String> outputKeys, String displayName) {
        // schema records that the current process has already been tried, so the fallback below
        // does not create and test it a second time.
        boolean schema = false;
        // 同版本的或者当前版本小于 0
        if (Double.compare(currentVersion, version) == 0 || Double.compare(currentVersion, 0) < 0) {
            schema = true;
            IProcess tmpProcess = factory.createProcess(name);
            // 通过输入值和输出 key 的匹配来进行过滤
            if (tmpProcess != null && inputValMap.entrySet().stream()
                    .allMatch(entryInputValue -> processManager.inputMatches(tmpProcess, entryInputValue))
                    && outputKeys.stream().allMatch(key -> tmpProcess.getParameters().getOutput(key) != null)
            ) {
                return tmpProcess;
            }
        }
        IProcess process = processManager.getMatchedDeprecateProcess(factory, name, version, inputValMap, outputKeys);
        // This is the fallback when no deprecated process matched and the current one was not yet
        // tried. For example, a request for 2.0 against current 3.0 with no fitting deprecated
        // process lands here.
        if (process == null && schema == false) {
            // 没有匹配的过期处理时，尝试当前处理
            IProcess tmpProcess = factory.createProcess(name);
            if (tmpProcess != null
                    && inputValMap.entrySet().stream()
                    .allMatch(entryInputValue -> processManager.inputMatches(tmpProcess, entryInputValue))
                    && outputKeys.stream().allMatch(key -> tmpProcess.getParameters().getOutput(key) != null)) {

                return tmpProcess;
            }
        }

        // The failure message is added only when no candidate matched, because a matching fallback
        // returns earlier.
        if (process == null) {
            String failedProcessMsg = CharSequenceUtil.format(CoreProperties.getString("String_LoadProcessFailed"),
                    displayName);
            failedMsg.append(failedProcessMsg);
            logger.error(failedProcessMsg);
        }
        return process;
    }
}
