/*
 * Builds the field list that a vector dataset variable receives when it is updated from this
 * patcher. Fields come from two places: fields made directly through newFieldInfo, held in
 * addedFieldInfos, and fields cloned from other dataset variables, which editOnUpdating rebuilds
 * into resultFieldInfos from the registered clone conditions plus cloneVariable. getFields joins
 * the two lists. editOnUpdating must run before getFields for the cloned part to be current. Every
 * new field variable is made by the source DatasetVectorVariable, so nothing is created when the
 * source is of another type.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * @see DatasetVectorVariable
 */
public class DatasetVectorPatcher extends DatasetFeaturePatcher<DatasetVector> {
	/**
	 * Fields made by newFieldInfo. They are kept until cleanFieldInfos and expanded on every
	 * getFields call.
	 */
	private final List<FieldInfoVariable> addedFieldInfos = new ArrayList<>();
	/**
	 * Cloned fields. Cleared and rebuilt on each editOnUpdating, sorted by variable name.
	 */
	private final List<FieldInfoVariable> resultFieldInfos = new ArrayList<>();
	/**
	 * Maps each dataset variable, or collection of them, to an optional pair of name and type
	 * filters; a null value copies every non-system field. A null key clones nothing, but its name
	 * conditions each create a field of that name.
	 */
	private final Map<IVariable<? extends Dataset>, Tuple2<IVariable<String>, IVariable<FieldType>>> cloneConditions = new HashMap<>();

	DatasetVectorPatcher(DatasetPatcher owner, IVariable<DatasetVector> target) {
		super(owner, target);
	}

	/**
	 * @param variable   目标数据集
	 * @param conditions 字段名过滤条件与字段类型过滤条件
	 */
	public void cloneFieldInfoByCondition(DatasetVectorVariable variable, Tuple2<IVariable<String>, IVariable<FieldType>> conditions) {
		// Registering the same variable again replaces its earlier conditions.
		this.cloneConditions.put(variable, conditions);
	}

	public void cloneFieldInfoByCondition(DatasetVectorVariable variable, IVariable<String> capsVariable) {
		// Filters by field name only; the null type condition turns type filtering off.
		cloneFieldInfoByCondition(variable, new Tuple2<>(capsVariable, null));
	}

	public void cloneFieldInfos(DatasetVectorVariable variable) {
		this.cloneConditions.put(variable, null);
	}

	/**
	 * The raw cast lets a collection variable be used as a key; collectFieldInfos then gathers the
	 * fields of each DatasetVariable inside it.
	 */
	public void cloneFieldInfos(ICollectionVariable<? extends Dataset> variables) {
		((Map) this.cloneConditions).put(variables, null);
	}

