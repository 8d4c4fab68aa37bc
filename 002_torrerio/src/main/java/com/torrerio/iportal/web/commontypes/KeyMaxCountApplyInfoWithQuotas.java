/*
 * Resource application record that adds a list of key resource quotas.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 密钥资源 流量申请信息
 */
public class KeyMaxCountApplyInfoWithQuotas extends ResourceApplyInfo {

	public List<KeyResourceQuotaInfo> quotas;

}
