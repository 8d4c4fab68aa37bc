/*
 * Base for workflow variables. Each has a required name and data definition, an optional owning
 * item and a parent/member link. Its value is held through an IReference rather than stored
 * directly. Two references are kept, the current one and a default. setValue(null) restores the
 * default, while a non-null value is wrapped in a ConstantValueReference. Helper methods build
 * variables and references tied to a named field of this variable through VariableFieldReference.
 * Static helpers compare variables by owner and name.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;
import com.torrerio.sps.core.workflow.impls.SimpleVariable;
import com.torrerio.sps.core.workflow.impls.VariableFieldReference;
import com.torrerio.sps.core.workflow.impls.VariableReferenceValueProvider;

import java.util.Objects;

/**
 * 抽象变量类。收口通用代码，处理变量引用逻辑。
 *
 * @param <T>
 */
public abstract class AbstractVariable<T> implements IVariable<T> {

	/**
	 * Delegates with no default, so the reference and the default both start null until set.
	 */
	public AbstractVariable(String variableName, IDataDefinition<T> typeDefine) {
		this(variableName, typeDefine, null);
	}

	/**
	 * An empty or null name throws IllegalArgumentException and a null definition throws
	 * NullPointerException; the title starts out equal to the name.
	 */
	@SuppressWarnings("unchecked")
	public AbstractVariable(String variableName, IDataDefinition<T> typeDefine, IReference<T> defaultReference) {
		super();
		if (StringUtils.isNullOrEmpty(variableName)) {
			throw new IllegalArgumentException();
		}
		Objects.requireNonNull(typeDefine);
		
		this.variableName = variableName;
		this.variableTitle = variableName;
		this.dataDefinition = typeDefine;
		// Runs last, so a non-null default also becomes the current reference.
		setDefaultReference(defaultReference);
	}

	/**
	 * 所属工作流节点
	 */
	private IWorkflowItem owner;

	/**
	 * 变量名
	 */
	private String variableName;

	/**
	 * 变量标题
	 */
	private String variableTitle;

	/**
	 * 变量数据类型的定义
	 */
	private IDataDefinition<T> dataDefinition;

	/**
	 * 变量的引用对象
	 */
	private IReference<T> reference;

	/**
	 * 变量的默认引用
	 */
	private IReference<T> defaultReference;

	/**
	 * 父变量及成员名
	 */
	private Tuple2<IVariable, String> parentAndMember;

	@Override
	public IWorkflowItem getOwner() {
		return owner;
	}

	@Override
	public void setOwner(IWorkflowItem owner) {
		this.owner = owner;
	}

	@Override
	public Tuple2<IVariable, String> getParentAndMember() {
		return parentAndMember;
	}

	/**
	 * Replaces both parts together; the pair stays null until the first call.
	 */
	@Override
	public void setParentAndMember(IVariable parent, String member) {
		parentAndMember = new Tuple2<>(parent, member);
	}

	@Override
	public IReference<T> getReference() {
		// Yields the current reference, or the default when the current one is null, so
		// setReference(null) still reports the default here.
		return Optional.ofNullable(this.reference).orElse(this.defaultReference);
	}

	@Override
	public IReference<T> getDefaultReference() {
		return defaultReference;
	}

	@Override
	public void setDefaultReference(IReference<T> defaultReference) {
		// A null argument is ignored, so an existing default cannot be cleared. A new default
		// becomes the current reference only when none is set, so an explicit reference is kept.
		if (null != defaultReference) {
			this.defaultReference = defaultReference;
			if (null == this.reference) {
				this.reference = defaultReference;
			}
		}
	}

	/**
	 * 设置引用。null -> default 。≠null ->直接设置
	 * 
	 * @param reference
	 */
	@Override
	public void setReference(IReference<T> reference) {
		// Stores null as given. getReference then yields the default, but getValueProvider reads
		// this field directly and returns null until a reference is set again.
		this.reference = reference;
	}

	@Override
	public String getVariableName() {
		return variableName;
	}

