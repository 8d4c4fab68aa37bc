/*
 * Tests DataLockManager with two writers on one dataset, two readers queued behind a writer, and
 * an annotated tool whose input leads to a locked dataset. Threads signal entry through latches or
 * by ending, and the test decides from timed waits whether they were blocked. Every lock taken by
 * the test thread is released in a finally block so a failed assertion does not leave other
 * threads stuck.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.executor.DataLockManager;
import com.torrerio.sps.core.executor.DataLockManager.LockObject;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcess;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.LockDataProvider;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An exclusive data lock keeps a second writer of the same data, or a tool whose input names that
 * data through a lock data provider, waiting until it is released.
 */
public class DataLockTest {

    /**
     * The dataset reference is what the provider hands to the lock manager, so locking it from the
     * test blocks the tool.
     */
    public static class Job {
        final Object dataset;

        Job(Object dataset) {
            this.dataset = dataset;
        }
    }

    /**
     * The provider maps a Job input to its dataset, so the tool's lock falls on the same object
     * the test locks.
     */
    public static class JobDatasetProvider implements LockDataProvider {
        @Override
        public Class getSourceType() {
            return Job.class;
        }

        @Override
        public Object get(Object source) {
            return ((Job) source).dataset;
        }
    }

    /**
     * The body is empty; the test is concerned only with the lock taken for its input.
     */
    @ProcessDef(name = "writeJob", caption = "Write job", description = "Writes into the job's dataset")
    static void writeJob(@InputDef(name = "job", caption = "Job", asynchronizable = false,
            lockDataProvider = JobDatasetProvider.class) Job job) {
    }

    @Test
    public void secondWriterWaitsForTheFirst() throws Exception {
        Object dataset = new Object();
        // The flag is false for these writers and true for the readers below.
        LockObject[] firstWriter = {new LockObject(dataset, false)};
        LockObject[] secondWriter = {new LockObject(dataset, false)};
        DataLockManager.lock(firstWriter);

        // Counted down only once the second lock call returns.
        CountDownLatch secondIn = new CountDownLatch(1);
        Thread second = new Thread(() -> {
            DataLockManager.lock(secondWriter);
            secondIn.countDown();
            DataLockManager.unlock(secondWriter);
        });
        second.start();
        try {
            // Not getting in within 300 ms counts as blocked; the finally block releases the first
            // lock even if this assertion fails, so the second thread is not left waiting.
            assertFalse("kept out while the first writer holds the data", secondIn.await(300, TimeUnit.MILLISECONDS));
        } finally {
            DataLockManager.unlock(firstWriter);
        }
        assertTrue("let in once the data is released", secondIn.await(5, TimeUnit.SECONDS));
        second.join(5000);
    }

    @Test
    public void everyReaderWaitingForAWriterGetsInOnceItIsDone() throws Exception {
        Object dataset = new Object();
        LockObject[] writer = {new LockObject(dataset, false)};
        DataLockManager.lock(writer);

        CountDownLatch readersIn = new CountDownLatch(2);
        Thread[] readers = new Thread[2];
        for (int i = 0; i < readers.length; i++) {
            // A new array per iteration gives each lambda its own effectively final lock.
            LockObject[] reader = {new LockObject(dataset, true)};
            readers[i] = new Thread(() -> {
                DataLockManager.lock(reader);
                readersIn.countDown();
                DataLockManager.unlock(reader);
            });
            // Daemon threads let the JVM exit if a reader stays blocked.
            readers[i].setDaemon(true);
            readers[i].start();
        }
        // Both readers are parked on the writer before it lets go.
        for (Thread reader : readers) {
            long end = System.currentTimeMillis() + 5000;
            // Polls up to 5 seconds per reader until it parks, so both are queued behind the
            // writer before the unlock and the test checks that all waiters are woken.
            while (reader.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        DataLockManager.unlock(writer);
        assertTrue("both readers let in", readersIn.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void toolWaitsWhileTheDataItsInputNamesIsLocked() throws Exception {
        Object dataset = new Object();
        // The process is built by reflection from writeJob under the given name.
        IProcess process = new AnnotatedStaticMethodProcess(new SpsTestRegistry(),
                DataLockTest.class.getDeclaredMethod("writeJob", Job.class), new NameImpl("com.torrerio.sps.test", "writeJob"));
        new ParameterValueBuilder(process).setValue("job", new Job(dataset));
        LockObject[] firstWriter = {new LockObject(dataset, false)};
        DataLockManager.lock(firstWriter);

        Thread run = new Thread(() -> {
            try {
                // Runnable cannot throw a checked exception, so an interruption is rethrown
                // unchecked.
                process.execute();
            } catch (ExecutionInterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        run.setDaemon(true);
        run.start();
        try {
            // join returns after 300 ms if the tool is still waiting on the lock.
            run.join(300);
            assertTrue("kept out while the dataset is locked", run.isAlive());
        } finally {
            DataLockManager.unlock(firstWriter);
        }
        run.join(5000);
        assertFalse("runs once the dataset is released", run.isAlive());
    }
}
