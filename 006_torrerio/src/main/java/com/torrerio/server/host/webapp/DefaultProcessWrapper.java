/*
 * Adapts a java.lang.Process to ProcessManager.ProcessWrapper, forwarding liveness checks and
 * forcible destruction to the wrapped process and handing it back unchanged.
 */
package com.torrerio.server.host.webapp;

public class DefaultProcessWrapper implements ProcessManager.ProcessWrapper {

	private final Process process;

	public DefaultProcessWrapper(Process p) {
		this.process = p;
	}

	@Override
	public boolean isAlive() {
		return process.isAlive();
	}

	@Override
	public void destroyForcibly() {
		process.destroyForcibly();
	}

	@Override
	public Process getProcess() {
		return process;
	}
}
