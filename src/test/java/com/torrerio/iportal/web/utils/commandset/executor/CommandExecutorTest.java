/*
 * Checks the progress that CommandExecutor reports over a run, using commands that do nothing or
 * only read the progress while they run. Both execute() and executeWithouUndo() must leave the
 * progress finished.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.utils.commandset.command.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The progress of a run advances with each command and reads finished once all commands ran.
 */
public class CommandExecutorTest {

    @Test
    public void progressAdvancesWithEachCommandAndFinishesAfterASuccessfulRun() {
        List<Integer> seen = new ArrayList<>();
        // A one-element array lets the command's body reach the executor, which is created after
        // the command.
        CommandExecutor[] executor = new CommandExecutor[1];
        Command recordProgress = new Command() {
            @Override
            public void excute() {
                seen.add(executor[0].getProgress().current);
            }

            @Override
            public void undo() {
            }
        };
        executor[0] = new CommandExecutor(Arrays.asList(recordProgress, recordProgress));

        executor[0].execute();

        // With two commands, the first sees 0 and the second sees 50, so each completed command
        // adds 100 / 2 = 50 before the next one starts.
        assertEquals(Arrays.asList(0, 50), seen);
        assertTrue(Progress.isFinished(executor[0].getProgress()));
    }

    @Test
    public void progressFinishesAfterASuccessfulRunWithoutUndo() {
        Command nothing = new Command() {
            @Override
            public void excute() {
            }

            @Override
            public void undo() {
            }
        };
        CommandExecutor executor = new CommandExecutor(Arrays.asList(nothing, nothing, nothing));

        executor.executeWithouUndo();

        // Three commands that do nothing still have to end in a finished progress.
        assertTrue(Progress.isFinished(executor.getProgress()));
    }
}
