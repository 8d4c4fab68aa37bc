package com.torrerio.iportal.web.commontypes;

/**
 *
 * 数据分析协同分析流实体
 *
 */
public class InsightsWorkspaceAttributes extends WebAppAttributes {

}
