/*
 * Binds one Datasource input and one String dataset-name input of a process so the named dataset
 * can be checked, fetched or deleted. bindInputs resolves the first two given names and files each
 * input by its data definition type. getValues then reads both values and is the shared gate for
 * exists, cleanData and getExistentValue, which give false or null when either input is unbound or
 * its value is unusable. checkData separately preprocesses datasource paths.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.data.Datasource;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.convertor.DatasourceConvertorTool;
import com.torrerio.sps.core.GlobalFunctionManager;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.utils.StringReplace;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.ValueProviderUtils;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.SingleRuntimeValueProvider;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 用于绑定输入数据源与数据集，方便数据集的一键删除
 */
public class DatasourceAndDatasetNameBinder implements IInputBinder {
	/**
	 * Set only when a named input is found.
	 */
	private IProcess process;
	/**
	 * 获取数据源的输入对象
	 */
	protected IInput<Datasource> datasourceInput;
	/**
	 * 获取数据集名称的输入对象
	 */
	protected IInput<String> datasetNameInput;

	@Override
	public IProcess getProcess() {
		return process;
	}

	@Override
	public List<IInput<?>> getBindInputs() {
		// Unbound inputs appear as null entries in the list.
		return Stream.of(datasourceInput, datasetNameInput).collect(Collectors.toList());
	}

	@Override
	public void bindInputs(IProcess process, String[] inputNames) {
		// With fewer than two names the method logs a warning and binds nothing; names beyond the
		// second are ignored.
		if (ArrayUtil.length(inputNames) < 2) {
			LoggerUtils.getLogger(this.getClass()).warn("inputNames must contains datasource and datasetName in Process {}.", process.getName());
			return;
		}
		resolveInput(process, inputNames[0]);
		resolveInput(process, inputNames[1]);

		if (datasourceInput == null) {
			LoggerUtils.getLogger(this.getClass()).warn("can't find Datasource input in Process {}.", process.getName());
		}
		if (datasetNameInput == null) {
			LoggerUtils.getLogger(this.getClass()).warn("can't find DatasetName input in Process {}.", process.getName());
		}
	}

	/**
	 * Files an input by exact type: Datasource goes to the datasource slot, String to the name
	 * slot, and any other type is ignored. A later input of the same type overwrites the earlier
	 * one, so two String inputs leave the datasource slot null and trigger the warning.
	 */
	protected void resolveInput(final IProcess process, String inputName) {
		final IInput<?> input = process.getParameters().getInput(inputName);
		if (input == null) {
			LoggerUtils.getLogger(this.getClass()).warn("can't find input with name {} in Process {}.", inputName, process.getName());
			return;
		}
		this.process = process;
		Class<?> type = input.getDataDefinition().getType();
		if (type == Datasource.class) {
			this.datasourceInput = (IInput<Datasource>) input;
		} else if (type == String.class) {
			this.datasetNameInput = (IInput<String>) input;
		}
	}

	@Override
	public boolean exists() {
		Tuple2<Datasource, String> tuple2 = getValues();
		if (tuple2 != null) {
			return tuple2.o1().getDatasets().contains(tuple2.o2());
		} else {
			return false;
		}

	}

	@Override
	public boolean cleanData() {
		Tuple2<Datasource, String> tuple2 = getValues();
		if (tuple2 != null) {
			return tuple2.o1().getDatasets().delete(tuple2.o2());
		} else {
			return false;
		}

	}

	@Override
	public void checkData() {
		// Requires datasourceInput to be bound. For each value provider, the text goes through the
		// global path processor, then %...% inline parameters are replaced for runtime providers
		// using their current workflow item. If the resulting connection supports auto-create, the
		// datasource is read through DatasourceConvertorTool and the provider's value is cleared.
		// Empty text is skipped, and any exception is swallowed per provider.
		ValueProviderUtils.foreachProvider(datasourceInput.getValueProvider(), v -> {
			try {
				String textValue = v.getTextValue();
				if (StrUtil.isEmpty(textValue)) {
					return;
				}
				// 路径全局预处理
				BiFunction pathProcessor = GlobalFunctionManager.INSTANCE.getPathProcessor();
				if (pathProcessor != null) {
					textValue = (String) pathProcessor.apply(v.getDataDefinition(), textValue);
				}
				if (StrUtil.contains(textValue, '%') && v instanceof SingleRuntimeValueProvider) {
					IWorkflowItem currentItem = ((SingleRuntimeValueProvider) v).getCurrentItem();
					StringReplace stringReplace = new StringReplace('%', new InlineParameterResolver.InlineParameterResolveFunction(currentItem.getWorkflow(), currentItem, String.class));
					textValue = stringReplace.replace(textValue);
				}
				if (DatasourceUtils.checkSupportAutoCreate(DatasourceUtils.getDatasourceConnectionInfo(textValue))) {
					DatasourceConvertorTool.readAsDatasource(textValue, false, true);
					v.cleanValue();
				}
			} catch (Exception ignored) {

			}
		});
	}

	public IInput<Datasource> getDatasourceInput() {
		return datasourceInput;
	}

	public IInput<String> getDatasetNameInput() {
		return datasetNameInput;
	}

	protected Tuple2<Datasource, String> getValues() {
		if (datasourceInput != null && datasetNameInput != null) {
			try {
				Object datasource = datasourceInput.getValue();
				Object datasetName = datasetNameInput.getValue();
				// Both values must have the expected runtime types and the name must be non-empty;
				// exceptions while reading are swallowed and give null.
				if (datasource instanceof Datasource && datasetName instanceof String && StringUtils.isNotNullOrEmpty((String) datasetName)) {
					return new Tuple2<>((Datasource) datasource, (String) datasetName);
				}
			} catch (Exception ignored) {

			}
		}
		return null;
	}

	@Override
	public Object getExistentValue() {
		Tuple2<Datasource, String> tuple2 = getValues();
		if (tuple2 != null) {
			return tuple2.o1().getDatasets().get(tuple2.o2());
		} else {
			return null;
		}
	}

}
