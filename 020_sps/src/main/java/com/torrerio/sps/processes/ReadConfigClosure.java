/*
 * Closure that lets the around advice proceed into getConfig: run takes the process and join point
 * from state and returns readConfig's result.
 */
package com.torrerio.sps.processes;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReadConfigClosure extends AroundClosure {
  public ReadConfigClosure(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return WorkflowProcess.readConfig((WorkflowProcess) state[0], (JoinPoint) state[1]);
  }
}
