/*
 * Bundles a data item's check information with a list of per-service check information.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DataCheckResult {
    public DataItemCheckInfo dataCheckInfo;
    public List<DataItemServiceCheckInfo> serviceCheckInfos;
}
