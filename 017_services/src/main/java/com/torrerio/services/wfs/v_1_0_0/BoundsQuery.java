/*
 * Rectangle query; only the GeneralData path also passes its inherited attributeFilter.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 按范围查询。
 */
public class BoundsQuery extends NormalQuery {

    public Rectangle2D bbox;
}
