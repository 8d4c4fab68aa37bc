package com.torrerio.services.components.commontypes;

/**
 * <p>
 * Title: GraphicObjectType
 * </p>
 * <p>
 * Description: 生成标绘目标对象所需要的对应图元的类型；
 * </p>
 */
public enum GraphicObjectType {

    /**
     * Declaration order sets each constant's ordinal(). Inserting or reordering constants shifts
     * the ordinals of all later ones.
     */
    SYMBOL_UNKNOW, 
    SYMBOL_DOT,   // 点符号
    SYMBOL_ALGO,   // 算法型
    SYMBOL_POLYLINE,       //折线
    SYMBOL_ARC,        //圆弧
    SYMBOL_RECTANGLE,    // 矩形
    SYMBOL_REGULARPOLYGON, // 正多边形
    SYMBOL_CIRCLE,  // 圆形
    SYMBOL_PIE,  // 扇面
    SYMBOL_CHORD,  // 弓形
    SYMBOL_PICTURE,   // 图片类型
    SYMBOL_KIDNEY,   // 肾形
    SYMBOL_POLYBEZIER,   // 贝塞尔曲线
    SYMBOL_ARBITRARYPOLYGON, // 任意多边形
    SYMBOL_ELLIPSE,   //椭圆形 
    SYMBOL_PARALLELOGRAM,  // 平行四边形
    SYMBOL_PARALLELLINE,   //平行线
    SYMBOL_BRACE,    //花括号
    SYMBOL_LABEL, // 文本标注（标签）
    SYMBOL_ANNOFRAME,   // 注记框
    SYMBOL_ANNOLINE,   // 符号注记线
    SYMBOL_TRAPEZOID, // 梯形
    SYMBOL_POLYBEZIER_CLOSE, //闭合贝塞尔曲线
    SYMBOL_CYLINDER3D, // 3D圆柱
    SYMBOL_BOX3D, // 3D长方体
    SYMBOL_PYRAMID3D, //3D棱锥
    SYMBOL_CONE3D,	//3D圆锥
    SYMBOL_SPHERE3D	//3D球

}
