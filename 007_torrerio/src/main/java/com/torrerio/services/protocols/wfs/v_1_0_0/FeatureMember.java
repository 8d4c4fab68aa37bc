/*
 * Represents one feature: its type, its id and its property values. The copy constructor, which
 * FeatureCollection uses in add, get and setMember, gives the copy its own FeatureType but shares
 * the same propertyList object, so a property change made through either object is visible in
 * both.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: FeatureMember <br/>
 * Function: 此类等同于一个属性Feature，与FeatureCollection中的featureMembers
 * 构成了Feature要素和要素数据集的概念
 * 
 */
public class FeatureMember {
    /**
     * 要素类型
     */
    public FeatureType type;

    /**
     * 属性值（单个属性值）
     */
    public List<Property> propertyList = new ArrayList<Property>();

    /**
     * 要素编号
     */
    public String id;

    public FeatureMember() {
    }

    /**
     * 根据已经存在的要素创建一个新的要素，属性列表与原要素共用
     * 
     * @param featureMember 老的feature
     */
    public FeatureMember(FeatureMember featureMember) {
        // A null type stays null in the copy. A null argument fails with NullPointerException on
        // this first field read.
        if (featureMember.type != null) {
            this.type = new FeatureType(featureMember.type);
        }
        this.propertyList = featureMember.propertyList;
        this.id = featureMember.id;
    }

}
