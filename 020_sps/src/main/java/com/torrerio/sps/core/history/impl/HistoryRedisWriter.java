/*
 * Drains queued history text into a Redis list with LPUSH, which puts the newest element at the
 * head, under the history name with gp- added when it is missing. writeContent blocks on the
 * inherited queue until it takes the closing marker. close only enqueues that marker, so the loop
 * ends on the thread running writeContent and not inside close.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.text.CharSequenceUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.AbstractHistoryWriter;
import com.torrerio.sps.core.utils.HistoryRedisUtil;

import redis.clients.jedis.JedisPooled;

/**
 * @description: 工作流历史记录写入类。使用Redis保存历史记录，采用List中的LPUSH方法写入。
 * <br>每一个工作流历史记录保存在Redis中以 gp- 为前缀、以历史记录名称命名的键中
 */
public class HistoryRedisWriter extends AbstractHistoryWriter {
    /**
     * Redis操作类
     */
    private final JedisPooled jedis;

    /**
     * 历史记录名称
     */
    private final String historyName;

    /**
     * 构造函数，用于创建HistoryRedisWriter 对象，历史记录会保存到默认Redis Client的指定key中。
     *
     * @param workflowHistoryName 历史记录名称
     */
    public HistoryRedisWriter(String workflowHistoryName) {
        this.historyName = workflowHistoryName;
        this.jedis = HistoryRedisUtil.getDefaultJedis();
    }

    /**
     * 构造函数，用于创建HistoryRedisWriter 对象，同时，历史记录会保存到指定的Redis Client的指定key中。
     *
     * @param jedis               Redis Client
     * @param workflowHistoryName 历史记录名称
     */
    public HistoryRedisWriter(JedisPooled jedis, String workflowHistoryName) {
        this.jedis = jedis;
        this.historyName = workflowHistoryName;
    }

    /**
     * 使用Lpush方法，依次将队列的历史记录写入到Redis中。
     */
    @Override
    public void writeContent() {
        // Any failure, including an interrupt while waiting on take, is logged and ends the loop,
        // and no further content is pushed by this call.
        try {
            while (true) {
                //如果没有，take()会等待，这样可以不用设置循环条件了
                String take = messageQueue.take();
                //如果队列中添加停止标志，就关闭工作流历史
                if (StringUtils.stringEquals(take, "****tag_history_closed****")) {
                    return;
                }
                // Null or empty strings are dropped rather than pushed as empty list elements.
                if (StringUtils.isNullOrEmpty(take)) {
                    continue;
                }
                // 添加前缀，用以区分其他key
                String key = historyName;
                // A name that already starts with gp- is used as it is, so keys match the reader's
                // gp-* pattern either way.
                if (!CharSequenceUtil.startWith(key, "gp-")) {
                    key = "gp-" + key;
                }
                jedis.lpush(key, take);
            }
        } catch (Exception e) {
            LoggerUtils.error(HistoryRedisWriter.class, e);
        }
    }


    /**
     * Does not wait for the write loop to finish. If enqueuing is interrupted, the error is logged
     * and the thread's interrupt flag is set again for the caller.
     */
    @Override
    public void close() {
        try {
            //向队列中加入关闭标志
            this.messageQueue.put("****tag_history_closed****");
        } catch (InterruptedException e) {
            LoggerUtils.error(HistoryRedisWriter.class, e);
            Thread.currentThread().interrupt();
        }
    }

}
