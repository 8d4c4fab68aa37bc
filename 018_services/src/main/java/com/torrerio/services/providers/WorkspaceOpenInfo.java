/*
 * Immutable holder for one open's message; the message is fixed at construction and only read
 * afterwards.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

/**
 * 最近一次打开工作空间的结果信息，所有数据源都连接成功时为空。
 */
public class WorkspaceOpenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;

    public WorkspaceOpenInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
