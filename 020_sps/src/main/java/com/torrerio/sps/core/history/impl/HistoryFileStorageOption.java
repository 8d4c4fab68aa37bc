/*
 * Configures file-based history storage: each workflow history gets a writer on its own id.log
 * file in a folder named after the current day, and one lazily created FileHistoryCache serves
 * both reading and age-based cleanup.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;

import com.torrerio.sps.core.history.FileHistoryCache;
import com.torrerio.sps.core.history.IHistoryPageReader;
import com.torrerio.sps.core.history.IHistoryStorageOption;
import com.torrerio.sps.core.history.IHistoryWriter;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.Utils;

import java.io.File;
import java.util.Date;

/*******************************************************************
 * 工作流历史保存到文件
 ********************************************************************/
public class HistoryFileStorageOption implements IHistoryStorageOption {
    /**
     * 保存位置
     */
    private final String saveDir;
    /**
     * 最大的缓存数量
     */
    private final int maxMemoryCacheSize;
    /**
     * FileHistoryCache
     */
    private FileHistoryCache reader;

    /**
     * 保留天数, -1代表不进行清理
     */
    private int retentionDays = -1;


    public HistoryFileStorageOption(String saveDir, int maxMemoryCacheSize) {
        this.saveDir = saveDir;
        this.maxMemoryCacheSize = maxMemoryCacheSize;
    }

    public int getRetentionDays() {
        return retentionDays;
    }

    public void setRetentionDays(int retentionDays) {
        this.retentionDays = retentionDays;
    }

    /**
     * Cleanup runs only for zero or more days, so the default of -1 deletes nothing; going through
     * getReader creates the cache if needed.
     */
    @Override
    public void tryClean() {
        if (this.retentionDays > -1) {
            ((FileHistoryCache) this.getReader()).cleanByDays(this.retentionDays);
        }
    }

    @Override
    public IHistoryWriter getWriter(IWorkflowHistory workflowHistory) {
        return new HistoryFileWriter(getHistoryFile(workflowHistory));
    }

    private File getHistoryFile(IWorkflowHistory workflowHistory) {
        if (workflowHistory == null) {
            return null;
        }
        File historyDir = Utils.getHistoryDir(saveDir);
        // The folder follows the date when the writer is requested, not the history's start time,
        // so a file is placed under the history directory as yyyy-MM-dd/id.log.
        long currentTimeMillis = DateUtil.current();
        String dateFormat = "yyyy-MM-dd";
        String folder = DateUtil.format(new Date(currentTimeMillis), dateFormat);
        return FileUtil.file(historyDir, folder, workflowHistory.getId() + ".log");
    }

    @Override
    public IHistoryPageReader getReader() {
        // Created on first call and reused afterwards, with the directory and cache size given to
        // the constructor.
        if (this.reader == null) {
            this.reader = new FileHistoryCache(this.saveDir, this.maxMemoryCacheSize);
        }
        return this.reader;
    }

}
