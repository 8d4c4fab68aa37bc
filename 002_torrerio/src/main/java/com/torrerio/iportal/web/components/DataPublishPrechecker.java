package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;

/**
 * A single yes-or-no check per data item, asked before services are published.
 */
public interface DataPublishPrechecker {
  /**
   * 是否数据支持发布
   *
   * @param dataItem 数据
   * @return 是否支持发布服务
   */
  boolean checkData(DataItem dataItem);
}
