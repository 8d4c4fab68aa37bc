/*
 * Pairs a time point string with its visit count. The two-argument constructor only sets both
 * public fields.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 架构组件层接口VisitCountInfo类
 * <p>
 * 浏览量信息
 * <p>
 */


public class VisitCountInfo
{
	  
	public VisitCountInfo() {
    }

    public VisitCountInfo(String time, Long visitCount) {
		super();
		this.time = time;
		this.visitCount = visitCount;
	}

	/**
     * 时间点
     */

    public String time;
    
    /**
     * 浏览量
     */
    public Long visitCount;
   
}
