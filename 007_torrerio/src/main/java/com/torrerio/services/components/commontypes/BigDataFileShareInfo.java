/*
 * Data store description for a big-data file share, either a folder or HDFS, with its url, user
 * name, encoding, dataset list, CSV metadata, Kerberos setting, HA flag and two XML strings. It is
 * built by the constructors or by chaining the setters that return this, and copy() rebuilds an
 * instance through that chain. The constructors, encode() and updateExcludeDatasets turn a blank
 * encoding into utf-8. equals and hashCode cover the same eleven fields after the superclass
 * check.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 对外数据仓库参数类
 *
 */
public class BigDataFileShareInfo extends DataStoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public BigDataFileShareType type;

    public String name;

    public String url;

    public String userName;

    public String encode;

    public List<BigDataFileShareDatasetInfo> datasets;
    public CSVMetaData commonsCSVMetaData;
    public HdfsKerberosSetting hdfsKerberosSetting;

    public boolean isHa;

    public String coreXml;


    public String hdfsXml;

    public BigDataFileShareInfo() {
        // Every constructor runs this, so each instance is marked with the BIGDATAFILESHARE data
        // store type and starts with utf-8 encoding.
        this.setDatastoreType(DataStoreType.BIGDATAFILESHARE);
        this.encode = "utf-8";

    }

    public BigDataFileShareInfo(BigDataFileShareType type) {
        this();
        this.type = type;
    }

    public BigDataFileShareInfo(BigDataFileShareInfo bigDataFileShareInfo) {
        this();
        // The null check runs after this(), so the defaults are set before the
        // IllegalArgumentException is thrown for a null source.
        if (bigDataFileShareInfo == null) {
            throw new IllegalArgumentException();
        }
        this.type = bigDataFileShareInfo.type;
        this.name = bigDataFileShareInfo.name;
        this.userName = bigDataFileShareInfo.userName;
        this.url = bigDataFileShareInfo.url;
        // A blank source encoding, for example "" or "  ", is replaced with utf-8.
        this.encode = StringUtils.isBlank(bigDataFileShareInfo.encode) ? "utf-8" : bigDataFileShareInfo.encode;
        // The dataset list, CSV metadata and Kerberos setting are shared with the source, not
        // copied; changing the list through either object affects both.
        this.datasets = bigDataFileShareInfo.datasets;
        this.commonsCSVMetaData = bigDataFileShareInfo.commonsCSVMetaData;
        this.hdfsKerberosSetting = bigDataFileShareInfo.hdfsKerberosSetting;
        this.isHa = bigDataFileShareInfo.isHa;
        this.coreXml = bigDataFileShareInfo.coreXml;
        this.hdfsXml = bigDataFileShareInfo.hdfsXml;
    }

    public BigDataFileShareInfo type(BigDataFileShareType type) {
        this.type = type;
        return this;
    }

    public BigDataFileShareInfo userName(String userName) {
        this.userName = userName;
        return this;
    }

    public BigDataFileShareInfo commonsCSVMetaData(CSVMetaData csvMetaData) {
        // Unlike the other setters this stores csvMetaData.copy() rather than the argument itself;
        // null clears the field.
        this.commonsCSVMetaData = csvMetaData == null ? null : csvMetaData.copy();
        return this;
    }

    public BigDataFileShareInfo name(String name) {
        this.name = name;
        return this;
    }

    public BigDataFileShareInfo url(String url) {
        this.url = url;
        return this;
    }

    public BigDataFileShareInfo encode(String encode) {
        // Blank or null input falls back to utf-8, so encode(null) leaves the encoding as utf-8.
        this.encode = StringUtils.isBlank(encode) ? "utf-8" : encode;
        return this;
    }

    public BigDataFileShareInfo hdfsKerberosSetting(HdfsKerberosSetting HdfsKerberosSetting) {
        this.hdfsKerberosSetting = HdfsKerberosSetting;
        return this;
    }

    public BigDataFileShareInfo datasets(List<BigDataFileShareDatasetInfo> datasets) {
        this.datasets = datasets;
        return this;
    }

    public BigDataFileShareInfo isHa(boolean isHa) {
        this.isHa = isHa;
        return this;
    }

    public BigDataFileShareInfo hdfsXml(String hdfsXml) {
        this.hdfsXml = hdfsXml;
        return this;
    }

    public BigDataFileShareInfo coreXml(String coreXml) {
        this.coreXml = coreXml;
        return this;
    }

    /**
     * 复制更新除数据集外的其他参数。
     * @param bdFileShareInfo 更新后的对象。
     */
    public void updateExcludeDatasets(BigDataFileShareInfo bdFileShareInfo) {
        // A null argument throws NullPointerException. Seven fields are taken over; datasets,
        // isHa, coreXml and hdfsXml keep their current values.
        this.name = bdFileShareInfo.name;
        this.type = bdFileShareInfo.type;
        this.url = bdFileShareInfo.url;
        this.encode = StringUtils.isBlank(bdFileShareInfo.encode) ? "utf-8" : bdFileShareInfo.encode;
        this.userName = bdFileShareInfo.userName;
        this.commonsCSVMetaData = bdFileShareInfo.commonsCSVMetaData;
        this.hdfsKerberosSetting = bdFileShareInfo.hdfsKerberosSetting;
    }

    /**
     * 浅复制。
     * @return 数据仓库对象。
     */
    @Override
    public BigDataFileShareInfo copy() {
        // Rebuilt through the chaining setters, so encode is blank-checked and the CSV metadata
        // passes through its copy(), while the dataset list and Kerberos setting are shared with
        // this instance.
        return new BigDataFileShareInfo().name(name).userName(userName).type(type).
                url(url).encode(encode).isHa(isHa).coreXml(coreXml).hdfsXml(hdfsXml).
                commonsCSVMetaData(commonsCSVMetaData).hdfsKerberosSetting(hdfsKerberosSetting).datasets(datasets);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqualBigData(obj) && equalToBigData(obj));
    }

    private boolean preEqualBigData(Object obj) {
        // The superclass is DataStoreInfo, not Object, so this always returns the result of
        // DataStoreInfo.equals.
        return BigDataFileShareInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalToBigData(Object objToEqual) {
        Object obj = null;
        if (!(objToEqual instanceof BigDataFileShareInfo)) {
            return false;
        }
        BigDataFileShareInfo bigDataFileShareInfo = (BigDataFileShareInfo) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.type, bigDataFileShareInfo.type);
        equalsBuilder.append(this.url, bigDataFileShareInfo.url);
        equalsBuilder.append(this.encode, bigDataFileShareInfo.encode);
        equalsBuilder.append(this.name, bigDataFileShareInfo.name);
        equalsBuilder.append(this.userName, bigDataFileShareInfo.userName);
        // Datasets are compared with List.equals, which uses each BigDataFileShareDatasetInfo's
        // equals in list order.
        equalsBuilder.append(this.datasets, bigDataFileShareInfo.datasets);
        equalsBuilder.append(this.commonsCSVMetaData, bigDataFileShareInfo.commonsCSVMetaData);
        equalsBuilder.append(this.hdfsKerberosSetting, bigDataFileShareInfo.hdfsKerberosSetting);
        equalsBuilder.append(this.isHa, bigDataFileShareInfo.isHa);
        equalsBuilder.append(this.coreXml, bigDataFileShareInfo.coreXml);
        equalsBuilder.append(this.hdfsXml, bigDataFileShareInfo.hdfsXml);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Same eleven fields as equals, so objects equal here hash alike; a field added to equals
        // must be added here too.
        final int multiplierNonZeroOddNumberOne = 201317, multiplierNonZeroOddNumberTwo = 201319;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(multiplierNonZeroOddNumberOne, multiplierNonZeroOddNumberTwo);
        hashCodeBuilder.append(this.type);
        hashCodeBuilder.append(this.url);
        hashCodeBuilder.append(this.encode);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.userName);
        hashCodeBuilder.append(this.datasets);
        hashCodeBuilder.append(this.commonsCSVMetaData);
        hashCodeBuilder.append(this.hdfsKerberosSetting);
        hashCodeBuilder.append(this.isHa);
        hashCodeBuilder.append(this.coreXml);
        hashCodeBuilder.append(this.hdfsXml);
        return hashCodeBuilder.toHashCode();
    }
}
