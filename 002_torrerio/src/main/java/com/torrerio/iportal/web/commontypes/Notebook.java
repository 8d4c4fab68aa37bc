package com.torrerio.iportal.web.commontypes;

/**
 * 
 * 笔记本，支持更改信息
 *
 */
public class Notebook extends WebAppObject {

}