	@Override
	public String getVariableTitle() {
		return variableTitle;
	}

	@Override
	public void setVariableTitle(String variableTitle) {
		this.variableTitle = variableTitle;
	}

	@Override
	public void setValue(T value) {

		// Unlike setReference(null), this copies the default into the field, so getValueProvider
		// keeps returning a provider after a reset when a default exists.
		if (value == null) {
			// 重置为默认值
			this.reference = this.defaultReference;
		} else {
			this.reference = new ConstantValueReference<>(value);
		}
	}

	@Override
	public void inherit(IVariable<T> from) {
		// Nothing is copied from null or from the variable itself.
		if (null == from || from == this) {
			return;
		}
		// Only variables whose definitions report equal types are inherited from; others are
		// skipped silently. The reference object is shared, so afterwards both variables hold the
		// same IReference.
		if (!dataDefinition.getType().equals(from.getDataDefinition().getType())) {
			return;
		}
		setVariableTitle(from.getVariableTitle());
		setReference(from.getReference());
	}

	/**
	 * Matches when the variable has no owner and the id is null or empty, or when both are present
	 * and stringEquals accepts the owner's id. An owner never matches an empty id, and a missing
	 * owner never matches a non-empty id.
	 */
	protected static boolean isSameOwner(IVariable<?> variable, String ownerId) {
		if (variable.getOwner() == null && StringUtils.isNullOrEmpty(ownerId)) {
			return true;
		} else if (variable.getOwner() != null && !StringUtils.isNullOrEmpty(ownerId)) {
			return StringUtils.stringEquals(variable.getOwner().getId(), ownerId, false);
		} else {
			return false;
		}
	}

