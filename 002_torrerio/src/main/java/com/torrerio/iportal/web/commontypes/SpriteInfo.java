/*
 * Sprite data and image, at normal and double resolution, as strings.
 */
package com.torrerio.iportal.web.commontypes;

public class SpriteInfo {
    //雪碧图数据
    public String json;
    //雪碧图大图
    public String png;
    //2倍清晰度雪碧图数据
    public String json2x;
    //2倍清晰度雪碧图大图
    public String png2x;
}
