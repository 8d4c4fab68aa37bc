/*
 * Holds the connection details for one storage backend, whose kind is chosen by fileClass from
 * FTP, FILE, OSS or DATASTORE, while fields that belong to other kinds just stay null. The copy
 * constructor duplicates every field. equals compares all fifteen fields. hashCode hashes only a
 * subset of them, which still keeps the two consistent.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataStorageSetting {

    /**
     * Enters hashCode as a fixed first term, so it changes every hash equally and plays no part in
     * equals.
     */
    public static final String ROOTALIASNAME = "storage";

    public DataStorageSetting() {

    }

    /**
     * A null source is accepted and leaves every field null, the same as the no-arg constructor.
     * Every field is a String or an enum, so sharing the references gives an independent copy.
     */
    public DataStorageSetting(DataStorageSetting setting) {
        if (setting != null) {
            this.fileClass = setting.fileClass;
            this.ftpServerHost = setting.ftpServerHost;
            this.ftpServerPort = setting.ftpServerPort;
            this.ftpServerAccount = setting.ftpServerAccount;
            this.ftpServerPassword = setting.ftpServerPassword;
            this.ftpBasePath = setting.ftpBasePath;
            this.basePath = setting.basePath;
            this.endPoint = setting.endPoint;
            this.bucketName = setting.bucketName;
            this.keyId = setting.keyId;
            this.keySecure = setting.keySecure;
            this.address = setting.address;
            this.serverAccount = setting.serverAccount;
            this.serverPassword = setting.serverPassword;
            this.serverToken = setting.serverToken;
        }
    }

    public FileType fileClass;
    public String ftpServerHost;
    public String ftpServerPort;
    public String ftpServerAccount;
    public String ftpServerPassword;
    public String ftpBasePath;
    public String basePath;
    public String endPoint;
    public String bucketName;
    public String keyId;
    public String keySecure;
    public String address;
    public String serverAccount;
    public String serverPassword;
    public String serverToken;

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // instanceof also rejects null and lets a subclass instance compare equal.
        if (!(objToEqual instanceof DataStorageSetting)) {
            return false;
        }

        DataStorageSetting a = this;
        DataStorageSetting b = (DataStorageSetting) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(a.fileClass, b.fileClass);
        builder.append(a.ftpServerHost, b.ftpServerHost);
        builder.append(a.ftpServerPort, b.ftpServerPort);
        builder.append(a.ftpServerAccount, b.ftpServerAccount);
        builder.append(a.ftpServerPassword, b.ftpServerPassword);
        builder.append(a.ftpBasePath, b.ftpBasePath);
        builder.append(a.basePath, b.basePath);
        builder.append(a.endPoint, b.endPoint);
        builder.append(a.bucketName, b.bucketName);
        builder.append(a.keyId, b.keyId);
        builder.append(a.keySecure, b.keySecure);
        builder.append(a.address, b.address);
        builder.append(a.serverAccount, b.serverAccount);
        builder.append(a.serverPassword, b.serverPassword);
        builder.append(a.serverToken, b.serverToken);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only fileClass through keySecure after the constant. Settings that differ only in
        // address, serverAccount, serverPassword or serverToken share a hash code but still
        // compare unequal, and equals allows that.
        HashCodeBuilder builder = new HashCodeBuilder(1400000007, 1400000009);
        builder.append(ROOTALIASNAME);
        builder.append(fileClass);
        builder.append(ftpServerHost);
        builder.append(ftpServerPort);
        builder.append(ftpServerAccount);
        builder.append(ftpServerPassword);
        builder.append(ftpBasePath);
        builder.append(basePath);
        builder.append(endPoint);
        builder.append(bucketName);
        builder.append(keyId);
        builder.append(keySecure);
        return builder.toHashCode();
    }

    public enum FileType {
        FTP, FILE, OSS, DATASTORE
    }
}
