/*
 * Holds how the server reaches Spark: whether it is enabled, its home and master address, the YARN
 * config and staging directories, the cluster manager type, and the principal, keytab and krb5
 * config paths used when authentication is on. Fields are public and can also be set through
 * fluent methods that return this, which defaultSetting chains. The copy constructor, equals and
 * hashCode each cover all eleven instance fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.cluster.ClusterManagerType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SparkServerSetting implements Serializable {

    private static final long serialVersionUID = -3870299674071483456L;
    /**
     * A relative path used by defaultSetting. It is only a string here; how it is resolved depends
     * on the code that reads sparkHome.
     */
    public static final String DEFAULT_SPARKPATH = "../../support/spark";
    public boolean enabled;
    public boolean otherSparkEnabled;
    public String sparkHome;
    public String masterAddress;
    public String configDirOfYarn;
    public String stagingDirOfYarn;
    public ClusterManagerType clusterManagerType;
    public String userPrincipal;
    public String userKeytabPath;
    public boolean authentication;
    public String krb5ConfPath;


    /**
     * Leaves every field at the Java default: booleans false, references null.
     */
    public SparkServerSetting() {
    }

    /**
     * Rejects null explicitly instead of failing on a field read. Values are assigned one by one,
     * so reference fields are shared with the source.
     */
    public SparkServerSetting(SparkServerSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("setting cannot be null.");
        }
        this.enabled = setting.enabled;
        this.otherSparkEnabled = setting.otherSparkEnabled;
        this.sparkHome = setting.sparkHome;
        this.masterAddress = setting.masterAddress;
        this.configDirOfYarn = setting.configDirOfYarn;
        this.stagingDirOfYarn = setting.stagingDirOfYarn;
        this.clusterManagerType = setting.clusterManagerType;
        this.userPrincipal = setting.userPrincipal;
        this.userKeytabPath = setting.userKeytabPath;
        this.authentication = setting.authentication;
        this.krb5ConfPath = setting.krb5ConfPath;
    }

    /**
     * The class must match exactly, so a subclass instance never equals a plain
     * SparkServerSetting. All eleven fields must match, and a null string equals only null.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SparkServerSetting other = (SparkServerSetting) obj;
        return new EqualsBuilder().append(this.enabled, other.enabled)
                .append(this.sparkHome, other.sparkHome)
                .append(this.masterAddress, other.masterAddress)
                .append(this.otherSparkEnabled, other.otherSparkEnabled)
                .append(this.configDirOfYarn, other.configDirOfYarn)
                .append(this.stagingDirOfYarn, other.stagingDirOfYarn)
                .append(this.userPrincipal, other.userPrincipal)
                .append(this.userKeytabPath, other.userKeytabPath)
                .append(this.clusterManagerType, other.clusterManagerType)
                .append(this.authentication, other.authentication)
                .append(this.krb5ConfPath, other.krb5ConfPath).isEquals();
    }

    /**
     * Uses HashCodeBuilder's default seeds. The field order differs from equals, which does not
     * matter: only the set of fields must agree for equal objects to hash equally.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.sparkHome).append(this.masterAddress).append(this.enabled)
                .append(this.otherSparkEnabled).append(this.configDirOfYarn)
                .append(this.userPrincipal).append(this.userKeytabPath).append(this.stagingDirOfYarn)
                .append(this.clusterManagerType).append(this.authentication).append(this.krb5ConfPath)
                .toHashCode();
    }

    /**
     * Each fluent setter assigns one field and returns this so calls can be chained, as in
     * defaultSetting. None of them checks its argument.
     */
    public SparkServerSetting enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SparkServerSetting otherSparkEnabled(boolean otherSparkEnabled) {
        this.otherSparkEnabled = otherSparkEnabled;
        return this;
    }

    public SparkServerSetting sparkHome(String sparkHome) {
        this.sparkHome = sparkHome;
        return this;
    }

    public SparkServerSetting masterAddress(String masterAddress) {
        this.masterAddress = masterAddress;
        return this;
    }

    public SparkServerSetting configDirOfYarn(String configDirOfYarn) {
        this.configDirOfYarn = configDirOfYarn;
        return this;
    }

    /**
     * Sets stagingDirOfYarn, whose name is longer than the method's.
     */
    public SparkServerSetting stagingDir(String stagingDirOfYarn) {
        this.stagingDirOfYarn = stagingDirOfYarn;
        return this;
    }

    /**
     * Sets clusterManagerType.
     */
    public SparkServerSetting computClusterType(ClusterManagerType computClusterType) {
        this.clusterManagerType = computClusterType;
        return this;
    }

    public SparkServerSetting userPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
        return this;
    }

    public SparkServerSetting userKeytabPath(String userKeytabPath) {
        this.userKeytabPath = userKeytabPath;
        return this;
    }

    public SparkServerSetting authentication(boolean authentication) {
        this.authentication = authentication;
        return this;
    }

    public SparkServerSetting krb5ConfPath(String krb5ConfPath) {
        this.krb5ConfPath = krb5ConfPath;
        return this;
    }


    /**
     * Returns a new instance on each call, with Spark disabled and sparkHome at DEFAULT_SPARKPATH.
     * Every other field stays null or false.
     */
    public static SparkServerSetting defaultSetting() {
        return new SparkServerSetting()
                .enabled(false)
                .sparkHome(DEFAULT_SPARKPATH);
    }
}
