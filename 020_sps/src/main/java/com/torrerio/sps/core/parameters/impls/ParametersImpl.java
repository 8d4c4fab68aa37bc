/*
 * Keeps a process's inputs and outputs keyed by name in insertion-ordered maps, so each list
 * getter returns items in the order they were added. Each getter returns a new list, so callers
 * can change it without changing the stored parameters. The plain getters and the Complete getters
 * return the same contents.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 <p>running parameters of process</p>
 */
public class ParametersImpl implements IParameters {

    private final IProcess process;
    private LinkedHashMap<String, IInput> inputs;
    private LinkedHashMap<String, IOutput> outputs;

    public ParametersImpl(IProcess process) {

        this.process = process;
        inputs = new LinkedHashMap<>();
        outputs = new LinkedHashMap<>();
    }

    @Override
    public IProcess getProcess() {
        return this.process;
    }

    @Override
    public List<IInput> getCompleteInputs() {
        return new ArrayList<>(inputs.values());
    }

    @Override
    public List<String> getCompleteInputNames() {
        return new ArrayList<>(inputs.keySet());
    }

    @Override
    public List<IOutput> getCompleteOutputs() {
        return new ArrayList<>(outputs.values());
    }

    @Override
    public List<String> getCompleteOutputNames() {
        return new ArrayList<>(outputs.keySet());
    }

    @Override
    public IInput getInput(String inputKey) {
        return inputs.get(inputKey);
    }

    @Override
    public boolean containsInput(String inputKey) {
        return inputs.containsKey(inputKey);
    }

    @Override
    public void addInput(IInput input) {
        // A second input with a name already present is ignored, and the first one stays.
        if (!inputs.containsKey(input.getName()))
            inputs.put(input.getName(), input);
    }

    @Override
    public IOutput getOutput(String outputKey) {
        return outputs.get(outputKey);
    }

    @Override
    public boolean containsOutput(String outputKey) {
        return outputs.containsKey(outputKey);
    }

    @Override
    public void addOutput(IOutput output) {
        if (!outputs.containsKey(output.getName()))
            outputs.put(output.getName(), output);
    }

    @Override
    public void addOutput(IOutput output, boolean overwrite) {
        // With overwrite, the newer output replaces the one of the same name but keeps that name's
        // original position, because LinkedHashMap does not reorder on re-insertion. Without
        // overwrite, the first output wins.
        if (overwrite)
            outputs.put(output.getName(), output);
        else
            addOutput(output);
    }

    @Override
    public List<IInput> getInputs() {
        return getCompleteInputs();
    }

    @Override
    public List<String> getInputNames() {
        return getCompleteInputNames();
    }

    @Override
    public List<IOutput> getOutputs() {
        return getCompleteOutputs();
    }

    @Override
    public List<String> getOutputNames() {
        return getCompleteOutputNames();
    }
}
