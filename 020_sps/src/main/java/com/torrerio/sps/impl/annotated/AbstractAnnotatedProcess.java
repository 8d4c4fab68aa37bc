/*
 * Turns one reflected Java method, described by annotations, into an IProcess whose inputs and
 * outputs can be wired into a workflow. Subclasses set the method field and call the protected
 * resolve methods: resolveProcessDef for metadata, resolveInputs for parameters, and
 * resolveOutputs for results. Those calls fill four maps linking parameters, InputDefs, OutputDefs
 * and the built IInput and IOutput objects. At execute time, getValues reads each parameter's
 * value from those inputs and internalExecute invokes the method under data locks. processResult
 * then copies the return value or parameter values into the outputs.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.config.GPAConfigManager;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.executor.DataLockManager;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ParameterBuilder;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.parameters.impls.ParametersImpl;
import com.torrerio.sps.core.parameters.impls.ProcessEventHandler;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.workflow.DataBindingLocalization;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.impls.EmptyInputBinder;
import com.torrerio.sps.core.workflow.impls.EmptyProcessVariableContextHandler;
import com.torrerio.sps.impl.annotated.annotation.AnnotatedParameterBuilder;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.InputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ParameterBuilderDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAnnotatedProcess implements IProcess {
    
    private static final Logger logger = LoggerFactory.getLogger(AbstractAnnotatedProcess.class);
    
    /**
     * Defaults to 1.0 and is replaced by resolveProcessDef; compatibleVersion follows the same
     * rule.
     */
    protected double version=1.0;
    protected double compatibleVersion=1.0;
    protected ProcessEventHandler eventHandler;
    protected Method method;
    protected Name name;
    protected String title;
    protected String description;
    protected String factory;
    protected IParameters parameters;
    protected ParameterBuilder spsBuilder;
    /**
     * Holds only parameters annotated with InputDefs. In getParameterValue, an entry here means
     * the value is assembled by the builder from several inputs rather than read from a single
     * input.
     */
    protected Map<Parameter, AnnotatedParameterBuilder> builderMap;
    /**
     * Lists each parameter's InputDefs in resolution order; for a plain InputDef parameter the
     * list has one element.
     */
    protected Map<Parameter, List<InputDef>> paramInputMap;
    /**
     * Lookup from annotation instance to the built input. getParameterValue and the data-lock step
     * in internalExecute both read inputs through this map.
     */
    protected Map<InputDef, IInput> inputDefMap;
    /**
     * Every output that resolved successfully. processResult walks this map, so an OutputDef whose
     * output failed to build is simply absent and never receives a value.
     */
    protected Map<OutputDef, IOutput> outputDefMap;
    protected boolean isDeprecated;
    protected IEnvironment environment;
    protected ErrorInfo errorInfo;
    protected IProcessVariableContextHandler variableContextHandler;
    
    /**
     * Creates empty maps and the parameter builder, but reads no annotations. Until the resolve
     * methods run, the process has no inputs or outputs and no title.
     */
    public AbstractAnnotatedProcess(String factory, Name name,
                       boolean isDeprecated) {
        this.factory = factory;
        this.name = name;
        this.isDeprecated = isDeprecated;
        
        spsBuilder = ParameterBuilder.init(this);
        builderMap = new HashMap<>();
        paramInputMap = new HashMap<>();
        inputDefMap = new HashMap<>();
        outputDefMap = new HashMap<>();
        this.eventHandler = new ProcessEventHandler();
        
        // ParametersImpl receives this process, and getInputs and getOutputs delegate to it. The
        // built inputs and outputs therefore become visible only through whatever spsBuilder
        // registers there, not through the local maps.
        this.parameters = new ParametersImpl(this);
    }
    
    /**
     * Every caption and description read from an annotation passes through this method before it
     * is stored on the process, an input or an output.
     */
    protected abstract String getI18nString(String originalString);
    
    protected void resolveProcessDef(ProcessDef processDef) {
        version=processDef.version();
        compatibleVersion=processDef.compatibleVersion();
        // An empty caption falls back to the process name. For example, caption "" with name
        // "Buffer" localizes "Buffer".
        title = getI18nString(
                StringUtils.isNullOrEmpty(processDef.caption()) ?
                        processDef.name() : processDef.caption());
        description = getI18nString(processDef.description());
        // The |= keeps a deprecation flag passed to the constructor; the annotation can only turn
        // the flag on, never off.
        isDeprecated |= processDef.isDeprecated();
        isDeprecated |= method != null && method.getAnnotation(Deprecated.class) != null;
    }
    
    protected void resolveVariableContextHandler(ProcessDef processDef) {
        Class handlerClass = processDef.variableHandler();
        // EmptyProcessVariableContextHandler marks "no handler". variableContextHandler then stays
        // null, and getProcessVariableContextHandler returns null.
        if (handlerClass.equals(EmptyProcessVariableContextHandler.class)) {
            return;
        }
        variableContextHandler = (IProcessVariableContextHandler) ReflectUtils.tryNewInstance(handlerClass);
    }
    
    /**
     * Resolves parameters in declaration order, so each parameter's list in paramInputMap follows
     * the order of the annotations on it.
     */
    protected void resolveInputs() {
        Parameter[] methodParameters = method.getParameters();
        Arrays.stream(methodParameters).forEach(this::resolveParameter);
    }
    
    /**
     * Handles three cases. InputDefs needs a ParameterBuilderDef and yields several inputs
     * combined into one argument. A single InputDef yields one input. An unannotated parameter
     * goes to the resolveNoDefParameter hook.
     */
    private void resolveParameter(Parameter parameter) {
        InputDefs inputDefs = parameter.getAnnotation(InputDefs.class);
        if (inputDefs != null) {
            AnnotatedParameterBuilder builder = null;
            ParameterBuilderDef builderDef =
                    parameter.getAnnotation(ParameterBuilderDef.class);
            if (builderDef != null) {
                Class builderClass = builderDef.value();
                try {
                    builder = (AnnotatedParameterBuilder) builderClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    logger.error(e.getMessage(),e);
                }
            }
            // builder stays null both when ParameterBuilderDef is absent and when instantiation
            // failed, having been only logged. Either case aborts resolution with
            // IllegalArgumentException.
            if (builder == null) {
                String message = "parameterBuilder must be specified.";
                logger.error(message);
                throw new IllegalArgumentException(message);
            }
            builderMap.put(parameter, builder);
            resolveInputDefs(inputDefs, parameter);
        } else {
            InputDef inputDef = parameter.getAnnotation(InputDef.class);
            if (inputDef != null) {
                createInput(inputDef, parameter);
            } else {
                resolveNoDefParameter(parameter);
            }
        }
    }
    
    /**
     * 处理未申明成InputDef的参数，默认不做处理
     *
     * @param parameter 方法参数
     */
    protected void resolveNoDefParameter(Parameter parameter) {
    }
    
    /**
     * Every InputDef in the group is created against the same method parameter, so one argument
     * gets several inputs.
     */
    private void resolveInputDefs(InputDefs inputDefs, Parameter methodParameter) {
        Arrays.stream(inputDefs.value())
              .forEach(inputDef -> createInput(inputDef, methodParameter));
    }
    
    /**
     * A null input is logged and skipped, so it never enters paramInputMap or inputDefMap.
     */
    private void registerInput(InputDef inputDef, Parameter parameter, IInput input) {
        if (input == null) {
            logger.error("The input " + inputDef.name() + " failed to build.");
            return;
        }
        Class clazz = parameter.getType();
        String caption = getI18nString(inputDef.caption());
        // Only applies under Chinese properties to boolean or Boolean parameters. When the
        // localized caption begins with the String_YesOrNo text, two leading characters are
        // removed.
        if (Properties.isChinese() &&
                (clazz.equals(Boolean.class) || clazz.equals(boolean.class))) {
            String yesOrNo = CoreProperties.getString("String_YesOrNo");
            if (caption.startsWith(yesOrNo)) {
                // drop the yes/no prefix from boolean captions
                caption = caption.substring(2);
            }
        }
        input.setTitle(caption);
        input.setDescription(getI18nString(inputDef.description()));
        // Collect input to paramInputMap
        paramInputMap.computeIfAbsent(parameter, param -> new ArrayList<>()).add(inputDef);
        inputDefMap.put(inputDef, input);
    }
    
    /**
     * Picks the input's element or value type from the parameter type and the annotation's
     * dataType. Arrays and Collections get collection inputs; everything else gets a single input
     * with an optional default. The chosen type then drives the data property and the required
     * flag.
     */
    private void createInput(InputDef inputDef, Parameter methodParameter) {
        IInput input;
        IDataProperty property;
        Class<?> clazz = methodParameter.getType();
        Class<?> dataType;
        // For arrays, the annotation's dataType is used only when it fits the component type. For
        // example, a Number[] parameter with dataType Integer gives Integer. An int[] parameter
        // with the default Object dataType falls back to the component int, passed through
        // getWrapperClass, without a warning.
        if (clazz.isArray()) {
            if (clazz.getComponentType().isAssignableFrom(inputDef.dataType())) {
                dataType = ClassUtils.getWrapperClass(inputDef.dataType());
            } else {
                if (inputDef.dataType() != Object.class) {
                    logger.warn("dataType of {} is illegal in process: {}-{}",
                                inputDef.name(), getFactory(), getName());
                }
                dataType = ClassUtils.getWrapperClass(clazz.getComponentType());
            }
            input = spsBuilder.defaultCollectionInput(inputDef.name(), dataType, clazz);
            input.setRequired(inputDef.isRequired());
        } else if (Collection.class.isAssignableFrom(clazz)) {
            dataType = ClassUtils.getWrapperClass(inputDef.dataType());
            if (dataType == Object.class) {
                logger.warn(CoreProperties.getString("String_dataType_illegal"),
                            inputDef.name());
            }
            input = spsBuilder.defaultCollectionInput(inputDef.name(), dataType, null);
            input.setRequired(inputDef.isRequired());
        } else {
            // Parameters built through InputDefs always use the annotation's dataType. Otherwise
            // the annotation type is used when it fits the parameter type: an Object parameter
            // with dataType String gives String, while a String parameter with dataType Object
            // keeps String.
            dataType = methodParameter.getAnnotation(InputDefs.class) != null ||
                    clazz.isAssignableFrom(inputDef.dataType()) ?
                    inputDef.dataType() : clazz;
            dataType = ClassUtils.getWrapperClass(dataType);
            input = spsBuilder.defaultInput(inputDef.name(), dataType, inputDef
                    .isRequired());
            // A String default is used as written. Other types need a String convertor from
            // Convertors; if none is found, no default is set and no error is logged.
            if (!StringUtils.isNullOrEmpty(inputDef.defaultValue())) {
                if (dataType.equals(String.class)) {
                    input.setDefaultValue(inputDef.defaultValue());
                } else {
                    Optional.ofNullable(Convertors.instance().find(dataType,String.class))
                            .map(convertor -> convertor.valueOf(inputDef.defaultValue()))
                            .ifPresent(input::setDefaultValue);
                }
            }
        }
        property = DataPropertyFactoryManager.instance()
                .getProperty(dataType, inputDef.meta(), inputDef.jsonMeta());
        input.getDataDefinition().setDataProperty(property);
        // A single input whose default value passes the data property's validation, or that has no
        // property, is marked not required. The default can then stand in for a missing value.
        if (input instanceof ISingleInput) {
            if (input.getDefaultValue() != null) {
                IDataProperty singleProperty =
                        input.getDataDefinition().getDataProperty();
                if (singleProperty == null ||
                        singleProperty.validateValue(input.getDefaultValue())) {
                    input.setRequired(false);
                }
            }
        }
        input.setDataBinding(parseDataBinding(inputDef));
        registerInput(inputDef, methodParameter, input);
    }
    
    /**
     * Expects exactly four colon-separated parts: the first, a NameImpl from the second and third,
     * and the fourth. For example, "a:b:c:d" builds a binding, while "a:b:c" or an empty string
     * gives null, meaning no binding.
     */
    private DataBindingLocalization parseDataBinding(InputDef inputDef){
        if(!StringUtils.isNullOrEmpty(inputDef.dataBinding())){
            String[] bindings = inputDef.dataBinding().split(":");
            if(bindings.length!=4){
                return null;
            }
            DataBindingLocalization dataBindingDefined = new DataBindingLocalization(bindings[0], new NameImpl(bindings[1],bindings[2]), bindings[3]);
            return dataBindingDefined;
        }else
            return null;
    }
    /**
     * OutputDefs takes precedence over a lone OutputDef. With neither annotation, an error is
     * logged and the process ends up with no outputs, without throwing.
     */
    protected void resolveOutputs() {
        OutputDefs outputDefs = method.getAnnotation(OutputDefs.class);
        if (outputDefs != null) {
            Arrays.stream(outputDefs.value()).forEach(this::resolveOutput);
        } else {
            OutputDef outputDef = method.getAnnotation(OutputDef.class);
            if (outputDef == null) {
                String message = "Method must be annotated by OutputDefs or OutputDef.";
                logger.error(message);
                return;
            }
            resolveOutput(outputDef);
        }
    }
    
    /**
     * Builds the output from either a parameter or the return value, then attaches a binder, a
     * data property and an output mode before registering it in outputDefMap. Any failure before
     * registration only logs, leaving that output out of processResult.
     */
    private void resolveOutput(OutputDef outputDef) {
        OutputMode outputMode = outputDef.outputMode();
        IOutput output = null;
        if (outputDef.outputSourceType() == OutputSourceType.PARAMETER) {
            output = createParameterOutput(outputDef);
            // A parameter-sourced output holds an argument object the method received, so CREATE
            // is downgraded to UNKNOWN.
            if (outputMode == OutputMode.CREATE) {
                outputMode = OutputMode.UNKNOWN;
            }
        } else if (outputDef.outputSourceType() == OutputSourceType.RETURN) {
            output = createReturnOutput(outputDef);
        }
        if (output == null) {
            logger.error("The output " + outputDef.name() + " failed to build.");
            return;
        }
        if (output.getDataDefinition() == null) {
            logger.error("The output " + output.getName() + "'s dataDefinition can not be null.");
            return;
        }
        // output binder
        try {
            // 通过注解设置output的binder
            IInputBinder binder;
            Class binderClass = outputDef.binder();
            binder = (IInputBinder) binderClass.newInstance();
            // A custom binder on a parameter-sourced output is logged as an error, and bindInputs
            // is skipped. The instance is still attached by the next statement; an
            // EmptyInputBinder on a parameter source does get bindInputs.
            if(outputDef.outputSourceType() == OutputSourceType.PARAMETER && binderClass != EmptyInputBinder.class) {
                LoggerUtils.getLogger(getClass()).error(
                        "can't config binder when outputSourceType is OutputSourceType.PARAMETER in Process {}", getName());
            }else {
                binder.bindInputs(this,outputDef.bindInputs());
            }
            output.setInputBinder(binder);
        } catch (InstantiationException | IllegalAccessException e) {
            LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
        }
        
        // The data property is looked up from the type chosen when the output was created, not
        // from the annotation's dataType directly.
        Class type = output.getDataDefinition().getType();
        IDataProperty property = DataPropertyFactoryManager.instance()
                .getProperty(type, outputDef.meta(), outputDef.jsonMeta());
        output.getDataDefinition().setDataProperty(property);
        output.setOutputMode(outputMode);
        outputDefMap.put(outputDef, output);
    }
    
    /**
     * Returns null for a void method, which resolveOutput logs and skips. A Map return with a
     * non-Object dataType yields one named entry per OutputDef. An array return with outputSource
     * at or above zero yields one element.
     */
    private IOutput createReturnOutput(OutputDef outputDef) {
        Class returnType = method.getReturnType();
        if (returnType.equals(void.class)) {
            logger.error(
                    "Return can not be void when the value of outputSource is OutputSourceType.RETURN.");
            return null;
        }
        IOutput output;
        Class outputDataType = ClassUtils.getWrapperClass(outputDef.dataType());
        // Each OutputDef on a Map-returning method describes one map entry whose key is the output
        // name, read later in setOutputValueFromReturn. An array dataType therefore gives a
        // collection of its component type.
        if (Map.class.isAssignableFrom(returnType) &&
                outputDataType != Object.class) {
            if (outputDataType.isArray()) {
                output = spsBuilder.defaultCollectionOutput(outputDef.name(),
                        outputDataType.getComponentType());
            } else {
                if (ClassUtils.isCollection(outputDataType)) {
                    output = spsBuilder.defaultCollectionOutput(outputDef.name(),
                            Object.class);
                } else {
                    output = spsBuilder.defaultOutput(outputDef.name(), outputDataType);
                }
            }
        } else if (ClassUtils.isCollection(returnType)) {
            if (returnType.isArray()) {
                // outputSource at or above zero selects one element of the returned array, so the
                // output is single-valued and typed by the annotation's dataType. The default,
                // below zero, exposes the whole array as a collection.
                if (outputDef.outputSource() > -1) {
                    warnIllegalDataType(outputDef);
                    output = spsBuilder.defaultOutput(outputDef.name(), outputDataType);
                } else {
                    output = spsBuilder.defaultCollectionOutput(outputDef.name(),
                            ClassUtils.getWrapperClass(returnType.getComponentType()));
                }
            } else {
                // A returned collection that is not an array has no readable element type here, so
                // the annotation's dataType is used.
                warnIllegalDataType(outputDef);
                output = spsBuilder.defaultCollectionOutput(outputDef.name(), outputDataType);
            }
        } else {
            output = spsBuilder.defaultOutput(outputDef.name(),
                    ClassUtils.getWrapperClass(returnType));
        }
        output.setTitle(getI18nString(outputDef.caption()));
        output.setDescription(getI18nString(outputDef.description()));
        return output;
    }
    
    /**
     * Rejects an out-of-range outputSource with IndexOutOfBoundsException, so
     * setOutputValueFromParameter can index parameterValues without its own check. For example, a
     * method with 3 parameters accepts indices 0 to 2, and 3 throws.
     */
    private IOutput createParameterOutput(OutputDef outputDef) {
        IOutput output;
        Parameter[] parameters = method.getParameters();
        int outputIndex = outputDef.outputSource();
        if (outputIndex < 0 || outputIndex > parameters.length-1) {
            String message = "OutputSourceIndex is outside the index range of the parameters.";
            logger.error(message);
            throw new IndexOutOfBoundsException(message);
        }
        Parameter parameter = parameters[outputIndex];
        // Array parameters take their element type from the component type. Other collections fall
        // back to the annotation's dataType, with a warning when it is Object.
        if (ClassUtils.isCollection(parameter.getType())) {
            if (parameter.getType().isArray()) {
                output = spsBuilder.defaultCollectionOutput(outputDef.name(),
                        ClassUtils.getWrapperClass(parameter.getType().getComponentType()));
            } else {
                warnIllegalDataType(outputDef);
                output = spsBuilder.defaultCollectionOutput(outputDef.name(),
                        ClassUtils.getWrapperClass(outputDef.dataType()));
            }
        } else {
            output = spsBuilder.defaultOutput(outputDef.name(),
                    ClassUtils.getWrapperClass(parameter.getType()));
        }
        output.setTitle(getI18nString(outputDef.caption()));
        output.setDescription(getI18nString(outputDef.description()));
        return output;
    }
    
    /**
     * Logs the localized String_dataType_illegal message, which takes the output name, only when
     * dataType is left as Object.
     */
    private void warnIllegalDataType(OutputDef outputDef) {
        if (outputDef.dataType() == Object.class) {
            logger.warn(CoreProperties.getString("String_dataType_illegal"),
                        outputDef.name());
        }
    }
    
    @Override
    public boolean isDeprecated() {
        return isDeprecated;
    }
    
    @Override
    public double getVersion() {
        return this.version;
    }
    
    @Override
    public double getCompatibleVersion() {
        return this.compatibleVersion;
    }
    
    @Override
    public String getShortName() {
        return name.getSimpleName();
    }
    
    @Override
    public Name getName() {
        return name;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public void setTitle(String label) {
        this.title = label;
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    @Override
    public void setDescription(String description) {
        this.description = description;
    }
    
    @Override
    public IParameters getParameters() {
        return parameters;
    }
    
    @Override
    public List<IInput> getInputs() {
        return parameters.getInputs();
    }
    
    @Override
    public List<IOutput> getOutputs() {
        return parameters.getOutputs();
    }
    
    @Override
    public String getFactory() {
        return factory;
    }
    
    @Override
    public IEnvironment getEnvironment() {
        return environment;
    }
    
    /**
     * Runs in five steps: optional cleanup of existing bound data, resetting errorInfo, clearing
     * outputs, invoking with values from the inputs, and filling outputs. Returns false when
     * processResult rejects the result; an ExecutionInterruptedException from internalExecute
     * propagates.
     */
    @Override
    public boolean execute() throws ExecutionInterruptedException {
        try {
            // When overwrite is configured, existing data behind each output's binder is cleaned
            // first. Any exception there is logged and swallowed, so the run continues.
            if (GPAConfigManager.getInstance().getExecutionConfiguration().isOverwriteExistsData()) {
                for (IOutput output : getOutputs()) {
                    IInputBinder binder = output.getInputBinder();
                    if (binder != null && binder.exists()) {
                        binder.cleanData();
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
        this.errorInfo = null;
        // Clearing before invocation keeps a failed or partly filled run from exposing values left
        // over from a previous execution.
        getOutputs().forEach(IOutput::clearOutput);
        Object[] parameterValues = getValues();
        Object returnObj = internalExecute(parameterValues);
        if (processResult(parameterValues, returnObj)) {
            return true;
        }
        // Set only on the false path; a successful run leaves errorInfo null after the reset
        // above.
        this.errorInfo = getErrorInfo();
        return false;
    }
    
    /**
     * Locks the data referenced by the inputs, invokes the method, and always unlocks in finally,
     * even when the invocation throws. Any failure is rethrown as ExecutionInterruptedException;
     * for InvocationTargetException the method's own exception becomes the cause and message.
     */
    protected Object internalExecute(Object[] parameterValues)
            throws ExecutionInterruptedException {
        Object result;
        try {
            DataLockManager.LockObject[] lockObjects =
                    AnnotatedProcessUtils.buildLockObjects(inputDefMap);
            try {
                DataLockManager.lock(lockObjects);
                // setAccessible allows invoking a non-public method; the previous flag is restored
                // after a normal return.
                boolean isAccessible = method.isAccessible();
                method.setAccessible(true);
                result = internalInvoke(parameterValues);
                method.setAccessible(isAccessible);
            } finally {
                DataLockManager.unlock(lockObjects);
            }
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof ExecutionInterruptedException) {
                throw new ExecutionInterruptedException(e.getTargetException().getMessage(),
                        e.getTargetException());
            } else {
                throw new ExecutionInterruptedException(e.getTargetException().getMessage(),
                        e.getTargetException());
            }
        } catch (Exception e) {
            throw new ExecutionInterruptedException(e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * Passes null as the target, so this default works only for static methods; subclasses can
     * override it to supply an instance.
     */
    protected Object internalInvoke(Object[] parameterValues)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null, parameterValues);
    }
    
    /**
     * Builds the argument array in declaration order so it lines up with method.invoke. A
     * parameter without InputDef or InputDefs gets null unless getParameterValue is overridden.
     */
    protected Object[] getValues() {
        Parameter[] methodParameters = method.getParameters();
        Object[] result = new Object[methodParameters.length];
        for (int i = 0; i < methodParameters.length; i++) {
            Parameter methodParameter = methodParameters[i];
            result[i] = getParameterValue(methodParameter);
        }
        return result;
    }
    
    /**
     * Stops at the first output that cannot be filled and returns false. Outputs already filled by
     * then keep their values, and HashMap iteration order decides which ones those are.
     */
    protected boolean processResult(Object[] parameterValues, Object returnObj) {
        for (Map.Entry<OutputDef, IOutput> entry : outputDefMap.entrySet()) {
            OutputDef outputDef = entry.getKey();
            IOutput output = entry.getValue();
            if (outputDef.outputSourceType() == OutputSourceType.RETURN) {
                if (!setOutputValueFromReturn(returnObj, outputDef, output)) {
                    return false;
                }
            } else if (entry.getKey().outputSourceType() == OutputSourceType.PARAMETER) {
                if (!setOutputValueFromParameter(parameterValues, outputDef, output)) {
                    return false;
                }
            }
        }
        // With no RETURN-sourced output and a boolean or Boolean return type, the returned boolean
        // becomes the success flag. For example, Boolean.FALSE or null gives false, and true gives
        // true.
        if (outputDefMap.keySet().parallelStream()
                        .noneMatch(def -> def.outputSourceType()
                                             .equals(OutputSourceType.RETURN)) &&
                ClassUtils.getPrimitiveClass(method.getReturnType()).equals(boolean.class)){
            return (returnObj != null && !returnObj.equals(false) && !returnObj.equals(
                    Boolean.FALSE));
        }
        return true;
    }
    
    @SuppressWarnings("unchecked")
    private boolean setOutputValueFromReturn(Object returnObj, OutputDef outputDef,
                                             IOutput<?> output) {
        Object value;
        // For a Map return, each output reads the entry named after it. An array value is checked
        // by its component type; a value whose wrapped class is not assignable to the output's
        // type fails the whole run.
        if (returnObj instanceof Map && outputDef.dataType() != Object.class) {
            value = ((Map) returnObj).get(outputDef.name());
            if (value != null) {
                Class clazz = value.getClass();
                if (clazz.isArray()) {
                    clazz = clazz.getComponentType();
                }
                clazz = ClassUtils.getWrapperClass(clazz);
                if (!output.getDataDefinition().getType().isAssignableFrom(clazz)) {
                    logger.error(
                            "Process definition error: Map value's type is {} but outputDef" +
                                    ".dataType() is {} whose name is {}.{}",
                            clazz, outputDef.dataType(), getShortName(),
                            outputDef.name());
                    return false;
                }
            }
        } else {
            // Mirrors createReturnOutput. A non-negative outputSource picks one array element, for
            // example index 2 of a 2-element array fails with String_outputSource_illegal.
            // Otherwise the whole return value is used.
            if (returnObj != null && returnObj.getClass().isArray() &&
                    -1 < outputDef.outputSource()) {
                if (outputDef.outputSource() >= Array.getLength(returnObj)) {
                    logger.error(
                            CoreProperties.getString("String_outputSource_illegal"),
                            outputDef.name(), Array.getLength(returnObj),
                            outputDef.outputSource());
                    return false;
                }
                value = Array.get(returnObj, outputDef.outputSource());
            } else {
                value = returnObj;
            }
        }
        // A null value is accepted only when the OutputDef is nullable; otherwise the run fails
        // with String_outputNotNullable.
        if (value == null && !outputDef.nullable()) {
            logger.error(CoreProperties.getString("String_outputNotNullable"),
                    getTitle(), output.getTitle());
            return false;
        }
        output.setValue(value);
        return true;
    }
    
    @SuppressWarnings("unchecked")
    private boolean setOutputValueFromParameter(Object[] parameterValues, OutputDef outputDef,
                                                IOutput<?> output) {
        // The index was range-checked against the method's parameters in createParameterOutput,
        // and parameterValues from getValues has one slot per parameter. The value is the argument
        // object after the method has run on it.
        Object value = parameterValues[outputDef.outputSource()];
        if (!outputDef.nullable() && value == null) {
            logger.error(CoreProperties.getString("String_outputNotNullable"),
                    getTitle(), output.getTitle());
            return false;
        }
        output.setValue(value);
        return true;
    }
    
    /**
     * Parameters without a builder take the value of their first and only input. Parameters with a
     * builder get a map of InputDef name to input value, which the builder turns into a single
     * argument. For example, inputs "x" and "y" give {x=…, y=…}.
     */
    protected Object getParameterValue(Parameter parameter) {
        Object result = null;
        AnnotatedParameterBuilder paramBuilder = builderMap.get(parameter);
        List<InputDef> inputDefs = paramInputMap.get(parameter);
        if (paramBuilder == null) {
            // Reached for parameters left to resolveNoDefParameter, or whose only input failed to
            // build. The error is logged and null is passed as the argument.
            if (inputDefs == null || inputDefs.size() == 0) {
                logger.error(MessageFormat.format(
                        "There must be an InputDef or InputDefs annotation on parameter {0}.", parameter.getName()));
                return result;
            }
            InputDef inputDef = inputDefs.get(0);
            IInput input = inputDefMap.get(inputDef);
            result = input.getValue();
        } else {
            Map<String, Object> values = new HashMap<>();
            for (InputDef inputDef : inputDefs) {
                IInput input = inputDefMap.get(inputDef);
                values.put(inputDef.name(), input.getValue());
            }
            result = paramBuilder.build(values);
        }
        return result;
    }
    
    @Override
    public IProcessVariableContextHandler getProcessVariableContextHandler() {
        return variableContextHandler;
    }
    
    @Override
    public void addProcessRunningListener(ProcessRunningListener listener) {
        // Listeners are held by eventHandler; nothing in this class fires events to them.
        this.eventHandler.addProcessRunningListener(listener);
    }
    
    @Override
    public void removeProcessRunningListener(ProcessRunningListener listener) {
        this.eventHandler.removeProcessRunningListener(listener);
    }
}