	@Override
	protected void editOnUpdating() {
		super.editOnUpdating();
		// Works on a copy so the cloneVariable entry added below is not kept in the registered
		// conditions between updates.
		Map<IVariable<? extends Dataset>, Tuple2<IVariable<String>, IVariable<FieldType>>> cloneConditions = new HashMap<>(this.cloneConditions);
		if (cloneVariable != null) {
			if (cloneVariable instanceof DatasetVectorVariable) {
				cloneConditions.put(cloneVariable, null);
			} else if (cloneVariable instanceof DatasetVariable) {
				// For a general dataset variable, only its vector feature variable, if it has one,
				// is cloned, and without conditions.
				Optional.ofNullable(((DatasetVariable) cloneVariable).getFeatureVariable(DatasetVector.class))
						.map(DatasetVectorVariable.class::cast)
						.ifPresent(datasetVectorVariable -> {
							Tuple2<IVariable<String>, IVariable<FieldType>> prev = cloneConditions.put(datasetVectorVariable, null);
						});
			}
		}
		resultFieldInfos.clear();
		cloneConditions.forEach((variable, typeVariable) -> {
			// A missing condition gives null, which disables that filter. A condition that
			// resolves to no values gives an empty list, which rejects every field.
			List<String> nameConditionValues = typeVariable == null ? null : toValueList(typeVariable.o1());
			List<FieldType> typeConditionValues = typeVariable == null ? null : toValueList(typeVariable.o2());
			if (variable != null) {
				FieldInfoVariable[] fieldInfoVariables = collectFieldInfos(variable);
				if (fieldInfoVariables == null) {
					return;
				}
				for (FieldInfoVariable fieldInfoVariable : fieldInfoVariables) {
					IReference<String> fieldNameRef = fieldInfoVariable.getFieldName().getReference();
					// Uses the resolved field name when the reference can supply it, otherwise
					// falls back to the variable name.
					String fieldName = fieldNameRef.isValueReady() ?
							// 优先取数据引用值
							fieldNameRef.getRefValue() :
							// 置为变量名
							fieldInfoVariable.getFieldName().getVariableName();
					// 忽略系统字段
					if (fieldName.toLowerCase().startsWith("sm")) {
						// The check ignores case, so SmID and any other name beginning with those
						// two letters are skipped.
						continue;
					}
					// 判断字段条件
					if ((nameConditionValues != null
							&& !nameConditionValues.contains(fieldName))
							|| (typeConditionValues != null
							&& !typeConditionValues.contains(fieldInfoVariable.getFieldType().getReference().getRefValue()))) {
						// Both filters must pass: with names [NAME] and types [TEXT], a field NAME
						// of type INT32 is skipped.
						continue;
					}
					// The copy is created by variable name on the source, then inherits the cloned
					// field's settings. It also takes the cloned field's owner, replacing the
					// owner that createFieldInfo set.
					FieldInfoVariable newFieldInfo = createFieldInfo(fieldInfoVariable.getVariableName(), null);
					if (newFieldInfo != null) {
						newFieldInfo.inherit(fieldInfoVariable);
						newFieldInfo.setOwner(fieldInfoVariable.getOwner());
						resultFieldInfos.add(newFieldInfo);
					}
				}
			} else if (nameConditionValues != null && !nameConditionValues.isEmpty()) {
				// Without a source variable, each listed name becomes a new field whose variable
				// name, field name and caption are all that name.
				nameConditionValues.stream()
						// 忽略系统字段
						.filter(name -> !name.toLowerCase().startsWith("sm"))
						// 根据名称新建字段
						.map((name) -> {
							FieldInfoVariable var = createFieldInfo(name, name);
							if (var != null && StringUtils.isNotNullOrEmpty(name)) {
								var.setCaption(name);
							}
							return var;
						})
						.filter(Objects::nonNull)
						.forEach(resultFieldInfos::add);
			}
		});
		// Sorting gives a fixed order even though the map is iterated in hash order.
		resultFieldInfos.sort(Comparator.comparing(IVariable::getVariableName));
	}

	/**
	 * Returns null for unsupported variables and for a dataset variable without a vector feature.
	 * For a collection, it concatenates the fields of each DatasetVariable element, ignores other
	 * elements, and may return an empty array.
	 */
	private FieldInfoVariable[] collectFieldInfos(IVariable<? extends Dataset> cloneVariable) {
		if (cloneVariable instanceof DatasetVectorVariable) {
			return ((DatasetVectorVariable) cloneVariable).getFieldInfos();
		}
		if (cloneVariable instanceof DatasetVariable) {
			DatasetFeatureVariable<?> feature = ((DatasetVariable) cloneVariable).getFeatureVariable(DatasetVector.class);
			if (feature instanceof DatasetVectorVariable) {
				return ((DatasetVectorVariable) feature).getFieldInfos();
			}
		} else if (cloneVariable instanceof ICollectionVariable) {
			List<FieldInfoVariable> fieldInfoVariableList = new ArrayList<>();
			for (IVariable<?> variable : ((ICollectionVariable<?>) cloneVariable).getVariables()) {
				if (variable instanceof DatasetVariable) {
					DatasetFeatureVariable<?> feature = ((DatasetVariable) variable).getFeatureVariable(DatasetVector.class);
					if (feature instanceof DatasetVectorVariable) {
						fieldInfoVariableList.addAll(Arrays.asList(((DatasetVectorVariable) feature).getFieldInfos()));
					}
				}
			}
			return fieldInfoVariableList.toArray(new FieldInfoVariable[0]);
		}
		return null;
	}

	/**
	 * For a collection variable, it collects each element's resolved value and drops nulls.
	 * Otherwise it yields at most the single resolved value, or null when no condition was given.
	 */
	private <T> List<T> toValueList(IVariable<T> capsVariable) {
		if (capsVariable == null) {
			return null;
		}
		ArrayList<T> values = new ArrayList<>();
		if (capsVariable instanceof ICollectionVariable) {

			Stream.of(((ICollectionVariable<T>) capsVariable).getVariables())
					.map(IVariable::getReference)
					.map(IReference::getRefValue)
					.filter(Objects::nonNull)
					.forEach(values::add);
		} else {
			Optional.of(capsVariable).map(IVariable::getReference).map(IReference::getRefValue).ifPresent(values::add);
		}
		return values;
	}


