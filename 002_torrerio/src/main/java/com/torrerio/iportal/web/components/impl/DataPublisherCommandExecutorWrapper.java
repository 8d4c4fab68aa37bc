/*
 * Runs a CommandExecutor once and reports the outcome to an optional PublishCommandListener,
 * either on the calling thread or on a new thread. execute() turns any exception into a logged
 * warning and a false result, after the listener has been sent onFailed.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.CommandExecutorResult;
import com.torrerio.iportal.web.utils.commandset.executor.CommandExecutor;
import com.torrerio.iportal.web.utils.commandset.executor.Progress;
import com.torrerio.iportal.web.utils.datapublishment.PublishCommandListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

public class DataPublisherCommandExecutorWrapper {

    private static final LocLogger logger = LogUtil.getLocLogger(DataPublisherCommandExecutorWrapper.class, ResourceManager.getCommontypesResource());
    private CommandExecutor commandExecutor;
    private PublishCommandListener listener;

    public DataPublisherCommandExecutorWrapper(CommandExecutor commandExecutor, PublishCommandListener listener) {
        this.commandExecutor = commandExecutor;
        this.listener = listener;
    }

    /**
     * Reads progress straight from the wrapped executor.
     */
    Progress getProgress() {
        return this.commandExecutor.getProgress();
    }

    /**
     * 执行任务
     *
     * @param async 是否在新线程中执行
     */
    public boolean execute(boolean async) {
        // In async mode, true only means the thread was started; the actual outcome reaches the
        // caller only through the listener.
        if (async) {
            ExecutionThread executionThread = new ExecutionThread();
            executionThread.start();
        } else {
            return execute();
        }
        return true;
    }

    public boolean execute() {
        try {
            executeCommand();
            return true;
        } catch (Exception e) {
            logger.warn(e.getMessage(),e);
            return false;
        }
    }

    private void executeCommand() {

        CommandExecutorResult result = new CommandExecutorResult();
        try {
            commandExecutor.execute();
            result.setSuccessed(true);
            if (null != listener) {
                listener.onComplete(result);
            }
        } catch (Exception e) {
            result.setSuccessed(false);
            if (null != listener) {
                listener.onFailed(result);
            }
            // Rethrown so that execute() logs it and returns false.
            throw e;
        }
    }

    /**
     * Each async call starts its own new thread rather than using a pool.
     */
    private class ExecutionThread extends Thread {
        @Override
        public void run() {
            execute();
        }
    }
}
