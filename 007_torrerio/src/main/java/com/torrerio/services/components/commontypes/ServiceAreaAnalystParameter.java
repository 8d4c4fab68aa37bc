package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 服务区分析参数
 *
 */
public class ServiceAreaAnalystParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * 是否使用中心点到网络的方式
     */
    public boolean isFromCenter;
    
    /**
     * 是否使用多中心点不联动的方式
     */
    public boolean isCenterMutuallyExclusive;
    
    /**
     * 是否使用返回复杂多边形的方式
     */
    public boolean isReturnComplexArea;
    
    /**
     * 生成服务区使用用的缓冲区的半径,
     * 单位为米，默认为100米
     */
    public double serviceBufferRadius;
    
    /**
     * 分析时用到的参数 {@link TransportationAnalystParameter}
     */

    public TransportationAnalystParameter transAnalystParam;

    /**
     * Leaves serviceBufferRadius at 0, unlike the four-argument constructor, which sets 100.
     */
    public ServiceAreaAnalystParameter(){}
    /**
     * 
     * @param isFromCenter 是否使用中心点到网络的方式
     * @param isCenterMutuallyExclusive 是否使用多中心点不联动的方式
     * @param isReturnComplexArea 是否使用返回复杂多边形的方式
     * @param transAnalystParam 分析时用到的参数 {@link #transAnalystParam}
     */
    public ServiceAreaAnalystParameter(boolean isFromCenter, boolean isCenterMutuallyExclusive, boolean isReturnComplexArea, TransportationAnalystParameter transAnalystParam) {
    	this.isFromCenter = isFromCenter;
    	this.isCenterMutuallyExclusive = isCenterMutuallyExclusive;
    	this.isReturnComplexArea = isReturnComplexArea;
    	// Stored by reference without copying, so changes to the caller's object show through.
    	this.transAnalystParam = transAnalystParam;
    	// Default buffer radius of 100 metres.
    	this.serviceBufferRadius = 100;
    }
    
    /**
     * 
     * @param isFromCenter 是否使用中心点到网络的方式
     * @param isCenterMutuallyExclusive 是否使用多中心点不联动的方式
     * @param isReturnComplexArea 是否使用返回复杂多边形的方式
     * @param transAnalystParam 分析时用到的参数 {@link #transAnalystParam}
     * @param serviceBufferRadius 生成服务区使用用的缓冲区的半径,单位米
     */
    public ServiceAreaAnalystParameter(boolean isFromCenter, boolean isCenterMutuallyExclusive, boolean isReturnComplexArea, TransportationAnalystParameter transAnalystParam, double serviceBufferRadius) {
    	this.isFromCenter = isFromCenter;
    	this.isCenterMutuallyExclusive = isCenterMutuallyExclusive;
    	this.isReturnComplexArea = isReturnComplexArea;
    	this.transAnalystParam = transAnalystParam;
    	// Stored as given, with no range check.
    	this.serviceBufferRadius = serviceBufferRadius;
    }
}
