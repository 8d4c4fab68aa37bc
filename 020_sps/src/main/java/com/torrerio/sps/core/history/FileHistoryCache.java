/*
 * Persists workflow histories in day directories under the history root derived from saveDir, with
 * one DailyHistoryInfo per day kept in date order. A HistoryOpenedEvent registers the running
 * history with its day, creating the day if needed. A HistoryClosedEvent writes the history's
 * header and keeps the object in a size-bounded memory cache, which every day consults before
 * parsing log files. Paging walks the days oldest first, adding up their counts to map a global
 * position onto offsets within each day.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.utils.PrioritySortedList;
import com.torrerio.sps.core.utils.SoftLRUCache;
import com.torrerio.sps.core.utils.Tuple2;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * File cache, cached histories able to query by a page reader even the process crash down and restart.
 * @see IHistoryPageReader
 */
public class FileHistoryCache implements IHistoryPageReader {

    private final String saveDir;
    private final HistoryMemoryCache memoryCache;

    /**
     * Ordered by ascending date, so getFirst is the oldest day and the last element the newest.
     */
    private PrioritySortedList<DailyHistoryInfo> dailyInfos;
    /**
     * Guards only the find-or-create of a day in cache.
     */
    private final ReentrantLock lock;


    public FileHistoryCache(String saveDir, int maxMemoryCache) {
        this.saveDir = saveDir;
        this.memoryCache = new HistoryMemoryCache(maxMemoryCache);
        this.lock = new ReentrantLock();

        dailyInfos = new PrioritySortedList<>((o1, o2) -> DateUtil.compare(o1.getDate(), o2.getDate()));
        // Existing day directories are loaded at construction; entries that create rejects are
        // skipped.
        loadDailyDirs();
    }

    private void loadDailyDirs() {
        File historyRoot = Utils.getHistoryDir(saveDir);
        if (!historyRoot.exists()) {
            return;
        }

        File[] children = historyRoot.listFiles();
        if (ArrayUtil.isEmpty(children)) {
            return;
        }

        for (File dailyDir : children) {
            DailyHistoryInfo info = DailyHistoryInfo.create(dailyDir, this.memoryCache::get);
            if (info != null) {
                dailyInfos.add(info);
            }
        }
    }

    /**
     * Rebuilds the day list from a fresh scan; used after the history root is deleted.
     */
    private void reset() {
        dailyInfos = new PrioritySortedList<>((o1, o2) -> DateUtil.compare(o1.getDate(), o2.getDate()));
        loadDailyDirs();
    }

    @Override
    public void cache(HistoryOpenedEvent e) {
        if (e == null) {
            return;
        }

        // The day is chosen from the event date. The history is added after this lock is released,
        // under the day's own lock.
        DailyHistoryInfo day;
        lock.lock();
        try {
            Date d = new Date(e.getDate());
            day = findByDate(d);
            if (day == null) {
                day = DailyHistoryInfo.forDay(Utils.getHistoryDir(this.saveDir), d, this.memoryCache::get);
                dailyInfos.add(day);
            }
        } finally {
            lock.unlock();

        }
        day.cacheRunningHistory(e.getHistory());
    }

    /**
     * Clean specified days history files.
     *
     * @param days Retention days count
     */
    public void cleanByDays(int days){
        // A negative count disables cleanup. Days go oldest first, stopping at the first one young
        // enough to keep. With days 7, a day eight days before today is 8 × 86,400,000 ms old,
        // which exceeds 7 × 86,400,000, so it is deleted; one exactly seven days old stays. With
        // days 0, every day before today goes.
        if (days > -1) {
            final long nowTime = DateUtil.beginOfDay(new Date()).getTime();
            DailyHistoryInfo daily = dailyInfos.getFirst();
            //一天为毫秒数
            long dayTime = 24 * 60 * 60 * 1000;
            // The product is long because dayTime is long.
            long deadline = days * dayTime;
            while (daily != null && nowTime - daily.getDate().getTime() > deadline) {
                // The day leaves the list even when its directory cannot be deleted; only a
                // successful deletion is logged.
                dailyInfos.remove(daily);
                File dir = daily.getDailyHistoryDir();
                if (FileUtil.del(dir)) {
                    LoggerUtils.getLogger(getClass()).info(CoreProperties.getString("String_CleanHistoriesRegularly"), days, dir.getName());
                }
                daily = dailyInfos.getFirst();
            }
        }
    }

