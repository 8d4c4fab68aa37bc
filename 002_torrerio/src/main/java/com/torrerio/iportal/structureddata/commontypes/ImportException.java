/*
 * Unchecked exception that carries only a message, so import code can throw it without declaring
 * it.
 */
package com.torrerio.iportal.structureddata.commontypes;

/**
 * <p> 描述：导入异常类</p>
 * <P> 功能：参数类型导入时相关类型判断导入异常类</p>
 */
public class ImportException extends RuntimeException {

  /**
   * 固定值，根据类内容的更改(不一致/不兼容)进行确定
   */
  private static final long serialVersionUID = 2020090813L;

  public ImportException(String message) {
    super(message);
  }
}
