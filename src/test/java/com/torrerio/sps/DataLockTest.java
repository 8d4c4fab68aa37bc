package com.torrerio.sps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.executor.DataLockManager;
import com.torrerio.sps.core.executor.DataLockManager.LockObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An exclusive data lock keeps a second writer of the same data waiting until it is released.
 */
public class DataLockTest {

    @Test
    public void secondWriterWaitsForTheFirst() throws Exception {
        Object dataset = new Object();
        LockObject[] firstWriter = {new LockObject(dataset, false)};
        LockObject[] secondWriter = {new LockObject(dataset, false)};
        DataLockManager.lock(firstWriter);

        CountDownLatch secondIn = new CountDownLatch(1);
        Thread second = new Thread(() -> {
            DataLockManager.lock(secondWriter);
            secondIn.countDown();
            DataLockManager.unlock(secondWriter);
        });
        second.start();
        try {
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
            LockObject[] reader = {new LockObject(dataset, true)};
            readers[i] = new Thread(() -> {
                DataLockManager.lock(reader);
                readersIn.countDown();
                DataLockManager.unlock(reader);
            });
            readers[i].setDaemon(true);
            readers[i].start();
        }
        // Both readers are parked on the writer before it lets go.
        for (Thread reader : readers) {
            long end = System.currentTimeMillis() + 5000;
            while (reader.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        DataLockManager.unlock(writer);
        assertTrue("both readers let in", readersIn.await(5, TimeUnit.SECONDS));
    }
}
