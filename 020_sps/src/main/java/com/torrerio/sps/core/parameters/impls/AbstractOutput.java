/*
 * Base for outputs. It stores name, title, description, handle limit, output mode and input binder
 * as plain settable state, and leaves the data definition and values to subclasses. Title and
 * description default to the name.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;

public abstract class AbstractOutput<T> implements IOutput<T> {
    private String name;
    private String title;
    private String description;
    /**
     * Starts unbounded; no upper limit applies until setMaxHandles is called.
     */
    private int maxHandles = Integer.MAX_VALUE;

    private IDataProperty dataProperty;

    /**
     * Output mode and input binder stay null until their setters are called.
     */
    private OutputMode outputMode;

    private IInputBinder inputBinder;


    public AbstractOutput(String name) {
        this.name = name;
        this.title = name;
        this.description = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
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
    public int getMaxHandles() {
        return maxHandles;
    }

    @Override
    public void setMaxHandles(int maxHandles) {
        // No range check is made; zero or negative values are stored as given.
        this.maxHandles = maxHandles;
    }

    @Override
    public OutputMode getOutputMode() {
        return outputMode;
    }

    @Override
    public void setOutputMode(OutputMode mode) {
        this.outputMode = mode;
    }

    @Override
    public IInputBinder getInputBinder() {
        return inputBinder;
    }

    @Override
    public void setInputBinder(IInputBinder inputBinder) {
        this.inputBinder = inputBinder;
    }

}
