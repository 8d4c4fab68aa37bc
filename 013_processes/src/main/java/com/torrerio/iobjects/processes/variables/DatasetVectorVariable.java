/*
 * Models a vector dataset together with its list of field variables. setValue rebuilds the list
 * from the actual dataset's fields, or from default system fields when the value is null. inherit,
 * merge and update fold in fields from other variables or from a patcher through mergeFieldInfo.
 * newFieldInfo creates field variables that belong to no list. Static tables of system fields per
 * dataset type supply the defaults, and FieldInfoReference resolves each field's FieldInfo from
 * whichever dataset this variable currently references.
 */
package com.torrerio.iobjects.processes.variables;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.dataproperty.DatasetVectorDataProperty;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 矢量数据集变量
 *
 * <p>
 * 矢量数据集有字段信息变量，成员名为 DatasetVectorVariable.MEMBER_FIELDINFO，也可以使用
 * DatasetVectorVariable.getFieldInfos() 或者 DatasetVectorVariable.getFieldInfo(int ) 来获取字段信息变量
 * </p>
 * <p>
 * 通过#newFieldInfo(String)方法新增一个字段，使用者可以设置其变量名，并且可以通过 fieldInfoVariable.getFieldName()配置其字段名。
 * </p>
 *
 * @see FieldInfoVariable
 * @see FieldInfo
 */
public class DatasetVectorVariable extends DatasetFeatureVariable<DatasetVector> {
	/**
	 * 字段变量成员名
	 */
	public static final String MEMBER_FIELDINFO = "fieldInfo";

	/**
	 * Returned by getFeatureType.
	 */
	public static final Class<? extends Dataset> FEATURE_TYPE = DatasetVector.class;
	/**
	 * Current field variables, in dataset order after setValue or in insertion order after
	 * merging.
	 */
	private final List<FieldInfoVariable> fieldInfos = new ArrayList<>();
	/**
	 * The entries of fieldInfos that the latest merge appended, so the next merge can remove them
	 * first.
	 */
	private final List<FieldInfoVariable> mergedFieldInfos = new ArrayList<>();

	/**
	 * System field names and types for each dataset type, filled once in the static block below.
	 */
	private static final Map<DatasetType, List<Tuple2<String, FieldType>>> systemFieldsByType = new HashMap<>();

	static {
		// The 3D types share the lists of their 2D forms, and MODEL reuses the text list. Types
		// missing from the table fall back to SmID and SmUserID.
		systemFieldsByType.put(DatasetType.POINT, pointSystemFields());
		systemFieldsByType.put(DatasetType.POINT3D, pointSystemFields());
		systemFieldsByType.put(DatasetType.LINE, lineSystemFields());
		systemFieldsByType.put(DatasetType.LINE3D, lineSystemFields());
		systemFieldsByType.put(DatasetType.REGION, regionSystemFields());
		systemFieldsByType.put(DatasetType.REGION3D, regionSystemFields());
		systemFieldsByType.put(DatasetType.TEXT, textSystemFields());
		systemFieldsByType.put(DatasetType.TABULAR, tabularSystemFields());
		systemFieldsByType.put(DatasetType.MODEL, textSystemFields());
	}

	/**
	 * A new unmodifiable list on every call, holding the two fields that every table starts with.
	 */
	public static List<Tuple2<String, FieldType>> initCommonSysField() {
		List<Tuple2<String, FieldType>> commonFields = new ArrayList<>();
		commonFields.add(new Tuple2<>("SmID", FieldType.INT32));
		commonFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		return Collections.unmodifiableList(commonFields);
	}

	private static List<Tuple2<String, FieldType>> pointSystemFields() {
		List<Tuple2<String, FieldType>> pointFields = new ArrayList<>();
		pointFields.add(new Tuple2<>("SmID", FieldType.INT32));
		pointFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		pointFields.add(new Tuple2<>("SmGeometry", FieldType.LONGBINARY));
		return Collections.unmodifiableList(pointFields);
	}

