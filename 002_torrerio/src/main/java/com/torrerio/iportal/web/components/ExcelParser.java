/*
 * Declares a single process() call that takes no arguments and returns nothing.
 */
package com.torrerio.iportal.web.components;

public interface ExcelParser {
    //解析excel文档 将这份文档中的组织机构添加到数据库中
    public void process();
}
