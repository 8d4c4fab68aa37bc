/*
 * Data service configuration bean with three properties (editability, disabling of the query cache
 * and a cache strategy), read and written through getters and setters, with value equality over
 * all three.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据服务组件配置类，需要配置到services.xml中，参考如下，其中包括是否可编辑，是否禁用缓存及查询要素等信息。
 * <pre> {@code
 * <component value="com.torrerio.services.components.Data">
 *          <class>com.torrerio.services.components.impl.DataImpl</class>
 *          <bean id="com.torrerio.services.components.DataConfig">
 *              <property name = "editable" value="true"/>
 *               <property name="cacheStrategyConfig">
 *                    <bean value="com.torrerio.services.components.CacheStrategyConfig">
 *                       <property name="cacheRegionMaxSize" value="128"/>
 *                    </bean>
 *               </property>
 *         </bean>
 *   </component>}
 * </pre>
 */
public class DataConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否可编辑。true：可编辑; false：不可编辑<br/>
     * 结合rest服务使用,默认值不可编辑
     */
    private boolean editable = false;

    /** 是否使用查询缓存。true：禁用; false:使用 */
    private boolean disableQueryCache;
    
    /** 缓存策略配置 */
    private CacheStrategyConfig cacheStrategyConfig;

    /**
     * 构造函数.
     */
    public DataConfig() {

    }

    public boolean isEditable() {
        // False unless the configuration sets it.
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 是否禁用查询结果缓存
     * 
     * @return
     * 
     */
    public boolean isDisableQueryCache() {
        // False when unset, so the query cache is used by default.
        return disableQueryCache;
    }

    /**
     * @param disableQueryCache
     *            the disableQueryCache to set
     */
    public void setDisableQueryCache(boolean disableQueryCache) {
        this.disableQueryCache = disableQueryCache;
    }

    /**
     * @return the cacheStrategyConfig
     */
    public CacheStrategyConfig getCacheStrategyConfig() {
        // Null unless a strategy was configured; equals and hashCode both accept a null value
        // here.
        return cacheStrategyConfig;
    }

    /**
     * @param cacheStrategyConfig the cacheStrategyConfig to set
     */
    public void setCacheStrategyConfig(CacheStrategyConfig cacheStrategyConfig) {
        this.cacheStrategyConfig = cacheStrategyConfig;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DataConfig)) {
            return false;
        }
        DataConfig temp = (DataConfig) obj;
        // Two configs are equal only when all three fields match, and the cache strategy is
        // compared with its own equals.
        return new EqualsBuilder().append(this.editable, temp.editable).append(this.disableQueryCache, temp.disableQueryCache).append(this.cacheStrategyConfig, temp.cacheStrategyConfig).isEquals();
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder needs two odd numbers, here 101 and 103. Appending the same three fields
        // that equals compares makes equal configs hash alike, and making the method final keeps
        // subclasses from breaking that pairing.
        return new HashCodeBuilder(101, 103).append(editable).append(disableQueryCache).append(cacheStrategyConfig).toHashCode();
    }

}
