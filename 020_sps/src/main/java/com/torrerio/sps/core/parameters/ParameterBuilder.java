/*
 * Declares the typed inputs and outputs of a workflow process. ParameterBuilder.init binds a
 * builder to one IProcess. Each instance method asks ParameterFactory for a single or collection
 * input or output, applies the required flag and default value where given, and adds the result to
 * process.getParameters(). It returns that same object so the caller can keep configuring it. The
 * static collectionInput is the exception: it builds a collection input directly from an item
 * definition and does not register it with any process.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.builder.ParameterFactory;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionInputImpl;
import com.torrerio.sps.core.workflow.IProcess;

/**
 * @Ignore
 */
public class ParameterBuilder {

    /**
     * Set once by the constructor. Every instance method calls getParameters() on it, so a builder
     * made with a null process throws NullPointerException on its first registration.
     */
    private IProcess process;
    /**
     * Fetched from ParameterFactory.instance() when the builder is constructed, and then used for
     * every input and output it creates.
     */
    private ParameterFactory parameterFactory;

    /**
     * Private, so init is the only way to get a builder, and each call to init yields a fresh
     * builder for the given process.
     */
    private ParameterBuilder(IProcess process) {
        this.process = process;
        parameterFactory = ParameterFactory.instance();
    }

    public IProcess getProcess() {
        return process;
    }

    public static ParameterBuilder init(IProcess process) {
        return new ParameterBuilder(process);
    }

    //region default


    public <T> ISingleInput<T> defaultInput(String inputName, Class<T> type, boolean required, T defaultValue) {
        // The factory picks the concrete input for the given name and element type. This method
        // only adjusts the result and registers it.
        ISingleInput<T> input = parameterFactory.createInput(inputName, type);
        input.setRequired(required);

        // The default is applied only when it is non-null, so passing null leaves whatever default
        // the factory-created input already holds.
        Optional.ofNullable(defaultValue).ifPresent(input::setDefaultValue);

        process.getParameters().addInput(input);
        return input;
    }


    /**
     * Passes a null default, so no default value is set and the required flag is kept as given.
     */
    public <T> ISingleInput<T> defaultInput(String inputName, Class<T> type, boolean required) {
        return defaultInput(inputName, type, required, null);
    }

    /**
     * Marks the input as required and sets no default.
     */
    public <T> ISingleInput<T> defaultInput(String inputName, Class<T> type) {
        return defaultInput(inputName, type, true, null);
    }
    //endregion


    //region boolean
    public ISingleInput<Boolean> booleanInput(String inputName, boolean required, boolean defaultValue) {
        ISingleInput<Boolean> input = parameterFactory.createInput(inputName, Boolean.class);
        input.setRequired(required);
        // The primitive argument is autoboxed, so a default is always set. The shorter overloads
        // therefore store false rather than leaving it unset.
        input.setDefaultValue(defaultValue);
        process.getParameters().addInput(input);
        return input;
    }

    public ISingleInput<Boolean> booleanInput(String inputName, boolean required) {
        return booleanInput(inputName, required, false);
    }


    public ISingleInput<Boolean> booleanInput(String inputName) {
        return booleanInput(inputName, true, false);
    }

    public ICollectionInput<Boolean> booleanCollectionInput(String inputName) {
        return booleanCollectionInput(inputName, null);
    }

    public ICollectionInput<Boolean> booleanCollectionInput(String inputName, Class collectionType) {
        // collectionType is forwarded unchanged. The one-argument overload passes null, which
        // leaves the choice of collection class to the factory.
        ICollectionInput<Boolean> input = parameterFactory.createCollectionInput(inputName, Boolean.class, collectionType);
        process.getParameters().addInput(input);
        return input;
    }
    //endregion


    //region int
    public ISingleInput<Integer> integerInput(String inputName, boolean required, int defaultValue) {
        ISingleInput<Integer> input = parameterFactory.createInput(inputName, Integer.class);
        input.setRequired(required);
        // As with booleans, a default is always stored, so the shorter overloads record 0.
        input.setDefaultValue(defaultValue);
        process.getParameters().addInput(input);
        return input;
    }

    public ISingleInput<Integer> integerInput(String inputName, boolean required) {
        return integerInput(inputName, required, 0);
    }


    public ISingleInput<Integer> integerInput(String inputName) {
        return integerInput(inputName, true, 0);
    }

