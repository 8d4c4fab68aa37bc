package com.torrerio.services.util;

import java.nio.channels.SelectionKey;
import java.util.Set;

/**
 * 把 Selector 选出的 {@link SelectionKey} 分发给处理者。
 */
public final class SelectionKeyDispatcher {

    private SelectionKeyDispatcher() {
    }

    /**
     * 处理一次 select 选出的全部 key，以及分发结束和出错的通知。
     */
    public interface SelectedKeysHandler {
        void onKeysSelected(Set<SelectionKey> selectedKeys);

        void onQuit();

        void onException(Throwable cause);
    }
}