	/**
	 * 新建字段信息
	 *
	 * @param variableName 变量名
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName) {
		return newFieldInfo(variableName, null);
	}

	/**
	 * 新建字段信息
	 *
	 * @param variableName 变量名
	 * @param fieldName    字段名称
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName, String fieldName) {
		return newFieldInfo(variableName, fieldName, null);
	}

	/**
	 * 新建字段信息
	 *
	 * @param variableName 变量名
	 * @param fieldName    字段名称
	 * @param caption      字段别名
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName, String fieldName, String caption) {
		// Returns null, and registers nothing, when the source is not a vector dataset variable.
		// The caption is applied only when it is non-empty.
		FieldInfoVariable var = createFieldInfo(variableName, fieldName);
		if (var != null) {
			addedFieldInfos.add(var);
			// 处理别名
			Optional.ofNullable(caption)
					.filter(StringUtils::isNotNullOrEmpty)
					.ifPresent(cap -> var.setCaption(caption));
		}
		return var;
	}


	/**
	 * The field is created by the source variable but is not added to the source's own list. Its
	 * owner is this patcher's owner.
	 */
	private FieldInfoVariable createFieldInfo(String variableName, String fieldName) {
		if (getSource() instanceof DatasetVectorVariable) {
			FieldInfoVariable result = ((DatasetVectorVariable) getSource()).newFieldInfo(variableName, fieldName);
			result.setOwner(getOwner());
			return result;
		}
		return null;
	}

	/**
	 * 获取字段信息
	 *
	 * @return 返回字段信息
	 */
	public FieldInfoVariable[] getFields() {
		// Direct fields come first, then the cloned ones: with 2 expanded direct fields and 3
		// cloned, the array has length 5 and the cloned fields sit at indices 2 to 4.
		List<FieldInfoVariable> staticFields = expandFieldInfos();
		int staticCount = staticFields.size();
		int dynamicCount = resultFieldInfos.size();
		FieldInfoVariable[] fieldInfoVariables = new FieldInfoVariable[staticCount + dynamicCount];
		for (int i = 0; i < staticCount; i++) {
			fieldInfoVariables[i] = staticFields.get(i);
		}
		for (int i = 0; i < dynamicCount; i++) {
			fieldInfoVariables[staticCount + i] = resultFieldInfos.get(i);
		}
		return fieldInfoVariables;
	}

	/**
	 * 展开直接添加的字段，字段名含逗号时按逗号拆分为多个字段（不等同于DatasetVector.getFieldInfos）
	 */
	private List<FieldInfoVariable> expandFieldInfos() {
		// For a resolved name such as "A,,B", split gives "A", "", "B". The empty part is dropped,
		// and fields A and B are made fresh on every call, each taking the original's type
		// reference and its own name as caption; the original comma field is not returned. Fields
		// with a resolved empty name are dropped, while fields whose name is not yet resolvable
		// pass through unchanged.
		String gather = ",";
		List<FieldInfoVariable> result = new ArrayList<>();
		for (FieldInfoVariable fieldInfo : addedFieldInfos) {
			IReference<String> fieldNameRef = fieldInfo.getFieldName().getReference();
			// 展开值字段名的字段
			if (fieldNameRef.isValueReady()) {
				String fieldName = fieldNameRef.getRefValue();
				if (StringUtils.isNullOrEmpty(fieldName)) {
					continue;
				}
				if (fieldName.contains(gather)) {
					Arrays.stream(fieldName.split(gather))
							.filter(StringUtils::isNotNullOrEmpty)
							.forEach(name -> {
								FieldInfoVariable newFieldInfo = createFieldInfo(name, name);
								if (newFieldInfo != null) {
									newFieldInfo.setFieldType(fieldInfo.getFieldType().getReference());
									newFieldInfo.setCaption(name);
									result.add(newFieldInfo);
								}
							});
					continue;
				}
			}
			result.add(fieldInfo);
		}
		return result;
	}

	/**
	 * 清空创建字段
	 */
	public void cleanFieldInfos() {
		// Clone conditions stay registered, so the next editOnUpdating refills the cloned list.
		resultFieldInfos.clear();
		addedFieldInfos.clear();
	}
}
