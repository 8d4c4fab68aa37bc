/*
 * Base parameter set for proximity analysis: an optional clip region, where result features are
 * stored, whether a result dataset is created and whether the result region is returned. The copy
 * constructor duplicates the clip geometry. Equals and hashCode both cover the same five fields,
 * so a copy compares equal to its source.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AbstractProximityAnalystParameter implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Supplies the localized message thrown when the copy constructor receives null.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    
    /**
     * 用户指定裁剪区域
     */
    public Geometry clipRegion;
    /**
     * 存储结果地物的数据源
     */
    public String resultDatasourceName;
    /**
     * 存储结果地物的数据集
     */
    public String resultDatasetName;
    /**
     * 是否创建结果数据集
     */
    public boolean createResultDataset;
    /**
     * 是否返回结果区域
     */
    public boolean returnResultRegion = true;
    
    
    /**
     * 空的构建函数
     */
    public AbstractProximityAnalystParameter() {
        
        
    }
    /**
     * 拷贝构造函数
     * 
     * @param abstractProximityAnalystParameter 被拷贝的参数对象
     */
    public AbstractProximityAnalystParameter(AbstractProximityAnalystParameter abstractProximityAnalystParameter) {
        if (null == abstractProximityAnalystParameter) {
            throw new IllegalArgumentException(RESOURCE.getMessage(
                    "constructor.argument.null", AbstractProximityAnalystParameter.class.getName())); //$NON-NLS-1$
        }
        if (null != abstractProximityAnalystParameter.clipRegion) {
            // The clip region is duplicated through the Geometry copy constructor rather than
            // shared; when the source has none, it stays null.
            clipRegion = new com.torrerio.services.components.commontypes.Geometry(
                    abstractProximityAnalystParameter.clipRegion);
        }
        resultDatasourceName = abstractProximityAnalystParameter.resultDatasourceName;
        resultDatasetName = abstractProximityAnalystParameter.resultDatasetName;
        createResultDataset = abstractProximityAnalystParameter.createResultDataset;
        // Assigned explicitly so that a source holding false is not left at this class's default
        // of true.
        returnResultRegion = abstractProximityAnalystParameter.returnResultRegion;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; otherwise both preEqual and equalTo must hold.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // Because the superclass is Object, the first test is always true and Object's identity
        // equals is never reached, so only equalTo decides.
        return AbstractProximityAnalystParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }
    
  
    
   
    private boolean equalTo(Object objToEqual) {
        EqualsBuilder equalsBuilder = null;
        // Null fails this instanceof check while subclass instances pass it, so a subclass can
        // equal a base instance whose fields match.
        if (!(objToEqual instanceof AbstractProximityAnalystParameter)) {
            return false;
        }
        AbstractProximityAnalystParameter toEqual = (AbstractProximityAnalystParameter) objToEqual;
        equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.clipRegion, toEqual.clipRegion);
        equalsBuilder.append(this.resultDatasourceName, toEqual.resultDatasourceName);
        equalsBuilder.append(this.resultDatasetName, toEqual.resultDatasetName);
        equalsBuilder.append(this.createResultDataset, toEqual.createResultDataset);
        equalsBuilder.append(this.returnResultRegion, toEqual.returnResultRegion);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcBulder = new HashCodeBuilder(1213, 1215);
        hcBulder.append(this.clipRegion);
        hcBulder.append(this.resultDatasourceName);
        hcBulder.append(this.resultDatasetName);
        hcBulder.append(this.createResultDataset);
        hcBulder.append(this.returnResultRegion);
        return hcBulder.toHashCode();
    }
    
}
