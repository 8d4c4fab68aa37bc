/*
 * Rebuilds workflow histories from Redis lists whose keys match gp-*, and also pages, counts and
 * deletes them. Each list is read as a header at its tail, a model line just before it, and
 * content segments toward its head. createWorkflowHistory fills the inherited workflowHistory
 * field through loadHeader and resolveSegment, and returns that field as it is while it is set.
 * read clears the field after each key so that the next key is parsed afresh.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.history.AbstractWorkflowHistoryReader;
import com.torrerio.sps.core.history.HistoryClosedEvent;
import com.torrerio.sps.core.history.HistoryOpenedEvent;
import com.torrerio.sps.core.history.IHistoryPageReader;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.HistoryRedisUtil;
import com.torrerio.sps.core.utils.Tuple4;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.JedisPooled;

/**
 * @description: Redis 历史记录分页读取。
 */
public class HistoryRedisPageReader extends AbstractWorkflowHistoryReader implements IHistoryPageReader {
    public static final String KEY_PATTERN = "gp-*";
    private final JedisPooled jedis;

    public HistoryRedisPageReader() {
        this.jedis = HistoryRedisUtil.getDefaultJedis();
    }

    /**
     * 构造函数
     *
     * @param jedis jedis操作Redis
     */
    public HistoryRedisPageReader(JedisPooled jedis) {
        this.jedis = jedis;
    }

    /**
     * Accepts an id with or without the gp- prefix, so a and gp-a both read the key gp-a.
     */
    public IWorkflowHistory createWorkflowHistory(String workflowHistoryId) {
        if (!CharSequenceUtil.startWith(workflowHistoryId, "gp-")) {
            workflowHistoryId = "gp-" + workflowHistoryId;
        }
        final long length = jedis.llen(workflowHistoryId);
        if (workflowHistory != null) {
            return workflowHistory;
        }
        loadHeader(workflowHistoryId, length);
        if (workflowHistory == null) {
            return null;
        }
        // Leaves out the last two elements, the header and model: for a list of length 5 it reads
        // indices 0 to 2, and with 2 or fewer elements there are no segments.
        final List<String> valueList = length > 2 ? jedis.lrange(workflowHistoryId, 0, length - 3) : new ArrayList<>();
        // Walks from the tail toward the head, the reverse of the LPUSH order, so segments are
        // resolved in the order they were pushed.
        for (int i = valueList.size() - 1; i >= 0; i--) {
            String[] lines = splitLines(valueList.get(i));
            if (!ArrayUtil.isEmpty(lines)) {
                resolveSegment(lines);
            }
        }
        return workflowHistory;
    }

    /**
     * Reads the header at index length-1 and the model line at length-2. If the header yields no
     * history, the model is not read, and if readModel returns null the history gets no model or
     * content.
     */
    private void loadHeader(String key, long length) {
        if (workflowHistory != null) {
            return;
        }
        String headerLine = jedis.lindex(key, length - 1);
        workflowHistory = createWorkflowHistory(splitLines(headerLine));
        if (workflowHistory == null) {
            return;
        }
        String workflowLine = jedis.lindex(key, length - 2);
        Tuple4<Long, Level, Level, WorkflowModelContent> model = readModel(splitLines(workflowLine));
        if (model == null) {
            return;
        }
        workflowHistory.setModel(model.o4().getModel());
        workflowHistory.addContent(model.o4(), model.o2(), model.o3(), model.o1());
    }

    /**
     * Splits on CRLF when the value contains one and otherwise on LF, so a CRLF-separated value
     * leaves no trailing carriage return on its lines. A null split result becomes an empty array,
     * which createWorkflowHistory skips.
     */
    private String[] splitLines(String valuesLine) {
        List<String> lines;
        String separator = "\r\n";
        String separator2 = "\n";
        if (CharSequenceUtil.contains(valuesLine, separator)) {
            lines = CharSequenceUtil.split(valuesLine, separator);
        } else {
            lines = CharSequenceUtil.split(valuesLine, separator2);
        }
        if (lines == null) {
            return new String[0];
        } else {
            return lines.toArray(new String[0]);
        }
    }

