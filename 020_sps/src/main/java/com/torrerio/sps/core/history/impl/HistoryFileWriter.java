/*
 * Writes history messages to a file through the inherited messageQueue. writeContent takes
 * messages one at a time, appending each on a new line and flushing it. close queues a marker and
 * then waits until writeContent has closed the file and cleared writer. Because writeContent
 * blocks until that marker arrives, it runs on a thread other than the one calling close.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.history.AbstractHistoryWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/*******************************************************************************
 * 基于文件的历史写出
 ******************************************************************************/
public class HistoryFileWriter extends AbstractHistoryWriter {

    /**
     * volatile so that close, on another thread, sees writeContent set it to null after closing
     * the file.
     */
    private volatile BufferedWriter writer;

    /**
     * Suppresses the line break before the first message, so messages are separated by newlines
     * with none leading or trailing.
     */
    private boolean first = true;

    public HistoryFileWriter(File historyFile) {
        super();
        try {
            ensureFileExists(historyFile);
            // Opened in append mode, so existing content is kept; if opening fails, writer stays
            // null and writeContent returns at once.
            writer = new BufferedWriter(new FileWriter(historyFile, true));
        } catch (IOException e) {
            LoggerUtils.error(SaveAfterChange.class, e);
        }
    }

    private synchronized void ensureFileExists(File historyFile) {
        try {
            if (!FileUtil.exist(historyFile)) {
                //完成其父目录的创建,等同于mkdirs
                FileUtil.mkParentDirs(historyFile);
                //创建对应的文件
                boolean createStatus = historyFile.createNewFile();
                if (!createStatus) {
                    String errorMessage = CoreProperties.getString("String_Warning_HistoryFileCreateFailed");
                    errorMessage = StrUtil.format(errorMessage, historyFile);
                    LoggerUtils.warn(SaveAfterChange.class, errorMessage);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(SaveAfterChange.class, e);
        }
    }

    @Override
    public void writeContent() {
        if (writer == null) {
            return;
        }
        try {
            while (true) {
                String message = messageQueue.take();
                // The close marker ends the loop; null or empty messages are skipped without
                // writing a line break.
                if (StringUtils.stringEquals(message, "****tag_history_closed****")) {
                    break;
                }
                if (StringUtils.isNullOrEmpty(message)) {
                    continue;
                }
                if (!first) {
                    writer.newLine();
                }
                writer.write(message);
                writer.flush();

                first = false;
            }
        } catch (Exception e) {
            LoggerUtils.error(HistoryFileWriter.class, e);

        } finally {
            // Closing and clearing writer here, also after an error, is what lets close stop
            // waiting.
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            } catch (IOException e) {
                LoggerUtils.error(SaveAfterChange.class, e);
            }
        }
    }

    @Override
    public void close() {
        try {
            this.messageQueue.put("****tag_history_closed****");
            // 等待写出线程关闭文件
            while (writer != null) {
            }
        } catch (InterruptedException e) {
            LoggerUtils.error(HistoryFileWriter.class, e);
            Thread.currentThread().interrupt();
        }
    }
}