    public ICollectionInput<Integer> integerCollectionInput(String inputName) {
        ICollectionInput<Integer> input = parameterFactory.createCollectionInput(inputName, Integer.class, null);
        process.getParameters().addInput(input);
        return input;
    }

    public ICollectionInput<Integer> integerCollectionInput(String inputName, Class collectionType) {
        ICollectionInput<Integer> input = parameterFactory.createCollectionInput(inputName, Integer.class, collectionType);
        process.getParameters().addInput(input);
        return input;
    }
    //endregion


    //region double
    public ISingleInput<Double> doubleInput(String inputName, boolean required, double defaultValue) {
        ISingleInput<Double> input = parameterFactory.createInput(inputName, Double.class);
        input.setRequired(required);
        input.setDefaultValue(defaultValue);
        process.getParameters().addInput(input);
        return input;
    }

    public ISingleInput<Double> doubleInput(String inputName, boolean required) {
        // The int literal 0 widens to 0.0, so both shorter overloads store a default of 0.0.
        return doubleInput(inputName, required, 0);
    }


    public ISingleInput<Double> doubleInput(String inputName) {
        return doubleInput(inputName, true, 0);
    }

    public ICollectionInput<Double> doubleCollectionInput(String inputName) {
        ICollectionInput<Double> input = parameterFactory.createCollectionInput(inputName, Double.class, null);
        process.getParameters().addInput(input);
        return input;
    }

    public ICollectionInput<Double> doubleCollectionInput(String inputName, Class collectionType) {
        ICollectionInput<Double> input = parameterFactory.createCollectionInput(inputName, Double.class, collectionType);
        process.getParameters().addInput(input);
        return input;
    }
    //endregion


    //region String
    public ISingleInput<String> stringInput(String inputName, boolean required, String defaultValue) {
        ISingleInput<String> input = parameterFactory.createInput(inputName, String.class);
        input.setRequired(required);

        // Unlike the integer and boolean forms, a null default is skipped here rather than stored.
        Optional.ofNullable(defaultValue).ifPresent(input::setDefaultValue);

        process.getParameters().addInput(input);
        return input;
    }

    public ISingleInput<String> stringInput(String inputName, boolean required) {
        // Passes an empty string, which is non-null, so "" is stored as the default. This differs
        // from defaultInput(name, String.class, required), which passes null and sets no default.
        return stringInput(inputName, required, "");
    }


    public ISingleInput<String> stringInput(String inputName) {
        return stringInput(inputName, true, "");
    }

    public ICollectionInput<String> stringCollectioninput(String inputName, Class collectionType) {
        // Registers a collection of String elements. Only the overload that takes a collection
        // type exists for strings.
        ICollectionInput<String> input = parameterFactory.createCollectionInput(inputName, String.class, collectionType);
        process.getParameters().addInput(input);
        return input;
    }
    //endregion


    //region other
    public <T> ICollectionInput<T> defaultCollectionInput(String inputName, Class<T> type, Class collectionType) {
        // Generic form of the typed collection methods: any element type, with the collection
        // class passed through to the factory.
        ICollectionInput<T> input = parameterFactory.createCollectionInput(inputName, type, collectionType);
        process.getParameters().addInput(input);
        return input;
    }

    public <T> ISingleOutput<T> defaultOutput(String outputName, Class<T> type) {
        // Outputs get no required flag or default. They are created and added through addOutput
        // rather than addInput.
        ISingleOutput<T> output = parameterFactory.createOutput(outputName, type);
        process.getParameters().addOutput(output);
        return output;
    }

    public <T> ICollectionOutput<T> defaultCollectionOutput(String outputName, Class<T> type) {
        ICollectionOutput<T> output = parameterFactory.createCollectionOutput(outputName, type);
        process.getParameters().addOutput(output);
        return output;
    }

    /**
     * Static and not bound to a process. It bypasses ParameterFactory, builds the collection
     * definition and input implementation directly, and leaves registration to the caller.
     */
    public static <T> ICollectionInput<T> collectionInput(String name, ISingleDataDefinition<T> itemDataDefinition, Class collectionType) {
        CollectionDataDefinitionImpl<T> collectionDataDefinition =
                new CollectionDataDefinitionImpl<>(itemDataDefinition, collectionType);
        return new CollectionInputImpl<>(name, collectionDataDefinition);
    }
    //endregion

}
