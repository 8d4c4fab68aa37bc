/*
 * Wraps an AnnotatedProcessBean as a runnable process. The constructor reads the bean's i18n and
 * parameter factories, finds the output method marked with @OutputDef or @OutputDefs, resolves the
 * @ProcessDef annotation, inputs and outputs, and then routes the bean's progress events into this
 * process's event handler. internalInvoke calls beforeExecute on the bean and then invokes the
 * output method reflectively. Environment, fast cancel and error information are passed to or read
 * from the bean.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.impls.ParametersImpl;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

/**
 * 继承自AbstractAnnotatedProcess类
 * 实现注解流程的基本设定
 * AnnotatedProcess
 *
 */
public class AnnotatedProcess extends AbstractAnnotatedProcess{
    /**
     * The single bean instance this process drives. Every invocation runs against it, so its field
     * state carries over between runs.
     */
    private final AnnotatedProcessBean processBean;
    private final Class<? extends AnnotatedProcessBean> beanClass;
    private final Function<String, String> i18nFunction;

    /**
     * Annotated流程, 解析processBean内定义的输入输出和@ProcessDef注解
     *
     * @param processBean 执行流程的bean
     * @param name        流程名称
     * @param factoryName 该流程所属的工厂名称
     */
    public AnnotatedProcess(AnnotatedProcessBean processBean, Name name, String factoryName) {
        this(processBean, name, factoryName, false);
    }

    /**
     * Annotated流程, 解析processBean内定义的输入输出和@ProcessDef注解
     *
     * @param processBean 执行流程的bean
     * @param name        流程名称
     * @param factoryName 该流程所属的工厂名称
     * @param isDeprecate 是否为废弃流程
     */
    public AnnotatedProcess(AnnotatedProcessBean processBean, Name name, String factoryName, boolean isDeprecate) {
        super(factoryName, name, isDeprecate);

        if (processBean == null) {
            throw new IllegalArgumentException("processBean can not be null.");
        }
        this.processBean = processBean;
        // A null i18n function from the bean is replaced by identity, so getI18nString then
        // returns keys unchanged.
        this.i18nFunction = Optional.ofNullable(processBean.i18nFunction()).orElse(s -> s);
        this.beanClass = (Class<? extends AnnotatedProcessBean>) processBean.getClass();
        // The bean's parametersCreateFunction receives this process. When that function is null, a
        // ParametersImpl bound to this process is used instead.
        this.parameters =
                Optional.ofNullable(processBean.parametersCreateFunction())
                        .map(iProcessIParametersFunction -> iProcessIParametersFunction.apply(this))
                        .orElse(new ParametersImpl(this));

        resolveProcessDefinition();

        resolveInputs();
        resolveOutputs();

        bindBeanListener();
    }
    
    @Override
    protected String getI18nString(String key){
    	return this.i18nFunction.apply(key);
    }

    /**
     * 绑定事件监听器
     */
    private void bindBeanListener() {
        // Each bean event is converted. An indeterminate event carries only the message; otherwise
        // progress, message, remaining time and total time are copied. The event's cancel flag is
        // not passed on.
        this.processBean.setListener(event -> {
            ProcessRunningEvent runningEvent = event.isIndeterminate() ?
                    new ProcessRunningEvent(this, event.getMessage())
                    : new ProcessRunningEvent(this, event.getProgress(), event.getMessage(), event.getRemainTime(), event.getTotalTime());
            eventHandler.fireProcessRunningChanged(runningEvent);
        });
    }

    /**
     * 解析流程标签
     */
    private void resolveProcessDefinition() {
        findOutputMethod();
        // Expects the bean class to carry @ProcessDef, which holds for every class the factory
        // registers. A deprecated flag already passed to the constructor stays set because the
        // next step uses |=.
        ProcessDef processDef = beanClass.getAnnotation(ProcessDef.class);
        resolveProcessDef(processDef);

        // 流程定义声明为废弃或类标记了@Deprecated时，该流程也标记为废弃流程。
        this.isDeprecated |= processDef.isDeprecated() || beanClass.getAnnotation(Deprecated.class) != null;

        resolveVariableContextHandler(processDef);
    }

    /**
     * 查找 流程输出方法
     */
    private void findOutputMethod() {
        // getDeclaredMethods covers only methods declared on the bean class itself and returns
        // them in no fixed order. With several annotated methods, which one is chosen is not
        // guaranteed; the first match ends the scan.
        for (Method method : beanClass.getDeclaredMethods()) {
            OutputDef outputDef = method.getAnnotation(OutputDef.class);
            OutputDefs outputDefs = method.getAnnotation(OutputDefs.class);
            if (outputDef != null || outputDefs != null) {
                this.method = method;
                break;
            }
        }
    }

    /**
     * 执行前调用bean的beforeExecute()，再调用流程输出方法
     *
     * @param objects 参数必填的对象数组
     * @return 输出方法的返回值
     * @throws IllegalAccessException    非法访问异常
     * @throws InvocationTargetException 非法目标异常
     */
    @Override
    protected Object internalInvoke(Object[] objects) throws IllegalAccessException, InvocationTargetException {
        // beforeExecute runs on the calling thread first, so the bean looks up its history by this
        // thread's name before the output method runs with objects as its arguments.
        processBean.beforeExecute();
        return method.invoke(processBean, objects);
    }

    /**
     * 设置流程的运行时环境
     * 仅当环境的类型与bean声明的环境类型一致时才设置
     *
     * @param environment 流程的运行时环境
     */
    @Override
    public void setEnvironment(IEnvironment environment) {
        // The environment is ignored when the bean declares no type or when the runtime class
        // differs. Because equals is used rather than isAssignableFrom, a subclass of the declared
        // type is also rejected.
        if (processBean.getEnvironmentType() == null ||
                !processBean.getEnvironmentType().equals(environment.getClass())) {
            return;
        }
        this.environment = environment;
        this.processBean.setEnvironment(this.environment);
    }

    /**
     * 获取流程的运行时环境
     *
     * @return 返回流程的运行时环境
     */
    @Override
    public IEnvironment getEnvironment() {
        return this.environment;
    }

    /**
     * 获取环境类型
     *
     * @return 获取环境类型
     */
    @Override
    public Class getEnvironmentType() {
        return this.processBean.getEnvironmentType();
    }

    /**
     * 流程快速取消
     * 系统快速结束流程
     */
    @Override
    public void fastCancel() {
        // Delegates to the bean, whose default fastCancel does nothing.
        this.processBean.fastCancel();
    }

    /**
     * 获取执行流程的bean
     *
     * @return 返回执行流程的bean
     */
    public AnnotatedProcessBean getProcessBean() {
        return processBean;
    }

    /**
     * 获取流程的错误信息
     * 如果本流程的错误信息为空，则从bean中读取
     *
     * @return 返回的错误信息
     */
    @Override
    public ErrorInfo getErrorInfo() {
        // The bean's error info is copied here once it is non-null. After that, later changes on
        // the bean are not seen.
        if (errorInfo == null) {
            errorInfo = processBean.getErrorInfo();
        }
        return errorInfo;
    }
}