	private static List<Tuple2<String, FieldType>> lineSystemFields() {
		List<Tuple2<String, FieldType>> lineFields = new ArrayList<>();
		lineFields.add(new Tuple2<>("SmID", FieldType.INT32));
		lineFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		lineFields.add(new Tuple2<>("SmLength", FieldType.DOUBLE));
		lineFields.add(new Tuple2<>("SmTopoError", FieldType.INT32));
		lineFields.add(new Tuple2<>("SmGeometry", FieldType.LONGBINARY));
		return Collections.unmodifiableList(lineFields);
	}

	private static List<Tuple2<String, FieldType>> regionSystemFields() {
		List<Tuple2<String, FieldType>> regionFields = new ArrayList<>();
		regionFields.add(new Tuple2<>("SmID", FieldType.INT32));
		regionFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		regionFields.add(new Tuple2<>("SmArea", FieldType.DOUBLE));
		regionFields.add(new Tuple2<>("SmPerimeter", FieldType.DOUBLE));
		regionFields.add(new Tuple2<>("SmGeometry", FieldType.LONGBINARY));
		return Collections.unmodifiableList(regionFields);
	}

	private static List<Tuple2<String, FieldType>> textSystemFields() {
		List<Tuple2<String, FieldType>> textFields = new ArrayList<>();
		textFields.add(new Tuple2<>("SmID", FieldType.INT32));
		textFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		textFields.add(new Tuple2<>("SmIndexKey", FieldType.LONGBINARY));
		textFields.add(new Tuple2<>("SmGeometry", FieldType.LONGBINARY));
		return Collections.unmodifiableList(textFields);
	}

	private static List<Tuple2<String, FieldType>> tabularSystemFields() {
		List<Tuple2<String, FieldType>> tabularFields = new ArrayList<>();
		tabularFields.add(new Tuple2<>("SmID", FieldType.INT32));
		tabularFields.add(new Tuple2<>("SmUserID", FieldType.INT32));
		return Collections.unmodifiableList(tabularFields);
	}


	/**
	 * LINE gives 5 tuples. A type not in the table, including null, gives the common SmID and
	 * SmUserID.
	 */
	public static Tuple2<String, FieldType>[] getSystemFields(DatasetType type) {
		return systemFieldsByType.containsKey(type ) ? systemFieldsByType.get(type ).toArray(new Tuple2[0])
				: initCommonSysField().toArray(new Tuple2[0]);
	}


