package com.torrerio.iportal.preparatorydata.modify;

import com.torrerio.iportal.preparatorydata.commontypes.UpdateDataParameter;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.PostResult;

import javax.servlet.http.HttpServletRequest;

/**
 * Replaces the content of an existing data item with one record parsed from an uploaded file.
 */
public interface ModifyDataComponent {
  /**
   * 更新数据
   *
   * @param parameter 数据更新参数
   * @param request http请求参数
   * @throws DataException 数据非唯一或字段类型不一致时抛出该异常
   */
  PostResult update(UpdateDataParameter parameter, HttpServletRequest request) throws DataException;
}
