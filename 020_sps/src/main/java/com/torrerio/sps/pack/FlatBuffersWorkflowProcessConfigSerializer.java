/*
 * Converts a WorkflowProcessConfig to and from its FlatBuffers WorkflowProcessConfigMsg. Both
 * directions handle three kinds of entries: inputs, outputs and data items. Each entry has base
 * fields: name, title, description and an exposed flag. Inputs and outputs also carry an origin:
 * process factory, process name, id and name; data items carry only an origin id. The process
 * title is stored in, and read from, the Chinese or the English slot depending on
 * LocaleUtils.isChineseEnvironment at the time of the call.
 */
package com.torrerio.sps.pack;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigBaseMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.OriginMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowProcessConfigMsg;
import com.torrerio.sps.core.utils.LocaleUtils;
import com.torrerio.sps.processes.WorkflowProcessConfig;
import com.torrerio.sps.processes.WorkflowProcessConfig.DataItemConfig;
import com.torrerio.sps.processes.WorkflowProcessConfig.InputConfig;
import com.torrerio.sps.processes.WorkflowProcessConfig.OutputConfig;

/**
 * 工作流流程配置序列化器。
 * 
 */
public class FlatBuffersWorkflowProcessConfigSerializer {
	/**
	 * Passed in from outside, so offsets returned here can be placed inside an enclosing message
	 * built with the same builder.
	 */
	private final FlatBufferBuilder builder;

	public FlatBuffersWorkflowProcessConfigSerializer(FlatBufferBuilder builder) {
		this.builder = builder;
	}

	/**
	 * A null message gives a null config. Otherwise each vector entry becomes one config object,
	 * added in vector order.
	 */
	public WorkflowProcessConfig serializeFrom(WorkflowProcessConfigMsg configMessage) {
		if (configMessage == null) {
			return null;
		}

		WorkflowProcessConfig config = new WorkflowProcessConfig();

		// 序列化输入数据节点配置
		ConfigInputMsg.Vector inputsVector = configMessage.inputsVector();
		for (int i = 0; i < inputsVector.length(); i++) {
			ConfigInputMsg intputMessage = inputsVector.get(i);

			// Inputs and outputs are built from the base sub-table and the origin sub-table.
			// Required is read only for inputs and data items.
			InputConfig inputConfig = new InputConfig(intputMessage.base().name(), intputMessage.base().title(),
					intputMessage.origin().processFactory(), intputMessage.origin().processName(),
					intputMessage.origin().id(), intputMessage.origin().name());

			inputConfig.setRequired(intputMessage.isRequired());
			inputConfig.setDescription(intputMessage.base().description());
			inputConfig.setExposed(intputMessage.base().isExposed());

			config.addInput(inputConfig);
		}

		// 序列化输出数据节点配置
		ConfigOutputMsg.Vector outputsVector = configMessage.outputsVector();
		for (int i = 0; i < outputsVector.length(); i++) {
			ConfigOutputMsg outputMessage = outputsVector.get(i);

			OutputConfig outputconfig = new OutputConfig(outputMessage.base().name(), outputMessage.base().title(),
					outputMessage.origin().processFactory(), outputMessage.origin().processName(),
					outputMessage.origin().id(), outputMessage.origin().name());

			outputconfig.setDescription(outputMessage.base().description());
			outputconfig.setExposed(outputMessage.base().isExposed());

			config.addOutput(outputconfig);
		}

		// 序列化参数节点配置
		ConfigDataItemMsg.Vector dataItemsVector = configMessage.dataItemsVector();
		for (int i = 0; i < dataItemsVector.length(); i++) {
			ConfigDataItemMsg dataItemMessage = dataItemsVector.get(i);

			DataItemConfig dataItemConfig = new DataItemConfig(dataItemMessage.base().name(),
					dataItemMessage.base().title(), dataItemMessage.originId());

			dataItemConfig.setDescription(dataItemMessage.base().description());
			dataItemConfig.setRequired(dataItemMessage.isRequired());
			dataItemConfig.setExposed(dataItemMessage.base().isExposed());
			config.addDataItem(dataItemConfig);
		}

		// Only the title slot that matches the current locale is read. A title saved under the
		// other locale comes back as the absent slot's value.
		if (LocaleUtils.isChineseEnvironment()) {
			config.setNameTitle(configMessage.chineseTitle());
		} else {
			config.setNameTitle(configMessage.englishTitle());
		}
		return config;
	}

