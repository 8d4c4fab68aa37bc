package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): what a licence source answers. Implemented by the licence-file service
 * (LicenseFileServiceImpl) and the dongle service (LicenseHaspServiceImpl); {@link License} asks them.
 */
public interface LicenseService {

    void dispose();

    int connect(ProductType product);

    int connect(int id);

    int connect(int id, boolean automaticSwitchToMemoryMode);

    int verify();

    void disconnect();

    String getUser();

    String getCompany();

    String getShortCompany();

    Boolean isCloudLicense();

    LicenseFeatureInfo getFeatureInfo();

    String getC2V();

    String getErrorMessage(int error);

    String getImplName();

    String getLicenseConnectServer();

    void setLicenseConnectServer(String address);

    LicenseConnectMode getLicenseConnectMode();

    void setLicenseConnectMode(LicenseConnectMode mode);

    boolean writeMemory(int offset, byte[] data);

    boolean readMemory(int offset, byte[] data);
}
