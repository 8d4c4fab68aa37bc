/*
 * Service contract tagged with the WCS protocol name: implementations take configuration objects
 * through initialize and answer capability, description and coverage requests, signalling failures
 * with OGCException.
 */
package com.torrerio.services.protocols.wcs;

import com.torrerio.services.OGCException;
import com.torrerio.services.interfaces.Protocol;

import java.util.List;

@Protocol(names = "WCS")
public interface WCS {

    /**
     * 描述覆盖类数据服务能力
     */
    WCSCapabilities getCapabilities() throws OGCException;

    /**
     * 描述覆盖类数据详细信息
     */
    List<CoverageDescription> describeCoverage(String coverage) throws OGCException;

    /**
     * 返回覆盖类数据
     *
     * @param para 获取覆盖类数据的请求参数封装类
     */
    Coverage getCoverage(WCSParameter para) throws OGCException;

    /**
     * 初始化方法
     */
    boolean initialize(List<Object> configs) throws OGCException;

    String getVersion();

}
