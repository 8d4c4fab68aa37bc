/*
 * Serializable request body for a buffer analysis over filtered dataset records. The buffer
 * settings live in the nested BufferAnalystParameter, while this class adds whether source
 * attributes are kept and whether the buffers are merged, both false unless set, plus the data
 * return option.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetBufferPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 查询过滤参数对象
     *
     * {@link QueryParameter}
     */
    public QueryParameter filterQueryParameter;
    /**
     * 缓冲区分析相关设置对象
     *
     * {@link BufferAnalystParameter}
     */
    public BufferAnalystParameter bufferAnalystParameter;
    /**
     * 缓冲区分析后是否保留源数据属性信息
     *
     * default:false
     */
    public boolean isAttributeRetained;
    /**
     * 缓冲区分析时生成的多个缓冲区域是否进行融合
     *
     *  default:false
     */
    public boolean isUnion;
    /**
     * {@link DataReturnOption}
     */
    public DataReturnOption dataReturnOption;
}
