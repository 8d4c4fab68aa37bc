/*
 * Holds nine default thumbnail strings, one for each kind of portal item. It has a copy
 * constructor and equality and hashing over all nine fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalDefaultThumbnailConfig {
    /**
     * 默认地图缩略图
     */
    public String map;

    /**
     * 默认服务缩略图
     */
    public String service;

    /**
     * 默认场景缩略图
     */
    public String scene;

    /**
     * 默认应用缩略图
     */
    public String app;

    /**
     * 默认数据缩略图
     */
    public String data;

    /**
     * 默认工作空间缩略图
     */
    public String insight;

    /**
     * 默认分组缩略图
     */
    public String group;

    /**
     * 默认模型缩略图
     */
    public String gpa_model;

    /**
     * 默认设计缩略图
     */
    public String design_3d;

    public IportalDefaultThumbnailConfig() {
    }

    /**
     * 生成一个IportalDefaultThumbnailConfig
     *
     * @param config : 现有的默认缩略图配置
     */
    public IportalDefaultThumbnailConfig(IportalDefaultThumbnailConfig config) {
        // The source must not be null: this first read throws NullPointerException for a null
        // config.
        this.map = config.map;
        this.service = config.service;
        this.scene = config.scene;
        this.app = config.app;
        this.data = config.data;
        this.insight = config.insight;
        this.gpa_model = config.gpa_model;
        this.design_3d = config.design_3d;
        this.group = config.group;
    }

    @Override
    public int hashCode() {
        int privateToUse = 2017121215;
        // privateToUse is odd, so adding 2 gives the second odd seed that HashCodeBuilder
        // requires: 2017121215 and 2017121217.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(privateToUse, privateToUse + 2);
        // Fields are folded in the same order that equals compares them, and any null string just
        // multiplies the total without adding to it.
        hashCodeBuilder.append(this.map).append(this.service).append(this.scene).append(this.app).append(this.data).append(this.insight).append(this.gpa_model).append(this.design_3d).append(this.group);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        } else if (objToEqual instanceof IportalDefaultThumbnailConfig) {
            IportalDefaultThumbnailConfig objCor = (IportalDefaultThumbnailConfig) objToEqual;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.map, objCor.map);
            equalsBuilder.append(this.service, objCor.service);
            equalsBuilder.append(this.scene, objCor.scene);
            equalsBuilder.append(this.app, objCor.app);
            equalsBuilder.append(this.data, objCor.data);
            equalsBuilder.append(this.insight, objCor.insight);
            equalsBuilder.append(this.gpa_model, objCor.gpa_model);
            equalsBuilder.append(this.design_3d, objCor.design_3d);
            equalsBuilder.append(this.group, objCor.group);
            return equalsBuilder.isEquals();
        } else {
            return false;
        }
    }
}
