/*
 * Lists the raster resampling methods as Enum constants numbered 0 to 3. Each uses the same number
 * for value and ugcValue, so either mapping yields the same constant.
 */
package com.torrerio.data;

/**
 * 栅格影像数据重采样方法类，定义了在栅格影像数据重建采样时的重采样方法类型。
 */
public class ResamplingMethod extends Enum {

  private ResamplingMethod(int value, int ugcValue) {
    super(value, ugcValue);
  }

  /**
   * 不进行重采样方法。
   */
  public static final ResamplingMethod NONE = new ResamplingMethod(0, 0);
  
  /**
   * 均值重采样方法。
   */
  public static final ResamplingMethod AVERAGE = new ResamplingMethod(1, 1);

  /**
   * 临近点重采样方法。
   */
  public static final ResamplingMethod NEAR = new ResamplingMethod(2, 2);
  
  /**
   * 高斯重采样方法。
   */
  public static final ResamplingMethod GAUSS = new ResamplingMethod(3, 3);
}
