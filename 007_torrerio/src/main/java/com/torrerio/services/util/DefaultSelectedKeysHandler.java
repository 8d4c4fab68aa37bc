/*
 * Maps selection keys to per-key SelectedKeyHandler callbacks and dispatches ready keys to them.
 * register adds a channel to the shared selector and records its handler under the write lock.
 * onKeysSelected drains the selected set under the read lock, collecting key and handler pairs,
 * and runs the handlers with no lock held. It then takes the write lock and drops every key whose
 * handler returned true. The map is an IdentityHashMap, so keys match by reference only.
 */
package com.torrerio.services.util;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 默认处理 {@code SelectedKey} 事件的处理类,功能比较简单,在这里不做过多解释
 */
public class DefaultSelectedKeysHandler implements SelectionKeyDispatcher.SelectedKeysHandler {
    /**
     * {@code SelectedKeyHandler} 是 {@code SelectedKey} 事件的处理类.
     */
    public interface SelectedKeyHandler {
        /**
         * <p>选中的 Key 的 Channel 调用就绪的操作</p>
         *
         * @param key SelectedKey
         *
         * @return true 表示操作完成，可以不需要在关注这个 {@code SelectedKey}
         *
         */
        boolean handle(SelectionKey key);
    }

    public DefaultSelectedKeysHandler(Selector selector) {
        this.selector = selector;
    }

    /**
     * 管理的key,如果key准备就绪，则调用对应的 {@code SelectedKeyHandler.handle}
     */
    private Map<SelectionKey, SelectedKeyHandler> handlers = new IdentityHashMap<SelectionKey, SelectedKeyHandler>();
    /**
     * Non-fair lock: dispatch reads the map under the read side, while register and every removal
     * take the write side.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(false);
    private Selector selector;

    /**
     * <p>将一个 SelectedKey 和 {@code SelectedKeyHandler} 注册到分发器中进行管理,
     * 这个方法执行时加写锁</p>
     *
     * @param channel
     * @param ops
     * @param attachment
     * @param handler
     *
     * @return 注册成功返回 {@code SelectionKey}
     *
     * @throws ClosedChannelException
     */
    public SelectionKey register(SelectableChannel channel, int ops, Object attachment,
            SelectedKeyHandler handler) throws ClosedChannelException {
        lock.writeLock().lock();
        try {
            // If the channel is closed, register throws before the map changes, so no handler is
            // stored for it.
            SelectionKey key = channel.register(selector, ops, attachment);
            handlers.put(key, handler);
            return key;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * <p>发现有准备就绪的SelectedKey时，需要分发给相应的处理者,
     * 已处理的Key以及不需要再关注的Key会被remove掉，在执行删除操作时会被加写锁，避免状态发生变化</p>
     *
     * @param selectedKeys 一个SelectedKey集合
     */
    @Override
    public void onKeysSelected(Set<SelectionKey> selectedKeys) {
        final List<SelectionKey> keys = new LinkedList<SelectionKey>();
        final List<SelectedKeyHandler> hdrs = new LinkedList<SelectedKeyHandler>();
        lock.readLock().lock();
        try {
            IterableUtil.iterate(selectedKeys, new IterableUtil.ModifVisitor<SelectionKey>() {
                @Override
                public boolean visit(Iterator<SelectionKey> iter, SelectionKey key) {
                    // Every selected key leaves the selected set here, including keys with no
                    // handler, which are dropped without any callback.
                    iter.remove();
                    SelectedKeyHandler hdlr = handlers.get(key);
                    if (null != hdlr) {
                        keys.add(key);
                        hdrs.add(hdlr);
                    }
                    return false;
                }
            });
        } finally {
            lock.readLock().unlock();
        }
        List<SelectionKey> idle = new LinkedList<SelectionKey>();
        // Handlers run after the read lock is released. A ReentrantReadWriteLock cannot upgrade
        // read to write, so a handler calling register or removeKey under the read lock would
        // block forever.
        for (int i = 0; i < keys.size(); i++) {
            SelectionKey key = keys.get(i);
            SelectedKeyHandler hdlr = hdrs.get(i);
            boolean finished = hdlr.handle(key);
            if (finished) {
                idle.add(key);
            }
        }
        // A key already removed through removeKey while its handler ran is simply absent, and
        // removing it again does nothing.
        lock.writeLock().lock();
        try {
            for (SelectionKey key : idle) {
                handlers.remove(key);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Quitting and dispatcher errors need no cleanup here; registered handlers stay in the map.
     */
    @Override
    public void onQuit() {

    }

    @Override
    public void onException(Throwable cause) {

    }

    /**
     * <p>key已经处理完成，不需要继续关注.
     *
     * @param key SelectionKey
     *
     * @return SelectedKeyHandler
     */
    public SelectedKeyHandler removeKey(SelectionKey key) {
        lock.writeLock().lock();
        try {
            // Only the mapping is removed, and the previous handler or null is returned. The key
            // is not cancelled here, so the selector may still select it, and onKeysSelected then
            // discards it.
            return handlers.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
