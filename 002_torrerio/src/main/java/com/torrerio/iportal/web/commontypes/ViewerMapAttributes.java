/*
 * Lighter subset of the fields of a map or two-dimensional scene. It declares no equals override,
 * so instances compare by identity.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 地图或者二维场景属性
 *
 */
public class ViewerMapAttributes {
    public Integer id;
    public String title;
    public String description;
    public String thumbnail;
    public Long updateTime;
    public List<String> tags;
    public CheckStatus checkStatus;

}
