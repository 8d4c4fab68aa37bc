/*
 * Holds only a public list of resource ids.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 向目录中添加资源的设置。
 */
public class DirResourceSetting {
    public List<Integer> resourceIds;
}
