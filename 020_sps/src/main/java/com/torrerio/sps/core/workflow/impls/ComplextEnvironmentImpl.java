/*
 * Groups the simple environments of a workflow, keyed by each environment's runtime class, so at
 * most one environment per concrete class is held. Lookup by name scans the stored environments.
 * Installing and uninstalling the group itself do nothing, and its title comes from
 * CoreProperties.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.workflow.IComplexEnvironment;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ComplextEnvironmentImpl implements IComplexEnvironment {

  /**
   * Default name, kept until setName is called.
   */
  private String name = "ComplexEnvironment";
  private IWorkflow workflow;
  private Map<Class, ISimpleEnvironment> environments;

  public ComplextEnvironmentImpl(IWorkflow workflow) {
    this.workflow = workflow;
    this.environments = new HashMap<>();
  }

  @Override
  public Class[] getEnvironmentTypes() {
    return environments.keySet().toArray(new Class[0]);
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void addEnvironment(ISimpleEnvironment environment) {
    if (environment == null) {
      return;
    }
    // A second environment of the same class replaces the first; null is ignored.
    environments.put(environment.getClass(), environment);
  }

  @Override
  public ISimpleEnvironment[] getEnvironments() {
    return environments.values().toArray(new ISimpleEnvironment[0]);
  }

  @Override
  public Map<Class, ISimpleEnvironment> getEnvironmentMap() {
    // Callers get a read-only view that still shows environments added later.
    return Collections.unmodifiableMap(environments);
  }

  @Override
  public ISimpleEnvironment getEnvironment(String environmentName) {
    // HashMap iteration order is unspecified, so if two environments share a name, which one is
    // returned is not fixed.
    for (ISimpleEnvironment environment : environments.values()) {
      if (StringUtils.stringEquals(environmentName, environment.getName())) {
        return environment;
      }
    }
    return null;
  }

  @Override
  public IWorkflow getWorkflow() {
    return workflow;
  }

  @Override
  public final void install() {
    // Do nothing
  }

  @Override
  public final void uninstall() {
    // Do nothing
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getTitle() {
    return CoreProperties.getString("Title_ComplexWorkflowEnvironment");
  }

}
