/*
 * Holds a workflow's editable configuration as a JAXB-mapped object: the exposed process inputs,
 * the data items, the outputs, an ordering list of input names and a localized display title. Each
 * input and output is tied back to one parameter of one process node by a four-part origin key
 * (factory, process name, node id, parameter name) that is compared case-insensitively. Each data
 * item is tied back by an origin id. The add methods turn away an entry whose name clashes,
 * ignoring case, with one already in the same list, and replace an entry that has the same origin
 * key. getAllInputs merges data items and inputs and orders them by inputNames, which
 * setInputNames keeps consistent with the names that actually exist.
 */
package com.torrerio.sps.processes;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流配置类。
 * <p>
 * 用于工作流输入输出的编辑等。在这里我们定义工作流输入，输出，以及数据项。
 * </p>
 */
@XmlRootElement(name = "WorkflowProcess")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowProcessConfig {

    //region 字段

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowProcessConfig.class);
    /**
     * Property key for the workflow's display title inside i18nConfig, so getNameTitle and
     * setNameTitle read and write the same entry.
     */
    private static final String TITLE_KEY = "title";

    /**
     * Exposed inputs of process nodes, written as an inputs element that wraps one input element
     * per entry. The list starts empty, and every method here iterates it without a null check.
     */
    @XmlElementWrapper(name = "inputs")
    @XmlElement(name = "input")
    private final List<InputConfig> inputs = new ArrayList<>();

    /**
     * Data items, written as a dataItems element that wraps one dataItem element per entry. Their
     * names share the ordering list with the inputs.
     */
    @XmlElementWrapper(name = "dataItems")
    @XmlElement(name = "dataItem")
    private final List<DataItemConfig> dataItems = new ArrayList<>();

    /**
     * Preferred display order of input and data-item names, written under allInputs. An empty list
     * means no explicit order has been set, and getInputNames fills it lazily.
     */
    @XmlElementWrapper(name = "allInputs")
    @XmlElement(name = "inputName")
    private final List<String> inputNames = new ArrayList<>();

    /**
     * Outputs of end process nodes. They are never part of getAllInputs or the name ordering.
     */
    @XmlElementWrapper(name = "outputs")
    @XmlElement(name = "output")
    private final List<OutputConfig> outputs = new ArrayList<>();

    /**
     * 国际化属性
     */
    @XmlElement(name = "i18ns")
    @XmlJavaTypeAdapter(I18NConfigAdapter.class)
    private final I18nConfig i18nConfig = new I18nConfig();

    //endregion

    //region 属性

    /**
     * 获取工作流显示名
     *
     * @return 显示名
     */
    public String getNameTitle() {
        return i18nConfig.getProperty(TITLE_KEY);
    }

    /**
     * 设置工作流显示名
     *
     * @param nameTitle 显示名
     */
    public void setNameTitle(String nameTitle) {
        i18nConfig.addProperty(TITLE_KEY, nameTitle);
    }

    /**
     * 获取所有输入
     *
     * @return 所有的输入
     */
    public InputConfig[] getInputs() {
        // Returns a new array on each call, so resizing or reordering it does not change the list,
        // though its elements are the same objects the list holds.
        return inputs.toArray(new InputConfig[0]);
    }

    /**
     * 获取所有数据项
     *
     * @return 所有的数据项
     */
    public DataItemConfig[] getDataItems() {
        return dataItems.toArray(new DataItemConfig[0]);
    }

    /**
     * 获取所有输入，包括输入和数据项
     *
     * @return 所有输入
     */
    public InputConfigBase[] getAllInputs() {
        // Data items are added before inputs, so this is the order returned when no ordering list
        // is set.
        List<InputConfigBase> allInputs = new ArrayList<>();
        allInputs.addAll(dataItems);
        allInputs.addAll(inputs);
        // Sorts by each element's position in inputNames. List.sort is stable, and a name that is
        // not in the list gets -1, which places it before every listed name while keeping its
        // original relative place. For example, with data item d, inputs a and b, and inputNames
        // [b, d], the keys are d=1, a=-1 and b=0, giving a, b, d.
        if (CollUtil.isNotEmpty(inputNames)) {
            allInputs.sort(Comparator.comparingInt(o -> inputNames.indexOf(o.getName())));
        }
        return allInputs.toArray(new InputConfigBase[0]);
    }

    /**
     * Has a side effect: when no order is stored, the current unsorted order (data items, then
     * inputs) is written into inputNames and persists from then on. Callers receive a copy, so
     * editing it does not change the stored order.
     */
    public List<String> getInputNames() {
        if (CollUtil.isEmpty(inputNames)) {
            for (InputConfigBase input : getAllInputs()) {
                inputNames.add(input.getName());
            }
        }
        return new ArrayList<>(inputNames);
    }

    /**
     * Rebuilds the stored order from the caller's list. Known names keep the caller's sequence,
     * unknown names are dropped, and known names the caller left out are appended in
     * data-item-then-input order. For example, with known names [d, a, b] and the argument [b, x,
     * d], the result is [b, d, a]. Names are matched exactly and case-sensitively here.
     */
    public void setInputNames(List<String> inputNames) {
        List<String> allInputNames = new ArrayList<>();
        dataItems.stream().map(InputConfigBase::getName).forEach(allInputNames::add);
        inputs.stream().map(InputConfigBase::getName).forEach(allInputNames::add);

        this.inputNames.clear();
        for (String inputName : inputNames) {
            if (allInputNames.contains(inputName)) {
                this.inputNames.add(inputName);
            }
        }
        // What remains in allInputNames after this line are the names the caller did not mention,
        // so every existing input and data item still ends up somewhere in the order.
        allInputNames.removeAll(this.inputNames);
        if (CollUtil.isNotEmpty(allInputNames)) {
            this.inputNames.addAll(allInputNames);
        }
    }

    /**
     * 获取输出集合
     *
     * @return 输出集合
     */
    public OutputConfig[] getOutputs() {
        return outputs.toArray(new OutputConfig[0]);
    }

    /**
     * 获取指定的输入
     *
     * @param processFactory 工厂类名
     * @param originProcess  原任务名
     * @param id             任务节点id
     * @param originInput    任务节点的输入
     * @return 输入配置，若找不到则返回null
     */
    public InputConfig getInput(String processFactory, String originProcess, String id, String originInput) {
        // Linear scan that returns the first input whose origin key matches ignoring case, or null
        // when none does.
        for (InputConfig input : this.inputs) {
            if (input.isTheSameInput(processFactory, originProcess, id, originInput)) {
                return input;
            }
        }
        return null;
    }

    /**
     * Finds a data item by its origin id rather than by its display name, returning the first
     * match or null.
     */
    public DataItemConfig getDataItem(String originId) {
        for (DataItemConfig dataItem : this.dataItems) {
            boolean equals = StringUtils.stringEquals(dataItem.getOriginId(), originId);
            if (equals) {
                return dataItem;
            }
        }
        return null;
    }

    /**
     * 获取指定的输出
     *
     * @param processFactory 工厂类名
     * @param originProcess  原任务名
     * @param id             任务节点id
     * @param originOutput   任务节点的输出
     * @return 输出配置，若找不到则返回null
     */
    public OutputConfig getOutput(String processFactory, String originProcess, String id, String originOutput) {
        // Same first-match lookup as getInput, applied to the outputs' origin keys.
        for (OutputConfig output : this.outputs) {
            if (output.isTheSameOutput(processFactory, originProcess, id, originOutput)) {
                return output;
            }
        }
        return null;
    }

    /**
     * 指定的输入是否已经存在
     *
     * @param processFactory 工厂类名
     * @param originProcess  原任务名
     * @param id             任务节点id
     * @param originInput    任务节点的输入
     * @return 是否存在该指定的输入
     */
    public boolean containsInput(String processFactory, String originProcess, String id, String originInput) {
        // Gives the same answer as testing getInput for a non-null result, using the same
        // case-insensitive origin match.
        for (InputConfig input : this.inputs) {
            if (input.isTheSameInput(processFactory, originProcess, id, originInput)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定的输出是否已经存在
     *
     * @param processFactory 工厂类名
     * @param originProcess  原任务名
     * @param id             任务节点id
     * @param originOutput   输出名
     * @return 是否存在该指定的输出
     */
    public boolean containsOutput(String processFactory, String originProcess, String id, String originOutput) {
        for (OutputConfig output : this.outputs) {
            if (output.isTheSameOutput(processFactory, originProcess, id, originOutput)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加一个输入项
     *
     * @param input 输入配置
     */
    public void addInput(InputConfig input) {
        // A null argument is ignored. The loop scans from the end of the list. A case-insensitive
        // name clash aborts the add, leaving the list unchanged, and only inputs are checked, not
        // data items. An entry with the same origin key is removed and the new one is appended at
        // the end, so a replaced input loses its list position.
        if (input == null) {
            return;
        }
        for (int i = inputs.size() - 1; i >= 0; i--) {
            InputConfig inputConfig = inputs.get(i);
            if (inputConfig.getName().equalsIgnoreCase(input.getName())) {
                LOGGER.info("The input named " + inputConfig.getName() + " already exists.");
                return;
            }
            // The loop stops at the first origin match, so entries earlier in the list are not
            // examined for a name clash once a replacement has been found.
            if (inputConfig.isTheSameInput(input)) {
                inputs.remove(i);
                break;
            }
        }
        inputs.add(input);
    }

    /**
     * 添加一个数据项
     *
     * @param dataItem 数据项
     */
    public void addDataItem(DataItemConfig dataItem) {
        // Follows the same rules as addInput, but identity is the origin id and name clashes are
        // checked only against other data items.
        if (dataItem == null) {
            return;
        }
        for (int i = dataItems.size() - 1; i >= 0; i--) {
            DataItemConfig ic = dataItems.get(i);
            if (ic.getName().equalsIgnoreCase(dataItem.getName())) {
                LOGGER.info("The input named " + ic.getName() + " already exists.");
                return;
            }
            if (ic.isTheSameInput(dataItem)) {
                dataItems.remove(i);
                break;
            }
        }
        dataItems.add(dataItem);
    }

    /**
     * 移除一个数据项
     *
     * @param dataItem 数据项
     */
    public void removeDataItem(DataItemConfig dataItem) {
        // Removes the first element equal to the argument and does nothing if none is found.
        // inputNames is not updated, so the removed name stays in the order list until
        // setInputNames rebuilds it, and sorting ignores it meanwhile.
        dataItems.remove(dataItem);
    }

    /**
     * 移除一个输入项
     *
     * @param input 输入项
     */
    public void removeInput(InputConfig input) {
        // As with removeDataItem, the name stays in inputNames after removal.
        inputs.remove(input);
    }

    /**
     * 添加一个输出项
     *
     * @param output 输出项
     */
    public void addOutput(OutputConfig output) {
        // Same replace-or-reject logic as addInput, using the output origin key and comparing
        // names only among outputs.
        if (output == null) {
            return;
        }
        for (int i = outputs.size() - 1; i >= 0; i--) {
            OutputConfig outputConfig = outputs.get(i);
            if (outputConfig.getName().equalsIgnoreCase(output.getName())) {
                LOGGER.info("The output named " + outputConfig.getName() + " already exists.");
                return;
            }
            if (outputConfig.isTheSameOutput(output)) {
                outputs.remove(i);
                break;
            }
        }
        outputs.add(output);
    }

    /**
     * 移除一个输出项
     *
     * @param output 输出项
     */
    public void removeOutput(OutputConfig output) {
        outputs.remove(output);
    }

    //endregion

    //region 静态内部类

    /**
     * 工作流配置输入类。
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class InputConfig extends InputConfigBase {
        /**
         * The origin key that locates the process-node parameter this input feeds. The match
         * methods below dereference it, so it must be set before they are called.
         */
        @XmlElement(name = "origin")
        private OriginInput origin;

        public InputConfig() {
        }

        /**
         * name and title are inherited fields. The four remaining arguments become the origin key.
         */
        public InputConfig(String name, String title, String processFactory, String originProcess, String id, String originInput) {
            this.name = name;
            this.title = title;
            this.origin = new OriginInput(processFactory, originProcess, id, originInput);
        }

        public OriginInput getOriginInput() {
            return origin;
        }

        public void setOriginInput(OriginInput originInput) {
            this.origin = originInput;
        }

        public boolean isTheSameInput(String processFactory, String originProcess, String id, String originInput) {
            return origin.isTheSameInput(processFactory, originProcess, id, originInput);
        }

        /**
         * Compares only origin keys. The name, title and other inherited settings play no part in
         * deciding that two inputs are the same.
         */
        public boolean isTheSameInput(InputConfig input) {
            return origin.isTheSameInput(input.getOriginInput());
        }
    }

    /**
     * 工作流任务输入配置
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class OriginInput {

        @XmlElement(name = "processFactory")
        private String processFactory;

        /**
         * Stored in XML as processName even though the field is originProcess.
         */
        @XmlElement(name = "processName")
        private String originProcess;

        @XmlElement(name = "id")
        private String id;

        /**
         * Stored in XML as inputName.
         */
        @XmlElement(name = "inputName")
        private String originInputName;

        public OriginInput() {
        }

        public OriginInput(String processFactory, String originProcess, String id, String originInputName) {
            this.processFactory = processFactory;
            this.originProcess = originProcess;
            this.id = id;
            this.originInputName = originInputName;
        }

        /**
         * 获取任务工厂类名
         *
         * @return 任务工厂类名
         */
        public String getProcessFactory() {
            return processFactory;
        }

        /**
         * 设置任务工厂类名
         *
         * @param processFactory 任务工厂类名
         */
        public void setProcessFactory(String processFactory) {
            this.processFactory = processFactory;
        }

        /**
         * 获取任务名
         *
         * @return 任务名
         */
        public String getOriginProcess() {
            return originProcess;
        }

        /**
         * 设置任务名
         *
         * @param originProcess 任务名
         */
        public void setOriginProcess(String originProcess) {
            this.originProcess = originProcess;
        }

        /**
         * 获取原输入名
         *
         * @return 原输入名
         */
        public String getOriginInputName() {
            return originInputName;
        }

        /**
         * 设置原输入名
         *
         * @param originInputName 原输入名
         */
        public void setOriginInputName(String originInputName) {
            this.originInputName = originInputName;
        }

        /**
         * 获取任务id
         *
         * @return 任务id
         */
        public String getId() {
            return id;
        }

        /**
         * 设置任务id
         *
         * @param id 任务id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * whether this input is the same one according to processFactory, originProcess, id and originInput,
         * compared case-insensitively
         *
         * @param processFactory the process factory
         * @param originProcess  the process name
         * @param id             the process item id
         * @param originInput    the origin input name
         * @return true if all four values match
         */
        public boolean isTheSameInput(String processFactory, String originProcess, String id, String originInput) {
            // Each of this object's four fields is dereferenced, so all of them must be non-null.
            // A null argument simply makes its comparison false, because equalsIgnoreCase(null)
            // returns false.
            return this.processFactory.equalsIgnoreCase(processFactory)
                && this.originProcess.equalsIgnoreCase(originProcess)
                && this.id.equalsIgnoreCase(id)
                && this.originInputName.equalsIgnoreCase(originInput);
        }

        /**
         * whether the originInput is the same one according to the originInput`s processFactory,
         * originProcess, id and originInput
         *
         * @return true if all four values match
         */
        public boolean isTheSameInput(OriginInput originInput) {
            return isTheSameInput(originInput.getProcessFactory(), originInput.getOriginProcess(), originInput.getId(),
                originInput.getOriginInputName());
        }
    }

    /**
     * 工作流配置输出类。
     * <p>
     * {@link InputConfig}同理
     * </p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class OutputConfig extends Config {

        /**
         * Outputs extend Config rather than InputConfigBase, which keeps them out of getAllInputs
         * and the input-name ordering.
         */
        @XmlElement(name = "origin")
        private OriginOutput origin;

        public OutputConfig() {
        }

        /**
         * name and title are inherited fields. The remaining four arguments form the output's
         * origin key.
         */
        public OutputConfig(String name, String title, String processFactory, String originProcess, String id, String originOuput) {
            this.name = name;
            this.title = title;
            this.origin = new OriginOutput(processFactory, originProcess, id, originOuput);
        }

        public OriginOutput getOriginOutput() {
            return origin;
        }

        public void setOriginOutput(OriginOutput originOutput) {
            this.origin = originOutput;
        }

        public boolean isTheSameOutput(String processFactory, String originProcess, String id, String originOutput) {
            return origin.isTheSameOutput(processFactory, originProcess, id, originOutput);
        }

        public boolean isTheSameOutput(OutputConfig output) {
            return origin.isTheSameOutput(output.getOriginOutput());
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class OriginOutput {
        @XmlElement(name = "processFactory")
        private String processFactory;

        @XmlElement(name = "processName")
        private String originProcess;

        @XmlElement(name = "id")
        private String id;

        /**
         * Stored in XML as outputName, mirroring OriginInput's inputName.
         */
        @XmlElement(name = "outputName")
        private String originOutputName;

        public OriginOutput() {
        }

        public OriginOutput(String processFactory, String originProcess, String id, String originOutputName) {
            this.processFactory = processFactory;
            this.originProcess = originProcess;
            this.id = id;
            this.originOutputName = originOutputName;
        }

        /**
         * 获取任务工厂类名
         *
         * @return 任务工厂类名
         */
        public String getProcessFactory() {
            return processFactory;
        }

        /**
         * 设置任务工厂名
         *
         * @param processFactory 任务工厂名
         */
        public void setProcessFactory(String processFactory) {
            this.processFactory = processFactory;
        }

        /**
         * 获取任务名
         *
         * @return 任务名
         */
        public String getOriginProcess() {
            return originProcess;
        }

        /**
         * 设置任务名
         *
         * @param originProcess 任务名
         */
        public void setOriginProcess(String originProcess) {
            this.originProcess = originProcess;
        }

        /**
         * 获取原输出名
         *
         * @return 原输出名
         */
        public String getOriginOutputName() {
            return originOutputName;
        }

        /**
         * 设置原输出名
         *
         * @param originOutputName 原输出名
         */
        public void setOriginOutputName(String originOutputName) {
            this.originOutputName = originOutputName;
        }

        /**
         * 获取任务id
         *
         * @return 任务id
         */
        public String getId() {
            return id;
        }

        /**
         * 设置任务id
         *
         * @param id 任务id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * whether this output is the same one according to processFactory, originProcess, id and originOutput,
         * compared case-insensitively
         *
         * @param processFactory the process factory
         * @param originProcess  the process name
         * @param id             the process item id
         * @param originOutput   the origin output name
         * @return true if all four values match
         */
        public boolean isTheSameOutput(String processFactory, String originProcess, String id, String originOutput) {
            // Same case-insensitive four-part match as OriginInput. This object's four fields must
            // all be non-null.
            return this.processFactory.equalsIgnoreCase(processFactory)
                && this.originProcess.equalsIgnoreCase(originProcess)
                && this.id.equalsIgnoreCase(id)
                && this.originOutputName.equalsIgnoreCase(originOutput);
        }

        /**
         * whether the originOutput is the same one according to the originOutput`s processFactory,
         * originProcess, id and originOutput
         *
         * @return true if all four values match
         */
        public boolean isTheSameOutput(OriginOutput originOutput) {
            return isTheSameOutput(originOutput.getProcessFactory(), originOutput.getOriginProcess(),
                originOutput.getId(), originOutput.getOriginOutputName());
        }
    }

    /**
     * A data item is identified only by originId. In generateConfigFromWorkflow that is the
     * workflow item's id, while the name may carry a suffix added to make it unique.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DataItemConfig extends InputConfigBase {

        @XmlElement(name = "originId")
        protected String originId;

        public DataItemConfig() {
        }

        public DataItemConfig(String name, String title, String originId) {
            this.name = name;
            this.title = title;
            this.originId = originId;
        }

        /**
         * Two data items count as the same when their origin ids match. Names and titles are
         * ignored.
         */
        public boolean isTheSameInput(DataItemConfig dataItem) {
            return StringUtils.stringEquals(originId, dataItem.originId);
        }

        public String getOriginId() {
            return originId;
        }

        public void setOriginId(String originId) {
            this.originId = originId;
        }
    }
    //endregion
}
