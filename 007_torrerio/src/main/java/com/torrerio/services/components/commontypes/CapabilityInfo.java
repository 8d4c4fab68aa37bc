/*
 * Serializable record of whether a model capability is supported, the urlTemplate for it and a
 * description. supported starts as false until it is set.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 模型能力信息组件
 */
public class CapabilityInfo implements Serializable {

    private static final long serialVersionUID = 6565987071320993729L;
    /**
     * 是否支持
     */
    public boolean supported = false;
    /**
     * 对应的urlTemplate功能模版
     */
    public String urlTemplate;
    /**
     * 描述信息
     */
    public String description;

}