	/**
	 * 构造方法
	 *
	 * @param owner          变量所有者
	 * @param dataDefinition 数据定义
	 */
	public DatasetVectorVariable(DatasetVariable owner, IDataDefinition<DatasetVector> dataDefinition) {
		// When no definition is given, one for DatasetVector is made by the process manager's
		// factory.
		super(owner, Optional.ofNullable(dataDefinition)
				.orElse(ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetVector.class)));
	}

	/**
	 * 获取矢量数据集的所有字段信息
	 *
	 * @return 返回所有字段信息
	 */
	public FieldInfoVariable[] getFieldInfos() {
		// Deduplicates the stored list itself before copying, so this getter changes fieldInfos.
		removeDuplicateFieldInfos();
		return fieldInfos.toArray(new FieldInfoVariable[0]);
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public FieldInfoVariable getFieldInfo(int index) {
		if (index >= 0 && index < fieldInfos.size()) {
			return fieldInfos.get(index);
		}
		return null;
	}

	/**
	 * Several fields can share a variable name when their owners differ, so an array is returned.
	 */
	public FieldInfoVariable[] getFieldInfo(String variableName) {
		return fieldInfos.stream()
				.filter(v -> StringUtils.stringEquals(v.getVariableName(), variableName))
				.toArray(FieldInfoVariable[]::new);
	}

	/**
	 * 获取字段总数
	 *
	 * @return 返回字段总数
	 */
	public int getFieldCount() {
		// Counts the list without deduplicating it, so the result can exceed
		// getFieldInfos().length until that method has run.
		return fieldInfos.size();
	}

	/**
	 * 新建一个FieldInfoVariable, 在通过其getFieldName().setReference(rhs)设置对应的字段的引用，或通过其getFieldName().setValue(fieldName)
	 * 设置其字段名。
	 *
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName) {
		// The cast selects the String overload.
		return newFieldInfo(variableName, (String) null);
	}

	/**
	 * 新建一个FieldInfoVariable, 通过其getFieldName().setReference(rhs)设置对应的字段的引用，或通过其getFieldName().setValue(fieldName)
	 * 直接设置其字段名。
	 *
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName, String fieldName) {
		// Wraps the name in a constant reference; a null name leaves the field name reference
		// unset.
		return newFieldInfo(variableName, Optional.ofNullable(fieldName)
				.map(ConstantValueReference::new).orElse(null));
	}

	/**
	 * 新建一个FieldInfoVariable, 在通过其getFieldName().setReference(rhs)设置对应的字段的引用，或通过其getFieldName().setValue(fieldName)
	 * 设置其字段名。
	 *
	 * @return 返回字段信息
	 */
	public FieldInfoVariable newFieldInfo(String variableName, IReference<String> fieldName) {
		// The new variable is neither added to fieldInfos nor given an owner or parent; callers do
		// that when they need to.
		ISingleDataDefinition sdf = ProcessManager.getDataDefinitionFactory().createDataDefinition(FieldInfo.class);

		FieldInfoVariable variable = new FieldInfoVariable(variableName, sdf);
		variable.setFieldName(fieldName);
		// The default reference resolves the FieldInfo by name from the dataset this variable
		// references at the time of the call.
		variable.setDefaultReference(new FieldInfoReference(variable));
		return variable;
	}

	@Override
	public void setValue(DatasetVector value) {
		super.setValue(value);
		// Replacing the value also replaces the whole field list.
		syncFieldInfos(value);
	}

	@Override
	public void inherit(IVariable<DatasetVector> rhs) {
		// Afterward, the list holds only fields that match the fields of rhs. With this holding A
		// and B and rhs holding B and C, a same-owner B is reused, C is added and A is removed.
		if (!(rhs instanceof DatasetVectorVariable)) {
			return;
		}
		if (rhs == this) {
			return;
		}
		super.inherit(rhs);
		Set<FieldInfoVariable> mergedVariables = new HashSet<>();
		DatasetVectorVariable datasetVector = (DatasetVectorVariable) rhs;
		FieldInfoVariable[] infos = datasetVector.getFieldInfos();
		for (FieldInfoVariable rhsFieldInfoVariable : infos) {
			FieldInfoVariable mergedInfo = mergeFieldInfo(rhsFieldInfoVariable);
			if (mergedInfo != null) {
				mergedVariables.add(mergedInfo);
			}
		}
		// 将之前存在的但是未在rhs中出现的变量移除掉
		for (int i = fieldInfos.size() - 1; i >= 0; i--) {
			FieldInfoVariable fieldInfoVariable = fieldInfos.get(i);
			if (!mergedVariables.contains(fieldInfoVariable)) {
				fieldInfos.remove(i);
			}
		}
	}

	@Override
	public void merge(IVariable<DatasetVector>... rhss) {
		// With no arguments, nothing changes, and fields added by an earlier merge stay.
		if (ArrayUtil.isEmpty(rhss)) {
			return;
		}
		// Removing the previous merge's additions first keeps repeated merges from piling up
		// fields.
		fieldInfos.removeAll(mergedFieldInfos);
		mergedFieldInfos.clear();
		for (IVariable<DatasetVector> v : rhss) {
			if (v instanceof DatasetVectorVariable) {
				FieldInfoVariable[] fields = ((DatasetVectorVariable) v).getFieldInfos();
				for (FieldInfoVariable field : fields) {
					int count = fieldInfos.size();
					FieldInfoVariable mergedInfo = mergeFieldInfo(field);
					// Only a field that mergeFieldInfo appended is recorded; matches against
					// existing fields are not, so later merges never remove them.
					if (fieldInfos.size() > count) {
						mergedFieldInfos.add(mergedInfo);
					}
				}
			}
		}
	}

	/**
	 * 子类重写该方法提供查找子成员变量的能力
	 *
	 * @param member    成员名
	 * @param ownerId   成员中声明的输入变量的所有者
	 * @param variable  变量名
	 * @return  成员变量
	 */
	@Override
	protected IVariable locateMemberInternal(String member, String ownerId, String variable) {
		// Only the fieldInfo member resolves, to the first field whose owner and variable name
		// both match.
		if (StringUtils.stringEquals(MEMBER_FIELDINFO, member, false)) {
			for (FieldInfoVariable info : fieldInfos) {
				// ownerId 不匹配时直接丢弃
				if (!isSameOwner(info, ownerId)) {
					continue;
				}
				if (StringUtils.stringEquals(info.getVariableName(), variable, false)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses existing variables with the same owner and name, so references held to them remain
	 * valid. Fields missing from the dataset are dropped.
	 */
	private void syncFieldInfos(DatasetVector value) {
		List<FieldInfoVariable> newFields = new ArrayList<>();
		if (value != null) {
			// 同步数据集字段
			FieldInfos fieldInfos = value.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				FieldInfoVariable info = getOrCreateFieldInfo(fieldInfo);
				if (info != null) {
					newFields.add(info);
				}
			}
		} else {
			// 增加默认字段
			CollUtil.addAll(newFields, getDefaultFieldInfos());

		}
		// Cleared only after building, because getOrCreateFieldInfo searches the old list.
		fieldInfos.clear();
		fieldInfos.addAll(newFields);
	}

	private FieldInfoVariable getOrCreateFieldInfo(FieldInfo fieldInfo) {
		if (fieldInfo == null) {
			return null;
		}
		FieldInfoVariable fieldVariable = null;
		for (FieldInfoVariable info : fieldInfos) {
			// A match needs the same owner instance as this variable as well as the dataset
			// field's name.
			if (info.getOwner() == this.getOwner()
					&& StringUtils.stringEquals(info.getVariableName(), fieldInfo.getName(), false)) {
				fieldVariable = info;
				break;
			}
		}
		if (fieldVariable == null) {
			fieldVariable = newFieldInfo(fieldInfo.getName(), fieldInfo.getName());
			fieldVariable.setOwner(this.getOwner());
			fieldVariable.setParentAndMember(this, MEMBER_FIELDINFO);
		}
		// Reused or new, the variable is refreshed with the current FieldInfo.
		fieldVariable.setValue(fieldInfo);
		return fieldVariable;
	}

	/**
	 * Like getOrCreateFieldInfo, but matches by name alone and sets the caption and type instead
	 * of a FieldInfo value. Returns null for an empty name.
	 */
	private FieldInfoVariable setupFieldInfo(String name, String cap, FieldType type) {
		if (StringUtils.isNullOrEmpty(name)) {
			return null;
		}
		FieldInfoVariable fieldVariable = null;
		for (FieldInfoVariable info : fieldInfos) {
			if (StringUtils.stringEquals(info.getVariableName(), name, false)) {
				fieldVariable = info;
				break;
			}
		}
		if (fieldVariable == null) {
			fieldVariable = newFieldInfo(name, name);
			fieldVariable.setOwner(this.getOwner());
			fieldVariable.setParentAndMember(this, MEMBER_FIELDINFO);
		}
		fieldVariable.setCaption(cap);
		fieldVariable.setFieldType(type);
		return fieldVariable;
	}

	/**
	 * Uses the system fields shared by every supported dataset type. For POINT and LINE that gives
	 * SmID, SmUserID and SmGeometry, the fields present in both lists with the same type. An empty
	 * result falls back to SmID and SmUserID. The LinkedHashMap keeps table order and keeps one
	 * field per name.
	 */
	private FieldInfoVariable[] getDefaultFieldInfos() {
		IDataProperty property = getDataDefinition().getDataProperty();
		List<DatasetType> supportTypes = new ArrayList<>();
		if (property instanceof DatasetVectorDataProperty) {
			DatasetType[] supportedDatasetTypes = ((DatasetVectorDataProperty) property).getSupportedDatasetTypes();
			if (supportedDatasetTypes != null) {
				Collections.addAll(supportTypes, supportedDatasetTypes);
			}
		}
		List<Tuple2<String, FieldType>> commonTypes = getCommonFieldTypes(supportTypes);
		commonTypes = CollectionUtil.isEmpty(commonTypes) ? initCommonSysField() : commonTypes;
		LinkedHashMap<String, FieldInfoVariable> sysFields = new LinkedHashMap<>();
		for (Tuple2<String, FieldType> field : commonTypes) {
			FieldInfoVariable info = setupFieldInfo(field.o1(), field.o1(), field.o2());
			if (info != null) {
				info.setSystemFiled(true);
				sysFields.put(field.o1(), info);
			}
		}
		return sysFields.values().toArray(new FieldInfoVariable[]{});
	}

	private List<Tuple2<String, FieldType>> getCommonFieldTypes(List<DatasetType> types) {
		// With no supported types, every table key is used, and the intersection comes down to
		// SmID and SmUserID because the tabular list holds only those.
		types = CollUtil.isEmpty(types) ?  new ArrayList<>(systemFieldsByType.keySet()) : types;
		List<Tuple2<String, FieldType>> fields = new ArrayList<>();
		// If the first type is not in the table, the result is empty and the caller falls back to
		// the common fields.
		List<Tuple2<String, FieldType>> first = systemFieldsByType.get(types.get(0));
		if (CollUtil.isEmpty(first)) {
			return fields;
		}
		fields.addAll(first);
		for (int i = 1; i < types.size(); i++) {
			// A later type missing from the table gives null, which containsFieldType treats as
			// matching nothing, so the result becomes empty.
			List<Tuple2<String, FieldType>> tmp = systemFieldsByType.get(types.get(i));
			fields = fields.stream().filter(field -> containsFieldType(tmp, field)).collect(Collectors.toList());
		}
		return fields;
	}

	private boolean containsFieldType(List<Tuple2<String, FieldType>> fields, Tuple2<String, FieldType> field) {
		if (CollUtil.isEmpty(fields)) {
			return false;
		}
		for (Tuple2<String, FieldType> tmp : fields) {
			// Both the name and the field type must match.
			if (StringUtils.stringEquals(tmp.o1(), field.o1(), false) && tmp.o2().equals(field.o2())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void update(IVariablePatcher<DatasetVector> patcher) {
		// Patchers of any other class are ignored. Patched fields are merged in, and no existing
		// field is removed.
		if (!(patcher instanceof DatasetVectorPatcher)) {
			return;
		}
		super.update(patcher);
		FieldInfoVariable[] fields = ((DatasetVectorPatcher) patcher).getFields();
		for (FieldInfoVariable field : fields) {
			mergeFieldInfo(field);
		}
	}

	private FieldInfoVariable mergeFieldInfo(FieldInfoVariable src) {
		if (src == null) {
			return null;
		}
		// A name that has resolved to empty is refused, but an unresolved name is accepted.
		if (src.getFieldName().getReference().isValueReady() && StringUtils.isNullOrEmpty(src.getFieldName().getReference().getRefValue())) {
			// 字段名为空的不加入
			return null;
		}
		// The same instance already in the list is returned unchanged.
		if (fieldInfos.contains(src)) {
			return src;
		}
		for (FieldInfoVariable target : fieldInfos) {
			// 系统字段只按名称匹配，不比较所有者
			if (src.getVariableName().startsWith("Sm")) {
				if (StringUtils.stringEquals(target.getVariableName(), src.getVariableName(), false)) {
					return target;
				}
			} else {
				// A non-system field must have the same owner instance as the target before names
				// are compared; on a match the target inherits from src.
				if (target.getOwner() != src.getOwner()) {
					continue;
				}
				if (StringUtils.stringEquals(target.getVariableName(), src.getVariableName(), false)) {
					target.inherit(src);
					return target;
				}
			}
		}
		// No match, so a new field is appended. It shares src's field name reference and owner and
		// is parented under this variable.
		FieldInfoVariable fieldInfoVariable = newFieldInfo(src.getVariableName(), src.getFieldName().getReference());
		fieldInfoVariable.setOwner(src.getOwner());
		fieldInfoVariable.inherit(src);
		fieldInfoVariable.setParentAndMember(this, MEMBER_FIELDINFO);
		fieldInfos.add(fieldInfoVariable);
		return fieldInfoVariable;
	}

	/**
	 * Groups fields by resolved field name. In each group of two or more, it keeps one field whose
	 * reference is a FieldInfoReference, or the first field if none is, and removes the rest.
	 * Fields with unresolved or empty names are never removed. For example, two fields both named
	 * NAME, only the second wrapped in FieldInfoReference, leave only the second.
	 */
	private void removeDuplicateFieldInfos() {
		List<FieldInfoVariable> duplicateFieldInfos = new ArrayList<>();
		Map<String, List<FieldInfoVariable>> fieldInfoVariableMap = new HashMap<>();
		fieldInfos.stream()
				   .filter(fieldInfo -> fieldInfo.getFieldName().getReference().isValueReady())
				   .forEach(fieldInfo -> {
					   String fieldName = fieldInfo.getFieldName().getReference().getRefValue();
					   if (StringUtils.isNotNullOrEmpty(fieldName)) {
						   fieldInfoVariableMap.computeIfAbsent(fieldName, k -> new ArrayList<>()).add(fieldInfo);
					   }
				   });
		fieldInfoVariableMap.values().stream()
							.filter(fieldInfoVariables -> fieldInfoVariables.size() > 1)
							.forEach(fieldInfoVariables -> {
								// 找到FieldInfoReference包装的引用
								FieldInfoVariable validFieldInfo = fieldInfoVariables.stream()
																					 .filter(fieldInfo -> fieldInfo.getReference() instanceof FieldInfoReference)
																					 .findAny()
																					 .orElse(fieldInfoVariables.get(0));
								duplicateFieldInfos.addAll(fieldInfoVariables);
								duplicateFieldInfos.remove(validFieldInfo);
							});
		fieldInfos.removeAll(duplicateFieldInfos);
	}

	@Override
	public Class<? extends Dataset> getFeatureType() {
		return FEATURE_TYPE;
	}

	/**
	 * 字段信息引用包装
	 */
	class FieldInfoReference implements IReference<FieldInfo> {
		/**
		 * The field variable whose name is looked up in the dataset.
		 */
		private final FieldInfoVariable fieldInfoVariable;

		public FieldInfoReference(FieldInfoVariable fieldInfoVariable) {
			Objects.requireNonNull(fieldInfoVariable);
			this.fieldInfoVariable = fieldInfoVariable;
		}

		@Override
		public boolean isValueReady() {
			IReference<DatasetVector> datasetVectorReference = DatasetVectorVariable.this.getReference();
			return datasetVectorReference != null && datasetVectorReference.isValueReady();
		}

		/**
		 * Returns null when the dataset or the field name cannot be resolved; otherwise looks the
		 * name up in the dataset's FieldInfos.
		 */
		public FieldInfo getFieldInfoValue() {
			if (!isValueReady()) {
				return null;
			}
			if (fieldInfoVariable == null || fieldInfoVariable.getFieldName() == null || fieldInfoVariable.getFieldName().getReference() == null
					|| !fieldInfoVariable.getFieldName().getReference().isValueReady()) {
				return null;
			}
			IReference<DatasetVector> datasetVectorReference = DatasetVectorVariable.this.getReference();
			if (datasetVectorReference == null || !datasetVectorReference.isValueReady()) {
				return null;
			}
			DatasetVector datasetVector = datasetVectorReference.getRefValue();
			if (datasetVector == null) {
				return null;
			}
			String fieldName = fieldInfoVariable.getFieldName().getReference().getRefValue();
			return datasetVector.getFieldInfos().get(fieldName);
		}

		@Override
		public FieldInfo getRefValue() {
			return getFieldInfoValue();
		}
	}
}
