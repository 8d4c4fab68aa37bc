/*
 * Chooses which online proxy nodes to offer a client from the client's IPv4 address. The
 * constructor takes the segment configuration, which updateProxyNetworkSegmentConfig can later
 * replace. The node manager must be injected through setProxyNodesManager before lookups return
 * any nodes. getProxyNetworkSegmentNodes checks each configured mapping with isIpInSegment and
 * passes the matching mapping's nodes through filterOnlineNodes and isOnlineNode against the
 * manager's live node list. When no mapping matches, it builds nodes from every online node the
 * manager reports.
 */
package com.torrerio.server.config;

import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.services.components.spi.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProxyNetworkSegmentManager implements Disposable {

	private ProxyNetworkSegmentConfig segmentConfig = null;
	private ProxyNodeManager proxyNodeManager = null;
	public void setProxyNodesManager(ProxyNodeManager proxyNodeManager){
		this.proxyNodeManager = proxyNodeManager;
	}
	public ProxyNetworkSegmentManager(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
		this.segmentConfig = proxyNetworkSegmentConfig;
	}
	
	//目前仅支持ipv4网段
	private static boolean isIpInSegment(String currentIp, String ipSegment) {
		String[] currentIpStrSet = currentIp.split("\\.");
		if (currentIpStrSet.length != 4 || currentIp.indexOf(':') >= 0) {
			return false;
		}
		int currentIpNum = (Integer.parseInt(currentIpStrSet[0])<<24) | (Integer.parseInt(currentIpStrSet[1])<<16) | 
				(Integer.parseInt(currentIpStrSet[2])<<8)|(Integer.parseInt(currentIpStrSet[3]));
		// The prefix is whatever follows the last slash. A segment with no slash leaves the whole
		// string here, and Integer.parseInt then throws NumberFormatException.
		String netmaskStr = ipSegment.replaceAll(".*/", "");
		int netmaskNum = (int)(-1L<<(32-Integer.parseInt(netmaskStr)));
		String networkSegmentIp = ipSegment.replaceAll("/.*", "");
		String[] networkSegmentIpSet = networkSegmentIp.split("\\.");
		int networkSegmentIpNum = (Integer.parseInt(networkSegmentIpSet[0])<<24) |
				(Integer.parseInt(networkSegmentIpSet[1])<<16) | (Integer.parseInt(networkSegmentIpSet[2])<<8)|(Integer.parseInt(networkSegmentIpSet[3]));
		return (currentIpNum&netmaskNum) == (networkSegmentIpNum&netmaskNum);
	}
	
	public List<ProxyNetworkSegmentNode> getProxyNetworkSegmentNodes(String currentIp) {
		if (StringUtils.isBlank(currentIp) || segmentConfig == null) {
			return new ArrayList<>();
		}
		// The first mapping in list order whose nodes list is set and whose segment contains the
		// IP wins. Its filtered list is returned even when it is empty, with no fallback to all
		// nodes.
		if (segmentConfig.getMappingList() != null) {
			for (ProxyNetworkSegmentMapping networkSegmentMapping : segmentConfig.getMappingList()) {
				String networkSegment = networkSegmentMapping.getNetworkSegment();
				if (networkSegmentMapping.getNodes() != null && isIpInSegment(currentIp, networkSegment)) {
					return filterOnlineNodes(networkSegmentMapping.getNodes());
				}
			}
		}
		//返回全部在线节点
		List<ProxyNetworkSegmentNode> onlineNodes = new ArrayList<>();
		// Without a node manager nothing can be reported as online, so an empty list is returned.
		if(this.proxyNodeManager == null)
			return new ArrayList<>();
		for(ProxyNodeInfo nodeInfo : this.proxyNodeManager.getProxyNodes()){
			if(!nodeInfo.isOffLine){
				ProxyNetworkSegmentNode node = new ProxyNetworkSegmentNode();
				node.setAddress(nodeInfo.address);
				node.setAliases(nodeInfo.aliases);
				onlineNodes.add(node);
			}
		}
		return onlineNodes;
	}

	private List<ProxyNetworkSegmentNode> filterOnlineNodes(List<ProxyNetworkSegmentNode> ProxyNetworkSegmentNodes) {
		List<ProxyNetworkSegmentNode> onlineNodes = new ArrayList<>();
		for (ProxyNetworkSegmentNode node : ProxyNetworkSegmentNodes) {
			if (isOnlineNode(node.getAddress())) {
				onlineNodes.add(node);
			}
		}
		return onlineNodes;
	}
	
	private boolean isOnlineNode(String address) {
		if(this.proxyNodeManager == null)
			return false;
		for(ProxyNodeInfo nodeInfo : this.proxyNodeManager.getProxyNodes()){
			// The first node whose address matches, ignoring case, decides the answer. An address
			// the manager does not list counts as offline.
			if(StringUtils.equalsIgnoreCase(address, nodeInfo.address)){
				if(!nodeInfo.isOffLine){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

	public boolean updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
		if (proxyNetworkSegmentConfig != null) {
			this.segmentConfig = proxyNetworkSegmentConfig;
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
	}
}
