package com.torrerio.iportal.web.commontypes;

/**
 * 数据分析工作空间实体
 */
public class InsightsWorkspace extends WebAppObject {

}
