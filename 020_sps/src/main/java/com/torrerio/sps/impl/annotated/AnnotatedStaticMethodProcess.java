/*
 * Wraps one static method, found by reflection, as an executable process whose definition comes
 * from the method's ProcessDef annotation. The constructor resolves inputs, outputs and the
 * variable context handler once. Each execute does three things: it binds a fresh context if the
 * method declares a context parameter, lets the superclass invoke the method through
 * internalInvoke and getParameterValue, and afterwards keeps the context's ErrorInfo before
 * dropping the context. Progress the method reports through its context becomes
 * ProcessRunningEvents, and fastCancel forwards to whatever cancel hook the method registered.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.MessageFormat;

public class AnnotatedStaticMethodProcess extends AbstractAnnotatedProcess {

    /**
     * Kept past construction so getErrorInfo can fall back to the registry's default ErrorInfo.
     */
    private final ProcessRegistry registry;
    /**
     * Non-null only from bindContext until execute ends; fastCancel and getParameterValue read it
     * while the method runs.
     */
    private AnnotatedStaticMethodProcessContext context;
    private final String resourceBundleName;

    public AnnotatedStaticMethodProcess(ProcessRegistry registry, Method method, Name name) {
        this(registry, method, name, false);
    }

    public AnnotatedStaticMethodProcess(ProcessRegistry registry, Method method, Name name, boolean isDeprecated) {
        super(registry.getName(), name, isDeprecated);
        this.registry = registry;
        this.method = method;
        this.resourceBundleName = registry.getResourceBundleName();
        // Runs after the fields are assigned because resolution reads the method's ProcessDef
        // annotation.
        resolveDefinitions();
    }


    private void resolveDefinitions() {
        ProcessDef processDef = method.getAnnotation(ProcessDef.class);

        resolveProcessDef(processDef);
        resolveVariableContextHandler(processDef);
        resolveInputs();
        resolveOutputs();
    }

    @Override
    protected String getI18nString(String key) {
        return Properties.getString(resourceBundleName, key);
    }

    @Override
    public IProcessVariableContextHandler getProcessVariableContextHandler() {
        return this.variableContextHandler;
    }

    /**
     * A parameter without an input definition is only accepted when it has the context type, which
     * getParameterValue fills in at run time; any other type fails at construction with
     * IllegalArgumentException.
     */
    @Override
    protected void resolveNoDefParameter(Parameter param) {
        if (param.getType().equals(AnnotatedStaticMethodProcessContext.class)) {
            return;
        }
        String message = MessageFormat.format("parameter {0} must be annotated by InputDef.", param.getName());
        throw new IllegalArgumentException(message);
    }

    /**
     * bindContext must come before super.execute so the context exists when parameter values are
     * resolved.
     */
    @Override
    public boolean execute() throws ExecutionInterruptedException {
        try {
            bindContext();
            return super.execute();
        } finally {
            if (context != null) {
                context.setFastCancel(null);
                if (errorInfo == null) {
                    errorInfo = context.getErrorInfo();
                }
                context = null;
            }
        }
    }

    @Override
    public void fastCancel() {
        // Does nothing when no run is active or the method registered no cancel hook; the hook
        // runs on the caller's thread.
        Optional.ofNullable(context).map(AnnotatedStaticMethodProcessContext::getFastCancel).ifPresent(Runnable::run);
    }

    private void bindContext() {
        // Without a context parameter, context stays null and no listener is installed; with
        // several, a new context is made per match and the last one is passed to all of them.
        Parameter[] parameters = method.getParameters();
        for (Parameter param : parameters) {
            if (param.getType().equals(AnnotatedStaticMethodProcessContext.class)) {
                context = createContext();
            }
        }
    }

    @Override
    protected Object internalInvoke(Object[] parameters) throws IllegalAccessException, InvocationTargetException {
        // The null receiver relies on the method being static; for an instance method
        // Method.invoke throws NullPointerException.
        return method.invoke(null, parameters);
    }

    @Override
    protected Object getParameterValue(Parameter param) {
        Object value;
        if (param.getType().equals(AnnotatedStaticMethodProcessContext.class)) {
            value = context;
        } else {
            value = super.getParameterValue(param);
        }
        return value;
    }

    /**
     * Created on the thread calling execute, so the context's history helper is looked up by that
     * thread's name.
     */
    private AnnotatedStaticMethodProcessContext createContext() {
        AnnotatedStaticMethodProcessContext context = new AnnotatedStaticMethodProcessContext();
        // An indeterminate report becomes an event with only the message; otherwise progress,
        // remaining time and total time are passed as well.
        context.setAnnotatedRunningListener(event -> {
            ProcessRunningEvent processEvent;
            if (event.isIndeterminate()) {
                processEvent = new ProcessRunningEvent(AnnotatedStaticMethodProcess.this, event.getMessage());
            } else {
                processEvent = new ProcessRunningEvent(AnnotatedStaticMethodProcess.this, event.getProgress(), event.getMessage(), event.getRemainTime(), event.getTotalTime());
            }

            eventHandler.fireProcessRunningChanged(processEvent);
            // Copies the cancel flag back so the running method can see that a listener asked it
            // to stop.
            event.setCancel(processEvent.isCancel());
        });
        context.setEnvironment(getEnvironment());
        return context;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        // The first result is cached. An ErrorInfo set by the method on its context wins over the
        // registry default. The context is null after execute, so the ErrorInfo it held is kept
        // when the run ends.
        if (errorInfo == null) {
            errorInfo = Optional.ofNullable(context).map(AnnotatedStaticMethodProcessContext::getErrorInfo).orElse(registry.getErrorInfo());
        }
        return errorInfo;
    }
}
