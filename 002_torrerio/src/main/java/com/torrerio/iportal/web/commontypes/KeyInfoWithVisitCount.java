package com.torrerio.iportal.web.commontypes;

/**
 * 带访问量信息的key资源
 */
public class KeyInfoWithVisitCount extends KeyInfoWithResources {
	
}
