package com.torrerio.iportal.search.commontypes;

/**
 * 
 * ElasticSearch客户端连接设置
 *
 */
public class ESSetting {

	/** ElasticSearch地址
	 */
	public String address;

	/** ElasticSearch端口
	 */
	public int port;

	/** ElasticSearch集群名称
	 */
	public String clusterName;

	/** ElasticSearch节点名称
	 */
	public String nodeName;

	/** ElasticSearch索引库名称
	 */
	public String indexName;

	/** ES主版本号
	 */
	public int esMajorVersion;

	/** ES索引库分片个数
	 */
	public int numberOfShards = 5;

	/** ES索引库复制个数
	 */
	public int numberOfReplicas = 0;

	/** ES索引库分词器类型
	 */
	public String analyzer = "icu_tokenizer";

	/**
	 * 设置ES地址
	 * @param ip String
	 */
	public void setAddress(String ip) {
		// Stored as given with no check, so null or blank values pass through.
		this.address = ip;
	}

	/**
	 * 设置ES 端口
	 * @param port int
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 设置ES集群名称
	 * @param clusterName String
	 */
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	/**
	 * 设置ES节点名称
	 * @param nodeName String
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * 设置索引库名称
	 * @param idxName
	 */
	public void setIndexName(String idxName) {
		this.indexName = idxName;
	}

	/**
	 * 设置索引分片个数
	 * @param shards int
	 */
	public void setNumberOfShards(int shards) {
		// Replaces the default of 5 with no range check, so zero or negative values pass through.
		this.numberOfShards = shards;
	}

	/**
	 * 设置索引复制个数
	 * @param replicas int
	 */
	public void setNumberOfReplicas(int replicas) {
		// The default of 0 keeps no replica copies of each shard.
		this.numberOfReplicas = replicas;
	}

	/**
	 * 设置分词类型
	 * @param analyzer String
	 */
	public void setAnalyzer(String analyzer) {
		// Replaces the default icu_tokenizer, and the name is not checked here.
		this.analyzer = analyzer;
	}

}
