package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.web.commontypes.LinkInfo;
import com.torrerio.services.ietf.geojson.FeatureCollection;

/**
 * <p>描述：继承自GeoJson的要素</p>
 * <p>功能：定义继承自geoJson的要素的额外属性</p>
 */
public class OGCFeatureCollection extends FeatureCollection {

    // 要素总个数
    public Integer numberMatched;
    // 本次返回的要素个数
    public Integer numberReturned;
    /** 查询要素的时间 ISO 标准时间 **/
    public String timeStamp;
    //相关链接
    public LinkInfo[] links;

    /**
     * 设置要素总个数
     * @param numberMatched 要素总个数
     * @return OGCFeatureCollection
     */
    public OGCFeatureCollection setNumberMatched(Integer numberMatched) {
			// Each setter returns this so calls chain, e.g.
			// setNumberMatched(120).setNumberReturned(10).
			this.numberMatched = numberMatched;
			return this;
		}

    /**
     * 本次返回的要素个数
     * @param numberReturned 返回的要素个数
     * @return OGCFeatureCollection
     */
    public OGCFeatureCollection setNumberReturned(Integer numberReturned) {
			this.numberReturned = numberReturned;
			return this;
		}

    /**
     * 传入数据，返回数据相关链接信息
     * @param links 数据相关的链接信息
     * @return OGCFeatureCollection
     */
    public OGCFeatureCollection setLinks(LinkInfo[] links) {
			// Null clears links. Otherwise a shallow clone is stored, so later writes to the
			// caller's array do not reach this object, while the LinkInfo elements stay shared.
			if (links == null) {
				this.links = null;
			} else {
				this.links = links.clone();
			}
			return this;
		}
	}