    /**
     * Returns up to count histories starting at position from in the sorted key list. With 12
     * keys, from 10 and count 5, the loop reads positions 10 and 11 and returns two. A count of 0
     * or less gives an empty list, and a key whose header yields nothing adds a null.
     */
    @Override
    public List<IWorkflowHistory> read(int from, int count) {
        List<IWorkflowHistory> histories = new ArrayList<>();
        Set<String> keys = jedis.keys(KEY_PATTERN);
        List<String> keyList = new ArrayList<>(keys);
        sortKeys(keyList);
        // 当前指针，即从from开始
        final int startIndex = from;
        int index = 0;

        while (startIndex + index < keyList.size() && index <= count - 1) {
            IWorkflowHistory history = createWorkflowHistory(keyList.get(startIndex + index));
            // 重置当前历史记录，以便读取下一个键对应的历史记录
            workflowHistory = null;
            histories.add(history);
            index++;
        }
        return histories;
    }

    /**
     * 升序排列
     *
     * @param keyList keys
     */
    private void sortKeys(List<String> keyList) {
        // Sorts ascending by the integer in the second dash-separated part, then by the third, so
        // gp-7-3 comes before gp-7-12. keys2 holds the parts of s1 and keys1 those of s2, so s1 is
        // compared against s2.
        keyList.sort((s1, s2) -> {
            List<String> keys1 = CharSequenceUtil.split(s2, "-");
            List<String> keys2 = CharSequenceUtil.split(s1, "-");
            try {
                int year1 = NumberUtil.parseInt(keys2.get(1));
                int year2 = NumberUtil.parseInt(keys1.get(1));
                int compare = NumberUtil.compare(year1, year2);
                if (compare != 0) {
                    return compare;
                }
                int index1 = NumberUtil.parseInt(keys2.get(2));
                int index2 = NumberUtil.parseInt(keys1.get(2));
                return NumberUtil.compare(index1, index2);
            } catch (Exception e) {
                LoggerUtils.warn(getClass(), e);
                // A key whose parts cannot be read or parsed, such as one with fewer than three
                // parts, is logged and reported as greater than the other key.
                return 1;
            }
        });
    }

    @Override
    public int getSize() {
        Set<String> keys = jedis.keys(KEY_PATTERN);
        return keys.size();
    }

    @Override
    public void cache(HistoryOpenedEvent historyOpenedEvent) {
        // 无需缓存历史记录
    }

    @Override
    public void remove(HistoryClosedEvent historyClosedEvent) {
        // 无需移除缓存
    }

    /**
     * Deletes each id exactly as given, without adding gp-. A missing key (DEL returns 0) maps to
     * the localized tip with the id filled in, and an exception maps to its message. An empty map
     * means every delete removed a key.
     */
    @Override
    public Map<String, String> deleteHistory(String... workflowHistoryIds) {
        Map<String, String> errorMap = new HashMap<>();
        for (String workflowHistoryId : workflowHistoryIds) {
            try {
                long result = jedis.del(workflowHistoryId);
                if (result == 0) {
                    errorMap.put(workflowHistoryId, MessageFormat.format(CoreProperties.getString("String_deleteHistoryRedisTip"), workflowHistoryId));
                }
            } catch (Exception e) {
                String errorMsg = e.getMessage();
                errorMap.put(workflowHistoryId, errorMsg);
                LoggerUtils.warn(getClass(), errorMsg);
            }
        }
        return errorMap;

    }

    @Override
    public void deleteAllHistory() {
        Set<String> keys = jedis.keys(KEY_PATTERN);
        // DEL 不接受空的键列表
        if (keys.isEmpty()) {
            return;
        }
        jedis.del(keys.toArray(new String[0]));
    }
}
