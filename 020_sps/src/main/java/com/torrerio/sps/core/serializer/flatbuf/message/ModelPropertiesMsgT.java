/*
 * Holds a ModelPropertiesMsg as mutable Java fields. The ints default to 0, matching the table's
 * default, so an unset value packs as an absent field and unpacks as 0 again.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

/** 服务模型属性对象 */
@SuppressWarnings("unused")
public class ModelPropertiesMsgT {

  public String getPreconditionMode() {
    return preconditionMode;
  }

  public void setPreconditionMode(String preconditionMode) {
    this.preconditionMode = preconditionMode;
  }

  public int getMaxConcurrencyNumber() {
    return maxConcurrencyNumber;
  }

  public void setMaxConcurrencyNumber(int maxConcurrencyNumber) {
    this.maxConcurrencyNumber = maxConcurrencyNumber;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public ModelPropertiesMsgT(){

  }
  private  String preconditionMode = null;
  /** 更改进程的最大并发数 */
  private  int maxConcurrencyNumber = 0;
  /** 更改进程的优先级 */
  private  int priority = 0;


}
