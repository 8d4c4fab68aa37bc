/*
 * Describes a deep learning model service as a data store entry: its name, access url, user name
 * and list of model details. The no-argument constructor marks the entry as an MLMODEL store and
 * starts an empty list. The other constructor, copy() and mLmodels() each fill a fresh list with
 * the given models, so the list itself is not shared but the MLModelDetailInfo objects in it are.
 * The fluent setters return this for chaining. Equality runs the inherited equality and then
 * compares url, name, user name and the model list; the hash leaves the list out.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 描述一个深度学习模型服务的数据存储信息。 <br>
 * 
 */
public class MLModelFileShareInfo extends DataStoreInfo implements Serializable {
    /** 序列化版本号 */
    private static final long serialVersionUID = -7877522330988047352L;

    /**
     * 深度学习服务的名称
     */
    public String name;

    /**
     * 深度学习服务的访问地址
     */
    public String url;

    /**
     * 深度学习的服务的用户名
     */
    public String userName;

    /**
     * 深度学习模型的详细信息列表
     */
    public List<MLModelDetailInfo> mlModelList;

    /**
     * 无参构造器
     */
    public MLModelFileShareInfo() {
        setDatastoreType(DataStoreType.MLMODEL);
        this.mlModelList = Lists.newArrayList();
    }

    /**
     * 构造器
     *
     * @param mlModelFileShareInfo MLModelFileShareInfo 类的对象
     */
    public MLModelFileShareInfo(MLModelFileShareInfo mlModelFileShareInfo) {
        // this() runs first, so the store type and a list exist before the null check; a null
        // argument ends in IllegalArgumentException.
        this();
        if (mlModelFileShareInfo == null)
            throw new IllegalArgumentException();

        this.name = mlModelFileShareInfo.name;
        this.userName = mlModelFileShareInfo.userName;
        this.url = mlModelFileShareInfo.url;
        this.mlModelList = Lists.newArrayList();
        this.mlModelList.addAll(mlModelFileShareInfo.mlModelList);
    }

    /**
     * 返回当前 {@link MLModelFileShareInfo} 对象的拷贝对象
     *
     * @return 对象拷贝
     */
    @Override
    public MLModelFileShareInfo copy() {
        // Builds the copy through the fluent setters, starting from a fresh entry whose store type
        // the no-argument constructor has already set to MLMODEL.
        return new MLModelFileShareInfo()
                .name(this.name)
                .userName(this.userName)
                .url(this.url)
                .mLmodels(this.mlModelList);
    }

    /**
     * 设置服务的用户名
     *
     * @param userName 服务的用户名
     * @return 当前对象
     */
    public MLModelFileShareInfo userName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * 设置服务的名称
     *
     * @param name 服务的名称
     * @return 当前对象
     */
    public MLModelFileShareInfo name(String name) {
        this.name = name;
        return this;
    }

    /**
     * 设置服务器的URL地址
     *
     * @param url 服务器的URL地址
     * @return 当前对象
     */
    public MLModelFileShareInfo url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置当前深度学习服务的模型列表
     *
     * @param mlModels 深度学习服务的模型列表
     * @return 当前对象
     */
    public MLModelFileShareInfo mLmodels(List<MLModelDetailInfo> mlModels) {
        // Replaces the current contents rather than appending to them; a null list makes addAll
        // throw NullPointerException.
        this.mlModelList.clear();
        this.mlModelList.addAll(mlModels);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (preEqualMLModel(obj) && equalToMLModel(obj));
    }

    private boolean preEqualMLModel(Object obj) {
        // The superclass is DataStoreInfo, not Object, so this step is decided by DataStoreInfo's
        // equals.
        return MLModelFileShareInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalToMLModel(Object objToEqual) {
        if (!(objToEqual instanceof MLModelFileShareInfo)) {
            return false;
        }
        MLModelFileShareInfo that = (MLModelFileShareInfo) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.url, that.url);
        eb.append(this.name, that.name);
        eb.append(this.userName, that.userName);
        eb.append(this.mlModelList, that.mlModelList);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Leaving the model list out keeps equal objects hashing alike, since everything hashed is
        // also compared by equals.
        HashCodeBuilder hcb = new HashCodeBuilder(20131117, 20131119);
        hcb.append(url);
        hcb.append(name);
        hcb.append(userName);
        return hcb.toHashCode();
    }

}
