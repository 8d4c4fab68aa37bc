/*
 * Serializable wrapper carrying the array of layer descriptions read from JSON attribute metadata.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/** JSON中的属性元数据信息对象。 */
public class AttributeJson implements Serializable {

  private static final long serialVersionUID = 1L;

  /** 图层信息列表 */
  public LayerInfo[] layerInfos;
}
