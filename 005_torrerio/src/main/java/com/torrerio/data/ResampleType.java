/*
 * Defines the two resampling modes as Enum constants, each using the same number for value and
 * ugcValue, and gives them localized display text.
 */
package com.torrerio.data;

/**
 *  <p>
 *  表示数据重采样时采用的方式。
 *  <p>
 */
public class ResampleType extends Enum {

  private ResampleType(int value, int ugcValue) {
    super(value, ugcValue);
  }

  /**
   * 贝尔曲线法。
   */
  public static final ResampleType RTBEND = new ResampleType(1, 1);
  /**
   * 一般情况下选择的重采样方式。
   */
  public static final ResampleType RTGENERAL = new ResampleType(2, 2);

  /**
   * 返回当前重采样对象的文本信息。
   *
   * @return 重采样类型的文本信息
   */
  @Override
  public String toString() {
    String strdesc = "";
    // Identity comparison works because the private constructor limits instances to the two
    // constants. If neither matches, the empty string set above is returned.
    if (this== RTBEND){
      strdesc = InternalResource.loadString("", "RTBend", "data_resources");//贝尔曲线

    }else if (this== RTGENERAL){
      strdesc = InternalResource.loadString("", "RTGeneral", "data_resources");//一般法
    }
    return strdesc;
  }

  public String getTitle(){
    return toString();
  }
}
