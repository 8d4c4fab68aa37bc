package com.torrerio.iportal.structureddata.commontypes;

/**
 * <p>描述：发布指定数据为要素类所需要传入的参数类型</p>
 * <p>功能：定义发布要素类的参数属性</p>
 */
public class SpatializeParameter {

    //点数据情况下的x字段名
    public String xFieldName;

    //点数据情况下的y字段名
    public String yFieldName;

    //其他矢量（线、面、文本）几何要素字段名
    public String geometryFieldName;
}