	/**
	 * 序列化工作流过程配置类。 <br>
	 * 
	 * @param config
	 * @return 返回工作流过程配置消息在缓冲区中的偏移量。
	 */
	public int serializeTo(WorkflowProcessConfig config) {
		// A null config returns offset 0, so the enclosing model message gets no config field.
		if (config == null) {
			return 0;
		}

		InputConfig[] inputs = config.getInputs();
		int[] inputMessageOffsets = new int[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			InputConfig inputConfig = inputs[i];
			// Java evaluates the base and origin arguments before createConfigInputMsg runs, so
			// those nested tables are complete before the input table is opened.
			inputMessageOffsets[i] = ConfigInputMsg.createConfigInputMsg(builder,
					createConfigBaseOffset(inputConfig.getName(), inputConfig.getTitle(), inputConfig.isExposed(),
							inputConfig.getDescription()),
					inputConfig.isRequired(),
					createOriginOffset(inputConfig.getOriginInput().getProcessFactory(),
							inputConfig.getOriginInput().getOriginProcess(), inputConfig.getOriginInput().getId(),
							inputConfig.getOriginInput().getOriginInputName()));
		}

		OutputConfig[] outputs = config.getOutputs();
		int[] outputMessageOffsets = new int[outputs.length];
		for (int i = 0; i < outputs.length; i++) {
			OutputConfig outputConfig = outputs[i];
			outputMessageOffsets[i] = ConfigOutputMsg.createConfigOutputMsg(builder,
					createConfigBaseOffset(outputConfig.getName(), outputConfig.getTitle(), outputConfig.isExposed(),
							outputConfig.getDescription()),
					createOriginOffset(outputConfig.getOriginOutput().getProcessFactory(),
							outputConfig.getOriginOutput().getOriginProcess(), outputConfig.getOriginOutput().getId(),
							outputConfig.getOriginOutput().getOriginOutputName()));
		}

		DataItemConfig[] dataItems = config.getDataItems();
		int[] dataItemMessageOffsets = new int[dataItems.length];
		for (int i = 0; i < dataItems.length; i++) {
			DataItemConfig dataItemConfig = dataItems[i];
			// Data items have no origin table; their origin id is written as a plain string.
			dataItemMessageOffsets[i] = ConfigDataItemMsg.createConfigDataItemMsg(builder,
					createConfigBaseOffset(dataItemConfig.getName(), dataItemConfig.getTitle(),
							dataItemConfig.isExposed(), dataItemConfig.getDescription()),
					dataItemConfig.isRequired(),
					FlatBuffersUtil.createStringOffset(builder, dataItemConfig.getOriginId()));
		}
		// Only one of these stays 0, which leaves that title field absent. For example, in a
		// Chinese environment a title is written only to chineseTitle, and reading it back in any
		// other environment finds no englishTitle.
		int englishTitleOffset = 0;
		int chineseTitleOffset = 0;
		int nameTitleOffset = FlatBuffersUtil.createStringOffset(builder, config.getNameTitle());
		if (LocaleUtils.isChineseEnvironment()) {
			chineseTitleOffset = nameTitleOffset;
		} else {
			englishTitleOffset = nameTitleOffset;
		}
		return WorkflowProcessConfigMsg.createWorkflowProcessConfigMsg(builder,
				WorkflowProcessConfigMsg.createInputsVector(builder, inputMessageOffsets),
				WorkflowProcessConfigMsg.createOutputsVector(builder, outputMessageOffsets),
				WorkflowProcessConfigMsg.createDataItemsVector(builder, dataItemMessageOffsets), englishTitleOffset,
				chineseTitleOffset);
	}

	/**
	 * Shared by inputs and outputs; for inputs the last argument receives the origin input name.
	 */
	private int createOriginOffset(String processFactory, String originProcess, String id, String originOutputName) {
		return OriginMsg.createOriginMsg(builder, FlatBuffersUtil.createStringOffset(builder, processFactory),
				FlatBuffersUtil.createStringOffset(builder, originProcess),
				FlatBuffersUtil.createStringOffset(builder, id),
				FlatBuffersUtil.createStringOffset(builder, originOutputName));
	}

	/**
	 * Strings are created before createConfigBaseMsg opens its table, as FlatBuffers requires.
	 */
	private int createConfigBaseOffset(String name, String title, boolean IsExposed, String description) {
		return ConfigBaseMsg.createConfigBaseMsg(builder, FlatBuffersUtil.createStringOffset(builder, name),
				FlatBuffersUtil.createStringOffset(builder, title), IsExposed,
				FlatBuffersUtil.createStringOffset(builder, description));

	}
}
