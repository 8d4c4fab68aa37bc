/*
 * Builds a default WorkflowProcessConfig from a workflow and reads and writes configurations as
 * UTF-8 XML through JAXB. generateConfigFromWorkflow visits every workflow item once. Unconnected
 * inputs of process items become InputConfigs, outputs of end items become OutputConfigs, and
 * editable data items become DataItemConfigs, each given a name prefixed with the node id and made
 * unique through StringUtils.getAvailableName. load, save and toXml log failures and swallow them,
 * so a failure shows up only as null, an empty string or an unwritten file.
 */
package com.torrerio.sps.processes;

import cn.hutool.core.io.IoUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.utils.JAXBUtil;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流配置类工具类
 */
public class WorkflowProcessConfigUtils {

    //region 字段

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowProcessConfigUtils.class);
    /**
     * Joins a node id to a parameter name, and a node title to a parameter title. For example,
     * node id n1 and input radius give the name n1-radius.
     */
    private static final char SEPARATOR = '-';

    //endregion

    //region 方法

    private WorkflowProcessConfigUtils() {
        // 默认私有的构造方法
    }

    /**
     * 根据workflow生成默认的配置信息
     *
     * @param workflow          workflow
     * @param autoHideParameter 是否自动隐藏已有默认值的非必填参数
     * @return 默认的配置信息
     */
    public static WorkflowProcessConfig generateConfigFromWorkflow(IWorkflow workflow, boolean autoHideParameter) {
        // These maps record the names already assigned. Only their keys are consulted. Inputs and
        // data items are checked against both inputMap and dataItemMap, so they share one name
        // space, while outputs are checked only against outputMap.
        Map<String, IInput> inputMap = new HashMap<>();
        Map<String, IOutput> outputMap = new HashMap<>();
        Map<String, EditableDataItem<?>> dataItemMap = new HashMap<>();

        // 避免重复调用
        List<IWorkflowItem> endProcessItems = Arrays.asList(workflow.getEndProcessItems());

        WorkflowProcessConfig processConfig = new WorkflowProcessConfig();
        // 生成输入输出的默认配置
        Arrays.stream(workflow.getItems()).forEach(workflowItem -> {
            String itemId = workflowItem.getId();
            String itemTitle = workflowItem.getTitle();

            if (workflowItem instanceof IProcessItem) {
                // 任务项
                // 因为一个工作流里同一个任务可能会多次添加，所以导致任务的名字相同，那么任务的输入名字则会相同，为了区别导入加入了前缀区分
                IProcessItem processItem = (IProcessItem) workflowItem;
                final IProcess process = processItem.getProcess();
                String processFactory = process.getFactory();
                final String processName = process.getName().getName();

                // Only inputs with no upstream connection are exposed. A connected input already
                // gets its value from inside the workflow.
                process.getInputs().stream().filter(inputItem -> !processItem.isInputConnected(inputItem.getName())).forEach(inputItem -> {
                    // 为了避免名称重复，使用唯一的id作为名称前缀
                    String inputName = itemId + SEPARATOR + inputItem.getName();
                    // The same process may appear several times, so the node-id prefix separates
                    // their inputs. The predicate reports a name as taken when an input or a data
                    // item already holds it.
                    inputName = StringUtils.getAvailableName(inputName, name -> inputMap.containsKey(name) || dataItemMap.containsKey(name));
                    String inputTitle = itemTitle + SEPARATOR + inputItem.getTitle();
                    WorkflowProcessConfig.InputConfig inputConfig = new WorkflowProcessConfig.InputConfig(inputName, inputTitle, processFactory, processName, itemId, inputItem.getName());
                    inputConfig.setDescription(inputItem.getDescription());
                    // Hiding applies only to optional inputs whose provider already holds a value.
                    // For a single-value provider, that means a non-null value. Any other provider
                    // is treated as a collection provider and must be one for the cast to succeed,
                    // with a size above zero counting as a default.
                    if (autoHideParameter && !inputItem.isRequired()) {
                        IValueProvider valueProvider = inputItem.getValueProvider();
                        if (valueProvider != null) {
                            boolean hasDefaultValue;
                            if (valueProvider instanceof ISingleValueProvider) {
                                ISingleValueProvider singleValueProvider = (ISingleValueProvider) valueProvider;
                                hasDefaultValue = singleValueProvider.getValue() != null;
                            } else {
                                ICollectionValueProvider collectionValueProvider = (ICollectionValueProvider) valueProvider;
                                int size = collectionValueProvider.size();
                                hasDefaultValue = size > 0;
                            }
                            if (hasDefaultValue) {
                                // 有默认值则默认不暴露
                                inputConfig.setExposed(false);
                            }
                        }
                    }
                    // The config is told the node's own process name and the unprefixed input
                    // name, so the origin key still points at the real parameter.
                    processConfig.addInput(inputConfig);
                    inputMap.put(inputName, inputItem);
                });


                // Only end items contribute outputs. Outputs of intermediate nodes feed other
                // nodes and are not exposed.
                if (endProcessItems.contains(workflowItem)) {
                    process.getOutputs().forEach(outputItem -> {
                        String outputName = itemId + SEPARATOR + outputItem.getName();
                        // Output names are checked only against other outputs, so an output may
                        // share a name with an input.
                        outputName = StringUtils.getAvailableName(outputName, outputMap::containsKey);
                        String outputTitle = itemTitle + SEPARATOR + outputItem.getTitle();
                        WorkflowProcessConfig.OutputConfig outputConfig = new WorkflowProcessConfig.OutputConfig(outputName, outputTitle, processFactory, processName, itemId, outputItem.getName());
                        outputConfig.setDescription(outputItem.getDescription());
                        processConfig.addOutput(outputConfig);
                        outputMap.put(outputName, outputItem);

                    });
                }

            } else if (workflowItem instanceof EditableDataItem) {
                // 数据项的类型
                String name = itemId;
                // A data item's name starts as its item id and is made unique against both inputs
                // and data items. The unsuffixed id is kept separately as the origin id, which is
                // what getDataItem looks up.
                name = StringUtils.getAvailableName(name, key -> inputMap.containsKey(key) || dataItemMap.containsKey(key));
                WorkflowProcessConfig.DataItemConfig dataItemConfig = new WorkflowProcessConfig.DataItemConfig(name, workflowItem.getTitle(), workflowItem.getId());
                // Falls back to the title when the item has no description, so the description is
                // never left blank while a title exists.
                dataItemConfig.setDescription(StringUtils.isNullOrEmpty(workflowItem.getDescription())
                    ? workflowItem.getTitle() : workflowItem.getDescription());
                processConfig.addDataItem(dataItemConfig);
                dataItemMap.put(name, (EditableDataItem<?>) workflowItem);
            }
        });
        return processConfig;
    }

    /**
     * Shortcut for reading the file as a WorkflowProcessConfig.
     */
    public static WorkflowProcessConfig load(File configFile) {
        return load(configFile, WorkflowProcessConfig.class);
    }

    /**
     * 载入工作流配置的配置文件
     *
     * @param configFile 配置文件
     * @return 加载的配置信息
     */
    public static <T> T load(File configFile, Class<? extends T> tClass) {
        // A null or missing file yields null without any log entry.
        if (configFile == null || !configFile.exists()) {
            return null;
        }
        try {
            // The file is decoded as UTF-8, matching the encoding the marshaller writes. The cast
            // to T is unchecked, and when the parse result is null the method logs and returns
            // null, so any default must be supplied by the caller.
            final T processConfig = (T) JAXBUtil.unmarshal(new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8), tClass);
            if (processConfig != null) {
                return processConfig;
            } else {
                LOGGER.info("Configuration file failed to load, default configuration will be adopted.");
            }
        } catch (FileNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * When the marshaller cannot be created or marshalling fails, the error is logged and the
     * stream stays empty, so the result is an empty string rather than null.
     */
    public static String toXml(WorkflowProcessConfig processConfig) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Optional.ofNullable(createMarshaller(WorkflowProcessConfig.class)).ifPresent(marshaller -> {
            try {
                marshaller.marshal(processConfig, os);
            } catch (JAXBException e) {
                LOGGER.error(e.getMessage(), e);
            }
        });
        return IoUtil.toStr(os, StandardCharsets.UTF_8);
    }

    /**
     * Shortcut that saves through the WorkflowProcessConfig JAXB context.
     */
    public static void save(WorkflowProcessConfig processConfig, File configFile) {
        save(processConfig, configFile, WorkflowProcessConfig.class);
    }

    /**
     * 保存工作流配置文件
     *
     * @param processConfig 工作流配置文件
     * @param configFile    配置文件
     */
    public static <T> void save(T processConfig, File configFile, Class<? extends T> tClass) {
        // A null config or a null file is silently ignored.
        if (processConfig == null) {
            return;
        }
        if (configFile == null) {
            return;
        }
        // The file is created first. If creation reports false, the save stops. If it throws, the
        // error is logged and marshalling is still attempted, and that attempt logs its own error
        // if it cannot write.
        if (!configFile.exists()) {
            try {
                boolean ok = configFile.createNewFile();
                if (!ok) {
                    LOGGER.error("File {} failed to creat.", configFile.getPath());
                    return;
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        Optional.ofNullable(createMarshaller(tClass)).ifPresent(marshaller -> {
            try {
                marshaller.marshal(processConfig, configFile);
            } catch (JAXBException e) {
                LOGGER.error(e.getMessage(), e);
            }
        });
    }

    /**
     * Builds a fresh JAXB context on each call and returns null on failure, which is why callers
     * wrap the result in Optional. The UTF-8 encoding matches what load reads, and formatted
     * output makes the XML indented.
     */
    private static Marshaller createMarshaller(Class<?> tClass) {
        Marshaller marshaller = null;
        try {
            JAXBContext jc = JAXBContext.newInstance(tClass);
            marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "utf-8");
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        } catch (JAXBException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return marshaller;
    }

    //endregion
}