	@Override
	public IDataDefinition<T> getDataDefinition() {
		return this.dataDefinition;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IValueProvider<T> getValueProvider() {
		// 有引用且数据定义为单值定义时，返回变量引用值提供器
		if (null != reference && dataDefinition instanceof ISingleDataDefinition) {
			return new VariableReferenceValueProvider<>(dataDefinition, this);
		}

		// Collection definitions, and variables whose reference field is null, get no provider.
		return null;
	}

	/**
	 * 尝试设置原变量的引用
	 * 
	 * @param targetVariable
	 * @param reference
	 */
	protected <K> void trySetReference(IVariable<K> targetVariable, IReference<K> reference) {
		if (null == targetVariable) {
			return;
		}
		targetVariable.setReference(reference);
	}

	/**
	 * 尝试设置原变量的值。逻辑和上面一致。
	 * 
	 * @param targetVariable
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	protected <K> void trySetReference(IVariable<K> targetVariable, K value) {
		// A null value becomes a null reference, so the target follows its setReference(null)
		// behaviour rather than setValue(null).
		trySetReference(targetVariable, (IReference<K>) Optional.ofNullable(value).map(ConstantValueReference::new).orElse(null));
	}

	/**
	 * 创建关联字符串的Field的变量
	 * 
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected IVariable<String> newStringFieldVariable(String fieldGetter, String variableName, String variableTitle) {
		// The typed field helpers differ only in the class they pass. Each builds a SimpleVariable
		// whose reference is a VariableFieldReference over this variable and the getter name, then
		// overrides its title.
		Objects.requireNonNull(fieldGetter);
		IReference<String> reference = createStringFieldReference(fieldGetter);
		SimpleVariable<String> variable = new SimpleVariable<>(variableName, String.class, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建关联整数的Field的变量
	 * 
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected IVariable<Integer> newIntegerFieldVariable(String fieldGetter, String variableName, String variableTitle) {
		Objects.requireNonNull(fieldGetter);
		IReference<Integer> reference = createIntegerFieldReference(fieldGetter);
		SimpleVariable<Integer> variable = new SimpleVariable<>(variableName, Integer.class, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建关联数值的Field的变量
	 * 
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected IVariable<Double> newDoubleFieldVariable(String fieldGetter, String variableName, String variableTitle) {
		Objects.requireNonNull(fieldGetter);
		IReference<Double> reference = createDoubleFieldReference(fieldGetter);
		SimpleVariable<Double> variable = new SimpleVariable<>(variableName, Double.class, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建关联浮点数的Field的变量
	 * 
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected IVariable<Float> newFloatFieldVariable(String fieldGetter, String variableName, String variableTitle) {
		Objects.requireNonNull(fieldGetter);
		IReference<Float> reference = createFloatFieldReference(fieldGetter);
		SimpleVariable<Float> variable = new SimpleVariable<>(variableName, Float.class, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建关联布尔值的Field的变量
	 * 
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected IVariable<Boolean> newBooleanFieldVariable(String fieldGetter, String variableName, String variableTitle) {
		Objects.requireNonNull(fieldGetter);
		IReference<Boolean> reference = createBooleanFieldReference(fieldGetter);
		SimpleVariable<Boolean> variable = new SimpleVariable<>(variableName, Boolean.class, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建关联Field的变量
	 * 
	 * @param fieldType
	 * @param fieldGetter
	 * @param variableName
	 * @param variableTitle
	 */
	protected <K> IVariable<K> newSimpleFieldVariable(Class<K> fieldType, String fieldGetter, String variableName, String variableTitle) {
		Objects.requireNonNull(fieldGetter);
		IReference<K> reference = createFieldReference(fieldType, fieldGetter);
		SimpleVariable<K> variable = new SimpleVariable<>(variableName, fieldType, reference);
		variable.setVariableTitle(variableTitle);
		return variable;
	}

	/**
	 * 创建变量Field值的引用
	 * 
	 * @param fieldType
	 * @param fieldGetter
	 */
	protected <K> IReference<K> createFieldReference(Class<K> fieldType, String fieldGetter) {
		// Both arguments are checked here, so every typed helper above fails with
		// NullPointerException on a null getter name.
		Objects.requireNonNull(fieldType);
		Objects.requireNonNull(fieldGetter);
		return new VariableFieldReference<>(this, fieldGetter, fieldType);
	}

	/**
	 * 创建变量Field值的字符串引用
	 * 
	 * @param fieldGetter
	 */
	protected IReference<String> createStringFieldReference(String fieldGetter) {
		return createFieldReference(String.class, fieldGetter);
	}

	/**
	 * 创建变量Field值的整数引用
	 * 
	 * @param fieldGetter
	 */
	protected IReference<Integer> createIntegerFieldReference(String fieldGetter) {
		return createFieldReference(Integer.class, fieldGetter);
	}

	/**
	 * 创建变量Field值的双精度浮点数引用
	 * 
	 * @param fieldGetter
	 */
	protected IReference<Double> createDoubleFieldReference(String fieldGetter) {
		return createFieldReference(Double.class, fieldGetter);
	}

	/**
	 * 创建变量Field值的单精度浮点数引用
	 * 
	 * @param fieldGetter
	 */
	protected IReference<Float> createFloatFieldReference(String fieldGetter) {
		return createFieldReference(Float.class, fieldGetter);
	}

	/**
	 * 创建变量Field值的布尔值引用
	 * 
	 * @param fieldGetter
	 */
	protected IReference<Boolean> createBooleanFieldReference(String fieldGetter) {
		return createFieldReference(Boolean.class, fieldGetter);
	}

	/**
	 * 两个变量描述的是同一个变量。
	 * 
	 * @param left
	 * @param right
	 */
	protected static boolean isSame(IVariable<?> left, IVariable<?> right) {
		// Identity matches first. Otherwise both must be exactly the same class, share the same
		// owner object (both null counts), and have names that stringEquals accepts. Title and
		// reference are not compared.
		if (left == right) {
			return true;
		} else if (left == null || right == null) {
			return false;
		} else if (!left.getClass().equals(right.getClass())) {
			// 必须属于同一种类型的变量。
			return false;
		} else if (left.getOwner() == right.getOwner() //
				&& StringUtils.stringEquals(left.getVariableName(), right.getVariableName(), false) //
		) {
			return true;
		} else {
			return false;
		}
	}
}
