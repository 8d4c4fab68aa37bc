package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IParameters;

import java.text.MessageFormat;
import java.util.List;

/**
 * 流程化算法对象。
 * <p>
 *     IProcess是整个流程化算法中的一个执行单元节点。
 * 其执行相关方法为{@code execute、fastCancel和getErrorInfo}等。
 * </p>
 *
 */
@SuppressWarnings("rawtypes")
public interface IProcess {
	/**
	 * 获取当前流程是否已经废弃
	 *
	 * @return 当前流程是否已经废弃
	 */
	default boolean isDeprecated() {
		return false;
	}

	/**
	 * 流程版本号。
	 *
	 * @return 当前流程的版本号
	 */
	default double getVersion() {
		return 1.0;
	}

	/**
	 * 流程兼容版本号，默认与当前版本号相同。
	 *
	 * @return 当前流程兼容的版本号
	 */
	default double getCompatibleVersion() {
		// Defaults to getVersion, so overriding only getVersion changes both values.
		return getVersion();
	}

	/**
	 * 流程简短名称。
	 *
	 * @return 当前流程的简单名称
	 */
	String getShortName();

	/**
	 * 当前流程完整的名称。
	 *
	 * @return 当前流程的完整名称
	 */
	Name getName();

	/**
	 * 获取流程唯一标识，形式为“工厂名.流程名”
	 *
	 * @return 返回流程的唯一识别码
	 */
	default String getIdentifier() {
		// For example, factory "F" and name "Buffer" give "F.Buffer". Only Name.getName() is used,
		// so the namespace is not part of the identifier.
		return MessageFormat.format("{0}.{1}", this.getFactory(), this.getName().getName());
	}

	/**
	 * 返回流程显示标题
	 *
	 * @return 返回流程的显示标题
	 */
	String getTitle();

	/**
	 * 设置流程显示标题
	 *
	 * @param title 流程名称
	 */
	void setTitle(String title);

	/**
	 * 返回流程描述内容
	 *
	 * @return 返回流程的描述信息
	 */
	String getDescription();

	/**
	 * 设置流程描述内容
	 *
	 * @param description 流程的描述信息
	 */
	void setDescription(String description);

	/**
	 * 获取流程参数集合
	 *
	 * @return 返回流程的输入输出参数，为IParameters
	 */
	IParameters getParameters();

	/**
	 * 返回流程的输入参数集合
	 *
	 * @return 返回流程的输入参数集合
	 */
	List<IInput> getInputs();

	/**
	 * 返回流程的输出参数集合
	 *
	 * @return 返回流程输出参数集合
	 */
	List<IOutput> getOutputs();

	/**
	 * 获得流程的工厂
	 *
	 * @return 返回本流程对应的工厂名称
	 */
	String getFactory();

	/**
	 * 控制流程的最大并发执行个数，为-1时表示无限制。
	 * <p>
	 * 默认情况下它不限制其并发执行的个数，子类如果有此类业务则可以重写此方法并返回需要的值。
	 * </p>
	 *
	 * @return 返回流程的最大并发个数。默认为-1
	 */
	default int getMaxInstanceCount() {
		// -1 means no limit. Any other value caps how many instances of this process run at the
		// same time.
		return -1;
	}

	/**
	 * 特定的环境要求。
	 *
	 * @return 流程的环境类型，默认为null
	 */
	default Class getEnvironmentType() {
		// null means the process needs no particular environment type.
		return null;
	}

	/**
	 * 设置环境
	 *
	 * @param environment 环境
	 */
	default void setEnvironment(IEnvironment environment) {
		// 默认实现：空
	}

	/**
	 * Does nothing by default; implementations that hold an environment override it.
	 */
	default void resetEnvironment(){
		// 默认实现：空
	}

	/**
	 * 获取流程变量上下文处理器
	 *
	 * @return 返回流程变量上下文处理器
	 */
	default IProcessVariableContextHandler getProcessVariableContextHandler() {
		// null means there is no handler, so callers must check for it.
		return null;
	}

	/**
	 * 获得环境
	 *
	 * @return 流程的环境
	 */
	default IEnvironment getEnvironment() {
		return null;
	}

	/**
	 * 执行当前流程
	 *
	 * @throws ExecutionInterruptedException 执行流程过程中发生的中断异常
	 */
	boolean execute() throws ExecutionInterruptedException;

	/**
	 * 快速取消流程执行。
	 */
	default void fastCancel() {

	}

	/**
	 * 获取缓存错误信息
	 *
	 * @return 返回流程执行异常时所抛出的异常信息
	 */
	default ErrorInfo getErrorInfo() {
		return null;
	}

	/**
	 * 流程是否可运行，由流程所属的工厂进行验证。
	 *
	 * @return 流程是否可运行
	 */
	default boolean enabled() {
		// Looks up the owning factory by name on every call and asks it.
		// IProcessFactory.verifyProcess returns true by default.
		return ProcessManager.instance().getFactory(getFactory()).verifyProcess(getName());
	}

	/**
	 * Listeners that receive this process's running events.
	 */
	void addProcessRunningListener(ProcessRunningListener listener);

	void removeProcessRunningListener(ProcessRunningListener listener);

}
