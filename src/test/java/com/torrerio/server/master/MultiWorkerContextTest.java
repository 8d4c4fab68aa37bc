/*
 * Integration tests that build the master's Spring context with MasterApplicationContextBuilder,
 * start it, and check that it launches one worker JVM from this JVM's class path and talks to it.
 * startMaster points the global Tool home and config paths at a temporary folder, copies a system
 * config file there, picks free ports and starts the "startup" bean. tearDown closes any host and
 * context, force-kills child processes that are still alive and restores both globals, so a
 * failing test leaves no worker running. The tests cover startup and shutdown, forwarding from a
 * host TestServer to the worker, restart and recycling of a dead worker, and the launcher's
 * refusal of an unknown option.
 */
package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MasterConfigSharer;
import com.torrerio.server.api.RepositoryConfigSharer;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.common.ServiceDistributorImpl;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.server.impl.LazySBMDecorator;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.worker.WorkerLauncher;
import com.torrerio.services.components.Component;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.AbstractXmlApplicationContext;

/**
 * The master's context as BasicHandler builds it once the licence allows multi-worker mode, with one
 * worker process started from this JVM's class path.
 */
public class MultiWorkerContextTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AbstractXmlApplicationContext context;
    private TestServer host;
    /**
     * Captured when the test instance is built, before startMaster changes them, so tearDown can
     * put them back.
     */
    private final String oldHome = Tool.getIserverHome();
    private final String oldConfigPath = Tool.getConfigPath();

    private static int freePort() throws Exception {
        // Binds port 0 so the OS picks a free port, then returns its number after the socket has
        // closed.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * beans names a master bean file under com/torrerio/server/master on the class path; recycle
     * switches worker recycling on or off.
     */
    private void startMaster(String beans, boolean recycle) throws Exception {
        File home = folder.newFolder("home");
        MultiWorkerSetting setting = new MultiWorkerSetting();
        setting.enabled = true;
        setting.workerCount = 1;
        setting.workerIP = "127.0.0.1";
        setting.workerPortStart = freePort();
        // Port ranges are 20 wide, starting at a port that was free when chosen.
        setting.workerPortEnd = setting.workerPortStart + 20;
        setting.rmiPortStart = freePort();
        setting.rmiPortEnd = setting.rmiPortStart + 20;
        setting.workerBaseDir = folder.newFolder("workers").getAbsolutePath();
        setting.xmx = "256m";
        setting.workerRecycle = new AutoRecycleWorkers(recycle, 24, 1);
        // What the host has set by the time BasicHandler builds the master's context.
        Tool.setIserverHome(home.getAbsolutePath());
        File config = new File(home, "WEB-INF");
        config.mkdirs();
        // The system file the host read its settings from, which the master writes them back to.
        Files.copy(Paths.get("006_torrerio/webapp/WEB-INF/iserver-system.xml"), config.toPath().resolve("iserver-system.xml"));
        Tool.setConfigPath(config.getAbsolutePath());
        EncryptionManager.getInstance().initTokenKeySupplier(new CipherKeySetting(), "multi-worker-context-test");
        MasterApplicationContextBuilder builder = new MasterApplicationContextBuilder();
        context = builder.communicationPort(freePort()).workerIP(setting.workerIP)
                .masterBeanLocation("classpath:com/torrerio/server/master/" + beans)
                .workerParamsBeanLocation("classpath:com/torrerio/server/master/masterbeans_workerparams.xml")
                .originalMultiWorkerSetting(setting)
                .iserverConfigPath(Tool.getConfigPath())
                .build();
        // refresh creates the beans; the worker process is only launched when the "startup" bean
        // is started afterwards.
        context.refresh();
        builder.dispose();
        context.getBean("startup", Lifecycle.class).start();
    }

    private List<WorkerInfo> workers() {
        return context.getBean("workerManager", WorkersInfoContainer.class).getWorkers();
    }

    private static List<ProcessHandle> children() {
        // Only live children count, so a worker that has exited does not show up.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).collect(Collectors.toList());
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (host != null) {
                host.close();
            }
            if (context != null) {
                context.close();
            }
        } finally {
            ProcessManager.getInstance().stopAllProcesses();
            // Force-kills whatever stopAllProcesses left alive.
            for (ProcessHandle child : children()) {
                child.destroyForcibly();
            }
            Tool.setIserverHome(oldHome);
            Tool.setConfigPath(oldConfigPath);
        }
    }

    @Test
    public void startupStartsAWorkerThatIsListedAnswersAndStops() throws Exception {
        startMaster("masterbeans.xml", false);
        // The beans BasicHandler takes from this context.
        assertTrue(context.getBean("serviceBeansManager") instanceof ServiceBeansManager);
        assertTrue(context.getBean("servicesContainer") instanceof ServicesContainer);
        context.getBean("serviceDistributor", ServiceDistributorImpl.class).createHttpServicePicker();
        context.getBean("licenseTextSharer", LicenseTextSharerImpl.class);
        context.getBean("repositoryConfigSharer", RepositoryConfigSharer.class);
        context.getBean("masterConfigSharer", MasterConfigSharer.class);
        List<WorkerInfo> workers = workers();
        // One worker is listed, and it matches the one child process of this JVM.
        assertEquals(1, workers.size());
        List<ProcessHandle> children = children();
        assertEquals(1, children.size());

        // The master hands the workspace question to the worker, whose answer (here: its refusal of
        // a missing file) comes back over RMI.
        String workspace = new File(folder.getRoot(), "missing.smwu").getAbsolutePath();
        try {
            // The file does not exist. The refusal is raised in the worker, and its stack trace
            // carries sun.rmi.server frames, which RMI adds to exceptions returned from a remote
            // call.
            context.getBean("proxyWorkspaceInfoGetter", WorkspaceInfoGetter.class).getDatasourceNames(workspace);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains(workspace));
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("sun.rmi.server")));
        }
        // The worker's own HTTP listener answers at its base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(workers.get(0).getBaseURL() + "/services/x/rest").openConnection();
        assertEquals(200, connection.getResponseCode());
        // Without recycling, a worker is not replaced.
        assertFalse(context.getBean("workerManager", WorkerRestarter.class).restartWorker(workers.get(0).getId()));

        // As BasicHandler does when the host stops.
        context.destroy();
        // Cleared so tearDown does not close the context a second time.
        context = null;
        // Waits up to 30 seconds for the worker to exit, after which no live child may remain.
        children.get(0).onExit().get(30, TimeUnit.SECONDS);
        assertTrue(children().isEmpty());
    }

    @Test
    public void theHostForwardsAServiceThatTheWorkerBuiltToTheWorker() throws Exception {
        // The host starts before the master, in its own folder.
        host = new TestServer(folder.newFolder("host")).start(TestServer.HANDLERS).initServices();
        startMaster("masterbeans.xml", false);
        // As BasicHandler does once the licence allows multi-worker mode: the host's services are the master's.
        ((ServerImpl) host.attribute("com.torrerio.server.host.webapp.server"))
                .setServicesContainer(context.getBean("servicesContainer", ServicesContainer.class));
        // The interface type is WorkerPidInterface, and the component echo is bound to it under
        // the name "rest", so the service is "echo/rest".
        InterfaceSetting rest = new InterfaceSetting();
        rest.name = "rest";
        rest.type = WorkerPidInterface.class.getName();
        ComponentSetting echo = new ComponentSetting();
        echo.name = "echo";
        echo.type = EchoImpl.class.getName();
        echo.interfaceNames = "rest";
        ServiceBeansManager manager = context.getBean("serviceBeansManager", ServiceBeansManager.class);
        manager.addInterfaceSetting(rest);
        manager.addComponentSetting(echo);

        // ServiceDispatcherHandler serves the service once the worker has registered its component.
        TestServer.Response get = host.request("GET", "/services/echo/rest/x", null);
        long deadline = System.currentTimeMillis() + 120000;
        while (get.status == 404 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            get = host.request("GET", "/services/echo/rest/x", null);
        }
        // The expected text holds the worker's pid, which shows the answer came from the child
        // process and not from this JVM; it assumes the worker is the only child.
        String worker = "answered by " + children().get(0).pid() + ": ";
        assertEquals(worker, get.text());
        // The POST body is forwarded to the worker and echoed back after the pid.
        assertEquals(worker + "a body", host.request("POST", "/services/echo/rest/x", "a body").text());
        // The host holds the worker's component, exported under its interface.
        assertTrue(context.getBean("servicesContainer", ServicesContainer.class).getService("echo/rest").getComponent() instanceof Echo);
    }

    /** A component whose interface is named as its type. */
    @Component(type = "Echo")
    public static class EchoImpl implements Echo {
    }

    public interface Echo {
    }

    /** A service interface that tells which process answers, and the body it was sent. */
    public static class WorkerPidInterface extends GenericServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void service(ServletRequest req, ServletResponse res) throws IOException {
            // A GET has an empty body, so its answer ends with ": ".
            res.getWriter().print("answered by " + ProcessHandle.current().pid() + ": "
                    + IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aWorkerThatDiesIsRestartedAndWithRecyclingReplaced() throws Exception {
        // Uses the lazy-init bean file, with recycling on.
        startMaster("masterbeans_lazyInit.xml", true);
        assertTrue(context.getBean("lazySBMDecorator") instanceof LazySBMDecorator);
        String id = workers().get(0).getId();
        ProcessHandle first = children().get(0);
        first.destroyForcibly();
        // Kills the first worker and waits for it to exit before looking for a new one.
        first.onExit().get(30, TimeUnit.SECONDS);
        long deadline = System.currentTimeMillis() + 120000;
        // Waits up to 120 seconds for the master to start a new worker process.
        while (children().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        ProcessHandle second = children().get(0);
        assertNotEquals(first.pid(), second.pid());
        // The restarted process has a new pid but keeps the worker's ID.
        assertEquals(id, workers().get(0).getId());

        // With recycling on, restartWorker succeeds: the old process exits, and the single worker
        // that remains has a new ID.
        assertTrue(context.getBean("workerManager", WorkerRestarter.class).restartWorker(id));
        second.onExit().get(30, TimeUnit.SECONDS);
        assertEquals(1, workers().size());
        assertNotEquals(id, workers().get(0).getId());
        assertEquals(1, children().size());
    }

    @Test
    public void launcherRejectsAnUnknownOption() throws Exception {
        // Runs WorkerLauncher in a separate JVM with the same class path, passing the unknown
        // option "-unknown".
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), WorkerLauncher.class.getName(), "start", "-unknown", "x")
                .redirectErrorStream(true).start();
        // readAllBytes blocks until the process closes its output. Reading before waitFor keeps
        // the process from stalling on a full pipe, and stderr is merged in so the error text is
        // captured.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // A failed argument parse is expected to end the launcher with exit code 1 and print both
        // messages.
        assertEquals(1, process.exitValue());
        assertTrue(output, output.contains("parse args failed!"));
        assertTrue(output, output.contains("Unrecognized option: -unknown"));
    }
}
