/*
 * Tracks one day's workflow histories, backed by a directory of <id>.log files and optional
 * <id>.index header files. Running histories are held in memory, ordered by start time. Finished
 * ones are loaded lazily from disk into a soft-referenced list, which collectHistories rebuilds
 * whenever that list is cleared or empty. A history enters through cacheRunningHistory when it
 * starts and passes through removeCacheObj when it ends, which writes its header and moves it to
 * the finished list. A read-write lock guards the count and both collections, and reads list
 * finished histories first, then running ones.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.history.impl.HistoryFileReader;
import com.torrerio.sps.core.history.impl.HistoryHeaderImpl;
import com.torrerio.sps.core.utils.PrioritySortedCache;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class DailyHistoryInfo {

    private Date day;
    private File dailyHistoryDir;

    /**
     * Held softly so memory pressure can drop the finished-history list; a null or cleared
     * reference makes the next collectHistories call rescan the directory.
     */
    private Reference<List<LazyWorkflowHistory>> cachedHistories;
    /**
     * Keyed by id and ordered by start time; ids held here are left out of directory scans so a
     * history with both a file and an entry here is not listed twice.
     */
    private PrioritySortedCache<IWorkflowHistory> runningHistories;
    /**
     * Distinct ids found on disk at construction, plus each history passed to cacheRunningHistory,
     * minus each id deleted. getHistories bounds its start index by it, and FileHistoryCache sums
     * it across days for paging.
     */
    private int                                 count     = 0;
    private ReentrantReadWriteLock              lock;

    /**
     * Lookup supplied by the owner, tried by readHistory before any log file is parsed.
     */
    private Function<String, IWorkflowHistory>  globalCache;

    DailyHistoryInfo(Date day, File dailyHistoryDir, Function<String, IWorkflowHistory> globalCacheProvider) {
        init(day, dailyHistoryDir, globalCacheProvider);
    }

    private void init(Date day, File dailyHistoryDir, Function<String, IWorkflowHistory> globalCacheProvider) {
        lock = new ReentrantReadWriteLock();
        // Truncated to the start of the day so days can be ordered and compared by this date
        // alone.
        this.day = DateUtil.beginOfDay(day);
        this.dailyHistoryDir = dailyHistoryDir;
        runningHistories = new PrioritySortedCache<>(Integer.MAX_VALUE, (h1, h2) -> Long.compare(h1.getStartTime(), h2.getStartTime()));
        globalCache = globalCacheProvider;
        // Called after runningHistories exists because listHistoryFiles consults it; the map is
        // still empty, so every id on disk counts. A directory that does not exist yet, as from
        // forDay, starts at zero.
        loadCount();
    }

    private void loadCount() {
        if (dailyHistoryDir.exists()) {
            count = listHistoryFiles().length;
        }
    }

    /**
     * Only regular files with a log or index extension count; anything else in the directory is
     * ignored by both counting and loading.
     */
    private boolean isHistoryFile(File f) {
        if (!f.isFile()) {
            return false;
        }
        String ext = FileNameUtil.extName(f);
        return StringUtils.stringEquals(ext, "log", true) || StringUtils.stringEquals(ext, "index", true);
    }

    public Date getDate() {
        return this.day;
    }

    public int getCount() {
        try {
            lock.readLock().lock();
            return this.count;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Counted as soon as it starts, so paging includes it before any file describes it.
     */
    public void cacheRunningHistory(IWorkflowHistory history) {
        try {
            lock.writeLock().lock();
            count++;
            runningHistories.put(history.getId(), history);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes each id from the running map, the cached list and its index file, decrementing the
     * count once per id. The .log file is not touched here; FileHistoryCache deletes it first and
     * passes only ids whose log it removed.
     */
    public void deleteHistory(List<String> historyIds) {
        try {
            lock.writeLock().lock();
            for (String id : historyIds) {
                runningHistories.remove(id);
            }

            // The list without the deleted ids replaces the old one behind a fresh soft reference.
            Optional.ofNullable(cachedHistories)
                    .map(Reference::get)
                    .map(list -> list.stream()
                            .filter(h -> !historyIds.contains(h.getId()))
                            .collect(Collectors.toList()))
                    .ifPresent(list -> cachedHistories = new SoftReference<>(list));
            for (String id : historyIds) {
                Optional.ofNullable(getIndexFile(id))
                        .ifPresent(FileUtil::del);
                // Decremented for every id passed, whether or not an index file existed.
                count--;
                ExecutionManager.getInstance().removeExecutionInstance(id);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Called when a history finishes: it leaves the running map, its header is saved as
     * <id>.index, and a lazy entry is appended if the cached list is still in memory. The count is
     * unchanged because the history only moves between collections. If the list was cleared, the
     * next scan finds the new index file instead.
     */
    public void removeCacheObj(IWorkflowHistory history) {
        try {
            lock.writeLock().lock();
            String id = history.getId();
            runningHistories.remove(id);

            IHistoryHeader header = history.getHeader();
            writeHeaderFile(header);
            Optional.ofNullable(cachedHistories)
                    .map(Reference::get)
                    .ifPresent(list -> list.add(new LazyWorkflowHistory(header, () -> readHistory(new HistoryFiles(id)))));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stores the header as JSON in <id>.index, replacing any earlier file; readHeader parses it
     * back.
     */
    private void writeHeaderFile(IHistoryHeader header) {
        FileUtil.writeUtf8String(header.toJSON(), new File(dailyHistoryDir, header.getId() + ".index"));
    }

    /**
     * Any failure while collecting is logged by message only and yields an empty array.
     */
    public IWorkflowHistory[] getAll() {
        try {
            lock.readLock().lock();
            return collectHistories();
        } catch (Exception e) {
            LoggerUtils.error(DailyHistoryInfo.class, e.getMessage());
            return new IWorkflowHistory[0];
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Prefers the object from the shared lookup and parses the log file only without one; a
     * missing log file yields null even when the lookup holds the id.
     */
    private IWorkflowHistory readHistory(HistoryFiles files) {
        if (files == null || !files.hasLogFile()) {
            return null;
        }
        IWorkflowHistory history = globalCache.apply(files.id);
        if (history != null) {
            return history;
        }
        return new HistoryFileReader().read(files.logFile);
    }

    /**
     * Yields null when the index file is absent, fails to parse as HistoryHeaderImpl, or fails
     * isValidHeader. A parse failure is logged at debug level and echoed to standard output with
     * the file name.
     */
    private IHistoryHeader readHeader(HistoryFiles files) {
        return Optional.ofNullable(files)
                .filter(HistoryFiles::hasIndexFile)
                .map(f -> f.indexFile)
                .map(FileUtil::readUtf8String)
                .map(json -> {
                    HistoryHeaderImpl header = null;
                    try {
                        header = JSON.parseObject(json, HistoryHeaderImpl.class);
                    } catch (Exception e) {
                        Logger logger = LoggerUtils.getLogger(DailyHistoryInfo.class);
                        String message = StrUtil.format(CoreProperties.getString("String_Debug_FileLoadFailed"), files.indexFile.getName());
                        logger.debug(message);
                        System.out.println(message);
                    }
                    return header;
                })
                .filter(this::isValidHeader)
                .orElse(null);
    }

    /**
     * The read lock is released before the write lock is requested, because ReentrantReadWriteLock
     * cannot upgrade a held read lock and such a request would block forever. Two callers can
     * therefore both find no index and both write the file.
     */
    private void writeHeaderIfMissing(IWorkflowHistory history) {
        lock.readLock().lock();
        try {
            if (getIndexFile(history.getId()) != null) {
                return;
            }
        } finally {
            lock.readLock().unlock();
        }
        try {
            lock.writeLock().lock();
            writeHeaderFile(history.getHeader());
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Collapses each id's .log and .index pair into one entry; for example, a.log, a.index and
     * b.log give ids a and b. Ids in runningHistories are skipped, and an empty or unlistable
     * directory gives an empty array.
     */
    private HistoryFiles[] listHistoryFiles() {
        File[] files = dailyHistoryDir.listFiles();
        if (ArrayUtil.isEmpty(files)) {
            return new HistoryFiles[0];
        }

        return Arrays.stream(files)
                .filter(this::isHistoryFile)
                .map(FileNameUtil::mainName)
                .distinct()
                .filter(id -> !runningHistories.containsKey(id))
                .map(HistoryFiles::new)
                .toArray(HistoryFiles[]::new);
    }

    /**
     * Copies count entries starting at startIndex, in collectHistories order; for example, start 2
     * and count 3 give positions 2, 3 and 4. A negative start, a non-positive count, or a start at
     * or past this.count returns an empty array.
     */
    public IWorkflowHistory[] getHistories(int startIndex, int count) {
        try {
            lock.readLock().lock();
            if (startIndex >= this.count || startIndex < 0 || count <= 0) {
                return new IWorkflowHistory[0];
            }

            IWorkflowHistory[] histories = new IWorkflowHistory[count];
            System.arraycopy(collectHistories(), startIndex, histories, 0, count);
            return histories;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * With a valid index the entry carries the parsed header and loads the full history on demand,
     * falling back to a header-only history when the log is gone. Without one the entry knows only
     * its id.
     */
    private LazyWorkflowHistory toLazyHistory(HistoryFiles files) {
        if (!files.hasIndexFile()) {
            return lazyFromFile(files);
        }
        IHistoryHeader header = readHeader(files);
        if (header == null) {
            return lazyFromFile(files);
        }
        return new LazyWorkflowHistory(header, () -> Optional.ofNullable(readHistory(files))
                .orElse(new HeaderWorkflowHistory(header)));
    }

    /**
     * Needs a non-empty id, a positive start time and a finish time after the start. For example,
     * start 1000 with finish 1000 fails, so the file is handled as if it had no index.
     */
    private boolean isValidHeader(IHistoryHeader header) {
        if (StrUtil.isEmpty(header.getId()) || header.getStartTime() <= 0 || header.getFinishTime() <= header.getStartTime()){
            return false;
        }
        return true;
    }

    /**
     * Once a log is read, the loader writes the missing index in the background so later scans get
     * the header without reading the log. When no log can be read, it yields an
     * InvalidWorkflowHistory stamped with this day.
     */
    private LazyWorkflowHistory lazyFromFile(HistoryFiles files) {
        return new LazyWorkflowHistory(files.id, () -> {
            IWorkflowHistory h = readHistory(files);
            if (h != null) {
                ThreadUtil.execAsync(() -> writeHeaderIfMissing(h));
                return h;
            }
            return new InvalidWorkflowHistory(files.id, this.day);

        });
    }

    /**
     * Returns finished histories sorted by ascending start time, followed by running histories in
     * runningHistories order.
     */
    private LazyWorkflowHistory[] collectHistories() {
        int runningCount = CollectionUtil.size(runningHistories.getSortedValues());
        int cachedCount;
        List<LazyWorkflowHistory> cachedList = Optional.ofNullable(cachedHistories)
                .map(Reference::get)
                .orElse(null);

        LazyWorkflowHistory[] allHistories;
        // A cleared, never-built or empty list triggers a directory rescan.
        if (!CollUtil.isNotEmpty(cachedList)) {
            HistoryFiles[] files = listHistoryFiles();
            int fileCount = CollectionUtil.size(files);

            List<LazyWorkflowHistory> newHistories = new ArrayList<>();
            for (int i = 0; i < fileCount; i++) {
                LazyWorkflowHistory h = toLazyHistory(files[i]);
                // A finish time of -1 marks a history still running on disk; such entries go into
                // runningHistories, so they are placed after finished ones and skipped by later
                // scans.
                if (h.getFinishTime() == -1) {
                    runningHistories.put(h.getId(), h);
                } else {
                    newHistories.add(h);
                }
            }
            newHistories.sort(Comparator.comparingLong(LazyWorkflowHistory::getStartTime));
            // Sized after the loop because the loop may have added running entries.
            allHistories = new LazyWorkflowHistory[newHistories.size() + CollectionUtil.size(runningHistories.getSortedValues())];
            for (int i = 0; i < newHistories.size(); i++) {
                allHistories[i] = newHistories.get(i);
            }

            cachedCount = newHistories.size();
            cachedHistories = new SoftReference<>(newHistories);
        } else {
            LazyWorkflowHistory[] histories = cachedList.toArray(new LazyWorkflowHistory[0]);
            cachedCount = CollectionUtil.size(histories);
            allHistories = new LazyWorkflowHistory[cachedCount + runningCount];
            System.arraycopy(histories, 0, allHistories, 0, cachedCount);
        }

        // Each running history is wrapped in a lazy entry returning the same object, so the array
        // holds LazyWorkflowHistory throughout.
        List<IWorkflowHistory> running = runningHistories.getSortedValues();
        int i = 0;
        int size = CollectionUtil.size(running);
        while (i < size) {
            IWorkflowHistory history = running.get(i);
            allHistories[cachedCount + i] = new LazyWorkflowHistory(history.getId(), () -> history);
            i++;
        }

        return allHistories;
    }

    /**
     * Returns null for a null, missing or non-directory file, for a name DateUtil.parse cannot
     * read as a date, or for any exception, which is logged.
     */
    public static DailyHistoryInfo create(File dailyHistoryDir, Function<String, IWorkflowHistory> globalCacheProvider) {
        try {
            if (dailyHistoryDir == null || !dailyHistoryDir.exists() || !dailyHistoryDir.isDirectory()) {
                return null;
            }
            DateTime day = DateUtil.parse(dailyHistoryDir.getName());
            if (day == null) {
                return null;
            }
            return new DailyHistoryInfo(day, dailyHistoryDir, globalCacheProvider);
        } catch (Exception e) {
            LoggerUtils.error(DailyHistoryInfo.class, e);
            return null;
        }
    }

    /**
     * The directory is <saveDir>/<yyyy-MM-dd> and need not exist yet.
     */
    static DailyHistoryInfo forDay(File saveDir, Date day, Function<String, IWorkflowHistory> globalCacheProvider) {
        return new DailyHistoryInfo(day, dayDirectory(saveDir, day), globalCacheProvider);
    }

    private static File dayDirectory(File saveDir, Date day) {
        String dayText = DateUtil.format(day, "yyyy-MM-dd");
        return new File(saveDir, dayText);
    }

    public File getDailyHistoryDir() {
        return this.dailyHistoryDir;
    }

    /**
     * Returns null when <id>.log is absent from this day's directory.
     */
    public File getLogFile(String historyId) {
        return Optional.ofNullable(new File(this.dailyHistoryDir, historyId + ".log"))
                .filter(File::exists)
                .orElse(null);
    }

    /**
     * Returns null when <id>.index is absent; writeHeaderIfMissing relies on that to detect a
     * missing header.
     */
    public File getIndexFile(String historyId) {
        return Optional.ofNullable(new File(this.dailyHistoryDir, historyId + ".index"))
                .filter(File::exists)
                .orElse(null);
    }


    /**
     * Paths of one id's index and log files in this day's directory; either file may be absent.
     */
    class HistoryFiles {
        private final String id;
        private final File indexFile;
        private final File logFile;


        public HistoryFiles(String id) {
            this.id = id;
            indexFile = new File(DailyHistoryInfo.this.dailyHistoryDir, this.id + ".index");
            logFile = new File(DailyHistoryInfo.this.dailyHistoryDir, this.id + ".log");
        }

        public String getId() {
            return id;
        }

        public boolean hasIndexFile() {
            return this.indexFile.isFile() && this.indexFile.exists();
        }

        public boolean hasLogFile() {
            return this.logFile.isFile() && this.logFile.exists();
        }
    }
}
