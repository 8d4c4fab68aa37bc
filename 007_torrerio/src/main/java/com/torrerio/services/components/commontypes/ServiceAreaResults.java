/*
 * Generic serializable type with no fields. T appears in no member, so it affects only the
 * declared type.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 服务区分析结果，中心以结点 ID（Integer）或坐标（Point2D）表示。
 */
public class ServiceAreaResults<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public ServiceAreaResults() {
        super();
    }
}
