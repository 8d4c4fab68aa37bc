/*
 * Lets the around advice proceed into execute: run takes the process and join point from state,
 * calls runExecution and boxes the boolean result for the advice.
 */
package com.torrerio.sps.processes;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RunExecutionClosure extends AroundClosure {
  public RunExecutionClosure(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return Conversions.booleanObject(WorkflowProcess.runExecution((WorkflowProcess) state[0], (JoinPoint) state[1]));
  }
}
