/*
 * Presents a process's parameters as a loop decorator sees them. Inputs can be swapped one at a
 * time for collection inputs, and every output is exposed as a collection output. Name lists and
 * containment checks delegate to the source parameters. Input lookups consult the replacements
 * first, and outputs come only from the collection copies built once in the constructor. loopInput
 * and resetInput add and remove replacements; adding inputs or outputs directly is not supported.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ParameterBuilder;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionOutputImpl;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoopParameters implements IParameters {
    private LoopProcessDecorator loopProcess;
    private IParameters srcParameters;
    /**
     * Keyed by input name. Holds only names that exist in the source and have a single data
     * definition.
     */
    private Map<String, ICollectionInput> replacedInputs;
    /**
     * The LinkedHashMap keeps the source's complete-output order. It is filled once, so outputs
     * added to the source later are not reflected here.
     */
    private Map<String, ICollectionOutput> collectionOutputs;

    public LoopParameters(LoopProcessDecorator loopProcess, IParameters srcParameters) {
        this.loopProcess = loopProcess;
        this.srcParameters = srcParameters;
        this.replacedInputs = new HashMap<>();
        this.collectionOutputs = new LinkedHashMap<>();
        initCollectionOutputs();
    }

    private void initCollectionOutputs() {
        for (String name : srcParameters.getCompleteOutputNames()) {
            IOutput output = srcParameters.getOutput(name);
            collectionOutputs.put(name, toCollectionOutput(output));
        }
    }

    /**
     * A single definition is wrapped into a collection definition over it, and a collection
     * definition is reused as is. Any other kind yields null, and initCollectionOutputs stores
     * that null under the output's name.
     */
    private ICollectionOutput<?> toCollectionOutput(IOutput<?> o) {
        IDataDefinition definition = o.getDataDefinition();
        ICollectionOutput cOutput = null;
        if (definition instanceof ISingleDataDefinition) {
            CollectionDataDefinitionImpl cDef = new CollectionDataDefinitionImpl((ISingleDataDefinition) definition, null);
            cOutput = new CollectionOutputImpl(o.getName(), cDef);
        } else if (definition instanceof ICollectionDataDefinition) {
            cOutput = new CollectionOutputImpl(o.getName(), (ICollectionDataDefinition) definition);
        }
        if (cOutput != null) {
            cOutput.setTitle(o.getTitle());
        }
        return cOutput;
    }

    public void loopInput(String name, ItemBoundCollectionProvider valueProvider) {
        // Unknown names are ignored, and an existing replacement is kept. A second loopInput for
        // the same name therefore has no effect until resetInput removes the first.
        if (!srcParameters.containsInput(name) || replacedInputs.containsKey(name)) {
            return;
        }
        IInput srcInput = srcParameters.getInput(name);
        IDataDefinition srcDef = srcInput.getDataDefinition();
        // Inputs whose definition is already a collection, or of any other kind, stay unreplaced.
        if (srcDef instanceof ISingleDataDefinition) {
            ICollectionInput cInput = ParameterBuilder.collectionInput(name, (ISingleDataDefinition) srcDef, null);
            cInput.setValueProvider(valueProvider);
            replacedInputs.put(name, cInput);
        }
    }

    public void resetInput(String name) {
        if (!srcParameters.containsInput(name))
            return;
        // Removing a name that was never replaced changes nothing. After removal, getInput returns
        // the source input again.
        if (replacedInputs.containsKey(name)) {
            replacedInputs.remove(name);
        }
    }

    public ICollectionInput getReplacedInput(String toInputName) {
        return replacedInputs.get(toInputName);
    }

    @Override
    public IProcess getProcess() {
        return loopProcess;
    }

    /**
     * Keeps the source complete-input-name order, with replaced inputs substituted in place.
     */
    @Override
    public List<IInput> getCompleteInputs() {
        // Example: with source names [a, b, c] and b replaced, the result is [source a, collection
        // b, source c].
        List<IInput> list = new ArrayList<>();
        for (String name : srcParameters.getCompleteInputNames()) {
            if (!replacedInputs.containsKey(name)) {
                list.add(srcParameters.getInput(name));
            } else {
                list.add(replacedInputs.get(name));
            }
        }
        return list;
    }

    @Override
    public List<String> getCompleteInputNames() {
        return srcParameters.getCompleteInputNames();
    }

    @Override
    public List<IOutput> getCompleteOutputs() {
        List<IOutput> list = new ArrayList<>();
        // Values come out in the source's complete-output order as captured at construction.
        list.addAll(collectionOutputs.values());
        return list;
    }

    @Override
    public List<String> getCompleteOutputNames() {
        return srcParameters.getCompleteOutputNames();
    }

    @Override
    public IInput getInput(String inputKey) {
        if (replacedInputs.containsKey(inputKey)) {
            return replacedInputs.get(inputKey);
        } else if (srcParameters.containsInput(inputKey)) {
            return srcParameters.getInput(inputKey);
        }
        return null;
    }

    @Override
    public boolean containsInput(String inputKey) {
        // Replacements are only ever made for source inputs, so checking the source alone covers
        // them too.
        return srcParameters.containsInput(inputKey);
    }

    @Override
    public void addInput(IInput input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IOutput getOutput(String outputKey) {
        return collectionOutputs.get(outputKey);
    }

    @Override
    public boolean containsOutput(String outputKey) {
        // Answers from the source, while getOutput answers from the captured copies. A name added
        // to the source after construction is therefore reported as contained but maps to null.
        return srcParameters.containsOutput(outputKey);
    }

    @Override
    public void addOutput(IOutput output) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IInput> getInputs() {
        // Returns the complete list, not only the entries named by getInputNames.
        return getCompleteInputs();
    }

    @Override
    public List<String> getInputNames() {
        return srcParameters.getInputNames();
    }

    @Override
    public List<IOutput> getOutputs() {
        return getCompleteOutputs();
    }

    @Override
    public List<String> getOutputNames() {
        return srcParameters.getOutputNames();
    }
}
