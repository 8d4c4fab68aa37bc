/*
 * Base for processes: every constructor builds or takes a Name, then creates the parameter set
 * bound to this process and the event handler that holds running listeners. Inputs and outputs are
 * read from the parameter set. Title and description are read and written on the Name object
 * rather than kept on the process. getFactory throws until a subclass overrides it.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.impls.ParametersImpl;
import com.torrerio.sps.core.parameters.impls.ProcessEventHandler;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.List;

public abstract class AbstractProcess implements IProcess {

	protected double version = 1.0D;
	protected double compatibleVersion = 1.0D;
	protected IParameters parameters;
	protected Name name;
	protected String title;
	protected String description;
	protected ProcessEventHandler eventHandler;
	
	@Override
	public double getVersion() {
		return version;
	}
	
	@Override
	public double getCompatibleVersion() {
		return compatibleVersion;
	}

	public AbstractProcess(String name) {
		// getClass() gives the concrete subclass, so a subclass declared in package a.b gets
		// namespace a.b rather than this base class's package.
		initWithNamespace(getClass().getPackage().getName(), name);
	}

	public AbstractProcess(String namespace, String name) {
		initWithNamespace(namespace, name);
	}

	public AbstractProcess(Name name) {
		initWithName(name);
	}

	private void initWithNamespace(String namespace, String name) {
		initWithName(new NameImpl(namespace, name));
	}

	/**
	 * All three constructors end here, so name, parameters and eventHandler are set once
	 * construction finishes; ParametersImpl receives this before any subclass constructor body or
	 * field initializer has run.
	 */
	private void initWithName(Name name) {
		this.name = name;
		this.parameters = new ParametersImpl(this);
		this.eventHandler = new ProcessEventHandler();
	}

	@Override
	public IParameters getParameters() {
		return parameters;
	}

	@Override
	public List<IInput> getInputs() {
		return parameters.getInputs();
	}

	/**
	 * Final, unlike getInputs, so subclasses cannot change where outputs come from.
	 */
	@Override
	public final List<IOutput> getOutputs() {
		return parameters.getOutputs();
	}

	@Override
	public String getFactory() {
		// The base version always throws, so any subclass whose factory is requested must override
		// this.
		throw new RuntimeException("factory must be specified.");
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public String getShortName() {
		return name.getSimpleName();
	}

	@Override
	public String getTitle() {
		return name.getTitle();
	}

	@Override
	public void setTitle(String title) {
		// The title is stored on the Name, so anyone holding the same Name object, including one
		// passed to the constructor, sees the change.
		name.setTitle(title);
	}

	@Override
	public String getDescription() {
		return name.getDescription();
	}

	@Override
	public void setDescription(String description) {
		name.setDescription(description);
	}

	@Override
	public void addProcessRunningListener(ProcessRunningListener listener) {
		eventHandler.addProcessRunningListener(listener);
	}

	@Override
	public void removeProcessRunningListener(ProcessRunningListener listener) {
		eventHandler.removeProcessRunningListener(listener);
	}

}
