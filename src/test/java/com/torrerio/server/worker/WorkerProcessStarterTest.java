/*
 * Checks that the command line WorkerProcessStarter builds for a worker can be parsed back by
 * WorkerLauncher into the same start parameters.
 */
package com.torrerio.server.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.torrerio.server.commontypes.JavaVMParam;
import com.torrerio.server.commontypes.WorkerStartParam;

public class WorkerProcessStarterTest {

	@Test
	public void workerCommandLineIsReadBackByTheLauncher() {
		WorkerStartParam param = new WorkerStartParam();
		param.workerId = "worker-1";
		param.applicationXMLLocation = "/tmp/worker.xml";
		param.iserverHome = "/tmp/home";
		param.contextPath = "/iserver";
		param.port = "8091";
		param.remotePort = "8092";
		param.localIp = "localhost";
		param.jvmParam = new JavaVMParam();
		param.jvmParam.xmx = "512m";

		WorkerProcessStarter starter = new WorkerProcessStarter();
		starter.setJavaPath("java");
		// The java path comes first and the heap flag is built from xmx, as -Xmx512m.
		List<String> commands = starter.initCommands(param);

		assertEquals("java", commands.get(0));
		assertTrue(commands.contains("-Xmx512m"));
		// The launcher class name separates the JVM options from the program arguments. The heap
		// flag must come before it, and start must follow it.
		int main = commands.indexOf(WorkerLauncher.class.getName());
		assertTrue(main > commands.indexOf("-Xmx512m"));
		assertEquals("start", commands.get(main + 1));

		// Parsing starts at the start word just after the class name, as the launcher would
		// receive its arguments.
		List<String> args = commands.subList(main + 1, commands.size());
		WorkerStartParam parsed = WorkerLauncher.parseCommondArgs(args.toArray(new String[0]));
		assertEquals(param.workerId, parsed.workerId);
		assertEquals(param.applicationXMLLocation, parsed.applicationXMLLocation);
		assertEquals(param.iserverHome, parsed.iserverHome);
		assertEquals(param.port, parsed.port);
		assertEquals(param.remotePort, parsed.remotePort);
		assertEquals(param.localIp, parsed.localIp);
	}
}
