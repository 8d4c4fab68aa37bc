/*
 * Describes one deep learning model with ten text fields on top of the name it inherits: path,
 * framework, type, architecture, categories, signature, input, output, stretch flag and batch
 * size. Equality passes through two steps: the inherited equality first, then a field by field
 * comparison of all ten text fields. The hash covers the same ten fields but not the inherited
 * ones, which keeps equal objects hashing alike. toString shows only the url and the name.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MLModelDetailInfo extends Named{

    private static final long serialVersionUID = -7212190535196515277L;
    
    /**
     * 模型的路径信息
     */
    public String url;
    
    /**
     * 深度学习模型框架
     */
    public String framework;
    
    /**
     * 深度学习模型类型
     */
    public String modelType;
    
    /**
     * 深度学习模型构架
     */
    public String modelArchitecture;
    
    /**
     * 深度学习模型的类别
     */
    public String modelCategories;
    
    /**
     * 模型签名
     */
    public String signatureName;
    
    /**
     * 模型输入参数
     */
    public String modelInput;
    
    /**
     * 模型输出参数
     */
    public String modelOutput;
    
    /**
     * 是否拉伸
     */
    public String isStretch;
    
    /**
     * 批处理大小
     */
    public String batchSize;
    
    @Override
    public boolean equals( Object obj ) {
        return ( obj == this ) || (preEqual(obj) && equalTo(obj));
    }
    
    private boolean preEqual(Object obj) {
        // The superclass here is Named, not Object, so the first test is false and Named's own
        // equals always decides this step.
        return MLModelDetailInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }
    
    private boolean equalTo(Object objToEqual) {
        // instanceof admits subclasses, so this step does not require the exact same class.
        if (!(objToEqual instanceof MLModelDetailInfo)) {
            return false;
        }
        MLModelDetailInfo that = (MLModelDetailInfo) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.url, that.url);
        eb.append(this.framework, that.framework);
        eb.append(this.modelArchitecture, that.modelArchitecture);
        eb.append(this.modelType, that.modelType);
        eb.append(this.modelCategories, that.modelCategories);
        eb.append(this.signatureName, that.signatureName);
        eb.append(this.modelInput, that.modelInput);
        eb.append(this.modelOutput, that.modelOutput);
        eb.append(this.isStretch, that.isStretch);
        eb.append(this.batchSize, that.batchSize);
        return eb.isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(url);
        hcb.append(framework);
        hcb.append(modelType);
        hcb.append(modelArchitecture);
        hcb.append(modelCategories);
        hcb.append(signatureName);
        hcb.append(modelInput);
        hcb.append(modelOutput);
        hcb.append(isStretch);
        hcb.append(batchSize);
        return hcb.toHashCode();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append("url=");
        // ArrayUtils.toString prints a null value as {}, so a model with url "m.pb" and no name
        // gives (url=m.pb,name={}).
        sb.append(ArrayUtils.toString(url));
        sb.append(",name=");
        sb.append(ArrayUtils.toString(name));
        sb.append(")");
        return sb.toString();
    }
}
