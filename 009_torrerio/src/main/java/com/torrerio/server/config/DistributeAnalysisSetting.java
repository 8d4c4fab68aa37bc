/*
 * Settings for distributed analysis: the jar name, the addresses and token of referenced and local
 * services, an xmx value, the worker port, the RDD storage count, the output type and store, and
 * pyramid and publish flags. Public fields and fluent setters store values exactly as given.
 * Defaults are filled in only in two places: the copy constructor, which replaces blank or zero
 * values, and defaultSetting. So copy() is where a partly filled setting becomes complete, and a
 * setting compared with its own copy can be unequal.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DistributeAnalysisSetting implements Serializable {
    private static final long serialVersionUID = -4978228776110619077L;
    /**
     * Used by the copy constructor when the source workerPort is 0.
     */
    public static final int DEFAULT_WOEKER_PORT = 6765;
    public static final String DEFAULT_XMX = "1024m";
    public static final int DEFAULT_RDDCOUNT = 10;
    public static final OutputType DEFAULT_OUTPUTTYPE = OutputType.UDBX;

    public boolean enabled;

    public String iobjectSparkJarName;
    /**
     * New instances start at ISERVER, but the copy constructor overwrites it with the source's
     * value, including null.
     */
    public ReferServicesType referServicesType = ReferServicesType.ISERVER;
    public String referServicesAddress;
    public String localServiceAddress;

    public String datacatalogServiceAddress;

    /**
     * 引用服务的Token
     */
    public String referToken;

    public String xmx;

    public int workerPort;
    // 结果数据的默认输出类型
    public OutputType defaultOutputType;
    public OutputStoreInfo outputStoreInfo;

    public int rddStorageCount;
    // 生成数据的金字塔
    public boolean buildPyramid;

    // 是否发布数据服务
    public boolean publishService = true;
    public boolean sparkSessionNoRebuild;

    public DistributeAnalysisSetting copy() {
        return new DistributeAnalysisSetting(this);
    }

    /**
     * Plain fields are copied as they are, and then four defaults are applied. For example, a
     * source with xmx "  ", workerPort 0, rddStorageCount 0 and a null output type yields "1024m",
     * 6765, 10 and UDBX. Other values, such as port 7000, pass through unchanged. outputStoreInfo
     * is shared by reference, not copied. The source must be non-null.
     */
    public DistributeAnalysisSetting(DistributeAnalysisSetting toCopySetting) {
        enabled = toCopySetting.enabled;
        iobjectSparkJarName = toCopySetting.iobjectSparkJarName;
        referServicesAddress = toCopySetting.referServicesAddress;
        localServiceAddress = toCopySetting.localServiceAddress;
        datacatalogServiceAddress = toCopySetting.datacatalogServiceAddress;
        referToken = toCopySetting.referToken;
        buildPyramid = toCopySetting.buildPyramid;
        // isBlank treats null, empty and whitespace-only strings alike, so all of them fall back
        // to the default.
        if (StringUtils.isBlank(toCopySetting.xmx)) {
            xmx = DEFAULT_XMX;
        } else {
            xmx = toCopySetting.xmx;
        }
        workerPort = toCopySetting.workerPort;
        if (workerPort == 0) {
            workerPort = DEFAULT_WOEKER_PORT;
        }
        outputStoreInfo = toCopySetting.outputStoreInfo;
        rddStorageCount = toCopySetting.rddStorageCount;
        if (rddStorageCount == 0) {
            rddStorageCount = DEFAULT_RDDCOUNT;
        }

        defaultOutputType = toCopySetting.defaultOutputType;
        if (defaultOutputType == null) {
            defaultOutputType = DEFAULT_OUTPUTTYPE;
        }
        publishService = toCopySetting.publishService;
        referServicesType = toCopySetting.referServicesType;
        sparkSessionNoRebuild = toCopySetting.sparkSessionNoRebuild;
    }

    public DistributeAnalysisSetting() {

    }

    /**
     * Fluent setters apply no defaults or checks, so workerPort(0) stays 0 until the setting is
     * copied.
     */
    public DistributeAnalysisSetting iobjectSparkJarName(String iobjectSparkJarName) {
        this.iobjectSparkJarName = iobjectSparkJarName;
        return this;
    }

    public DistributeAnalysisSetting enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DistributeAnalysisSetting workerPort(int workerPort) {
        this.workerPort = workerPort;
        return this;
    }

    public DistributeAnalysisSetting xmx(String xmx) {
        this.xmx = xmx;
        return this;
    }

    public DistributeAnalysisSetting defaultOutputType(OutputType outputType) {
        this.defaultOutputType = outputType;
        return this;
    }

    public DistributeAnalysisSetting rddStorageCount(int rddStorageCount){
        this.rddStorageCount = rddStorageCount;
        return this;
    }

    public DistributeAnalysisSetting buildPyramid(boolean buildPyramid){
        this.buildPyramid = buildPyramid;
        return this;
    }

    public DistributeAnalysisSetting publishService(boolean publishService){
        this.publishService = publishService;
        return this;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class check means a subclass instance never compares equal.
        if (obj.getClass() != getClass()) {
            return false;
        }

        DistributeAnalysisSetting rhs = (DistributeAnalysisSetting) obj;
        // Compares every declared field. outputStoreInfo uses its own equals.
        return new EqualsBuilder().append(enabled, rhs.enabled)
                .append(iobjectSparkJarName, rhs.iobjectSparkJarName)
                .append(referServicesAddress, rhs.referServicesAddress)
                .append(localServiceAddress, rhs.localServiceAddress)
                .append(datacatalogServiceAddress, rhs.datacatalogServiceAddress)
                .append(referToken, rhs.referToken)
                .append(xmx, rhs.xmx)
                .append(workerPort, rhs.workerPort)
                .append(defaultOutputType, rhs.defaultOutputType)
                .append(rddStorageCount, rhs.rddStorageCount)
                .append(buildPyramid, rhs.buildPyramid)
                .append(outputStoreInfo,rhs.outputStoreInfo)
                .append(publishService,rhs.publishService)
                .append(referServicesType,rhs.referServicesType)
                .append(sparkSessionNoRebuild,rhs.sparkSessionNoRebuild)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // referServicesType is not hashed, so settings that differ only there share a hash code
        // while equals still tells them apart.
        HashCodeBuilder builder = new HashCodeBuilder(1291, 1293);
        builder.append(enabled);
        builder.append(iobjectSparkJarName);
        builder.append(referServicesAddress);
        builder.append(localServiceAddress);
        builder.append(datacatalogServiceAddress);
        builder.append(referToken);
        builder.append(xmx);
        builder.append(workerPort);
        builder.append(defaultOutputType);
        builder.append(rddStorageCount);
        builder.append(buildPyramid);
        builder.append(outputStoreInfo);
        builder.append(publishService);
        builder.append(publishService);
        builder.append(sparkSessionNoRebuild);

        return builder.toHashCode();
    }

    public static DistributeAnalysisSetting defaultSetting() {
        // Sets xmx, port and RDD count to their defaults. defaultOutputType stays null, since UDBX
        // is only supplied by the copy constructor. referServicesType and publishService keep
        // their initial values ISERVER and true.
        return new DistributeAnalysisSetting().enabled(false)
                .xmx(DistributeAnalysisSetting.DEFAULT_XMX)
                .workerPort(DistributeAnalysisSetting.DEFAULT_WOEKER_PORT)
                .rddStorageCount(DistributeAnalysisSetting.DEFAULT_RDDCOUNT);
    }
}
