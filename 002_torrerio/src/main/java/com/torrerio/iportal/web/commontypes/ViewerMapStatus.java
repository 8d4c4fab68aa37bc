/*
 * Deprecated save state of a viewer map: saved only, or saved and published.
 */
package com.torrerio.iportal.web.commontypes;

@Deprecated
public enum ViewerMapStatus
{
    SAVED, // 已保存，未发布,
    PUBLISHED // 已保存且发布
}