    @Override
    public void remove(HistoryClosedEvent e) {
        if (e == null) {
            return;
        }
        // The day is looked up from the history's start time; with no matching day no header is
        // written, but the history still enters the memory cache.
        DailyHistoryInfo dailyInfo = findByDate(new Date(e.getHistory().getStartTime()));
        if (dailyInfo != null) {
            dailyInfo.removeCacheObj(e.getHistory());
        }
        // The id becomes whatever StringUtils.getAvailableName derives using the memory cache's
        // key test, and the history is stored under it.
        String availableId = StringUtils.getAvailableName(e.getHistory().getId(), this.memoryCache::containsKey);
        e.getHistory().setId(availableId);
        this.memoryCache.put(e.getHistory().getId(), e.getHistory());
    }

    @Override
    public Map<String, String> deleteHistory(String... workflowHistoryIds) {
        Map<String, String> erroredIds = new HashMap<>();
        int count = this.dailyInfos.size();
        for (int i = 0; i < count; i++) {
            DailyHistoryInfo dailyInfo = this.dailyInfos.get(i);

            List<String> removedIds = new ArrayList<>();
            for (IWorkflowHistory history : dailyInfo.getAll()) {
                if (history == null) {
                    continue;
                }
                File historyFile = dailyInfo.getLogFile(history.getId());
                if (!ArrayUtil.contains(workflowHistoryIds, history.getId()) || historyFile == null) {
                    continue;
                }
                try {
                    if (FileUtil.del(historyFile)){
                        removedIds.add(history.getId());
                        this.memoryCache.remove(history.getId());
                    } else {
                        String errorMessage = MessageFormat.format(CoreProperties.getString("String_deleteHistoryFileTip"), history.getId());
                        erroredIds.put(history.getId(), errorMessage);
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    erroredIds.put(history.getId(), message);
                    LoggerUtils.warn(getClass(), message);
                }

            }
            dailyInfo.deleteHistory(removedIds);
        }
        return erroredIds;
    }


    @Override
    public void deleteAllHistory() {
        FileUtil.del(Utils.getHistoryDir(this.saveDir));
        this.reset();
    }

    /**
     * Walks every file under saveDir recursively and returns the first whose name without
     * extension equals id, either its .log or its .index file; null when nothing matches.
     */
    public File getHistoryFile(String id) {
        List<File> files = FileUtil.loopFiles(this.saveDir);
        for (File file : files) {
            if (CharSequenceUtil.equals(FileUtil.getPrefix(file), id)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Scans from the newest day backwards, comparing calendar days only.
     */
    private DailyHistoryInfo findByDate(Date date) {
        if (this.dailyInfos.size() == 0) {
            return null;
        }
        int i = this.dailyInfos.size() - 1;
        while (i >= 0) {
            DailyHistoryInfo info = this.dailyInfos.get(i);
            if (DateUtil.isSameDay(info.getDate(), date)) {
                return info;
            }
            i--;
        }
        return null;
    }

    @Override
    public List<IWorkflowHistory> read(int startIndex, int count) {
        List<IWorkflowHistory> histories = new ArrayList<>();
        int next = 0;
        int sumCount = 0;
        while (next < this.dailyInfos.size() && sumCount <= startIndex + count - 1) {
            DailyHistoryInfo info = this.dailyInfos.get(next);
            int dailyCount = info.getCount();
            Tuple2<Integer, Integer> mapping = NumberUtils.intersect(sumCount, dailyCount, startIndex, count);
            if (mapping != null) {
                CollUtil.addAll(histories, info.getHistories(mapping.o1() - sumCount, mapping.o2()));
            }

            sumCount += dailyCount;
            next++;
        }
        return histories;
    }

    @Override
    public int getSize() {
        int size = 0;
        int daySize = this.dailyInfos.size();
        for (int i = 0; i < daySize; i++) {
            size += this.dailyInfos.get(i).getCount();
        }
        return size;
    }

    /**
     * Closed histories keyed by id, bounded by the maxMemoryCache size given to FileHistoryCache.
     */
    static class HistoryMemoryCache extends SoftLRUCache<String, IWorkflowHistory> {

        public HistoryMemoryCache(int maxSize) {
            super(maxSize);
        }
    }
}
