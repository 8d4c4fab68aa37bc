/*
 * A plain holder. OperateLicIni.addIserverLic refuses it when licenseTxt is null or blank.
 */
package com.torrerio.server.host.webapp;

/**
 * 设置向导中提交的许可：许可文件的内容
 */
public class SetLicenseInfo {
    public String licenseTxt;
}
