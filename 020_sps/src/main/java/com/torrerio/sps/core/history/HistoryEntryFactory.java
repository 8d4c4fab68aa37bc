/*
 * Builds history entries from a time, two levels, a type key and a message. A key registered in
 * the type map yields a reflectively created additional entry that parses the message; anything
 * else yields a default entry. The map is filled once in the constructor, and instance() lazily
 * creates one shared factory using double-checked locking on a volatile field.
 */
package com.torrerio.sps.core.history;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.impl.DefaultHistoryEntry;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.ReflectUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryEntryFactory {

  /**
   * Volatile, so a thread that skips the lock in instance() still sees a fully constructed
   * factory.
   */
  private static volatile HistoryEntryFactory sharedInstance;

  /**
   * Maps a type key to the additional entry class to instantiate; only the key "Process" is
   * registered.
   */
  private final Map<String, Class<? extends IAdditionalHistoryEntry>> entryTypes = new HashMap<>();

  public HistoryEntryFactory() {
    registerEntryTypes();
  }

  private void registerEntryTypes() {
    entryTypes.put("Process", ProcessEntry.class);
  }

  public IHistoryEntry newEntry(Date time, Level level, String entryTypeClassName, String msg) {
    return newEntry(time, level, level, entryTypeClassName, msg);
  }

  public IHistoryEntry newEntry(Date time, Level level, Level displayLevel, String entryTypeClassName,
                                String msg) {
    // A null, empty or unregistered key such as "Foo" falls back to a default entry that is given
    // only the time and both levels, not the message.
    if (StringUtils.isNullOrEmpty(entryTypeClassName) || !entryTypes.containsKey(entryTypeClassName)) {
      // 默认的日志项类型
      DefaultHistoryEntry entry = new DefaultHistoryEntry();
      entry.setTime(time.getTime());
      entry.setLevel(level);
      entry.setDisplayLevel(displayLevel);
      return entry;
    }
    IAdditionalHistoryEntry entry = ReflectUtils.tryNewInstance(entryTypes.get(entryTypeClassName));
    entry.setTime(time.getTime());
    entry.setLevel(level);
    entry.setDisplayLevel(displayLevel);
    // Only registered entry types receive the raw message, which the entry class parses itself.
    entry.loadAdditionalMessage(msg);
    return entry;
  }

  public static HistoryEntryFactory instance() {
    if (sharedInstance == null) {
      synchronized (HistoryContentFactory.class) {
        if (sharedInstance == null) {
          sharedInstance = new HistoryEntryFactory();
        }
      }
    }
    return sharedInstance;
  }
}
