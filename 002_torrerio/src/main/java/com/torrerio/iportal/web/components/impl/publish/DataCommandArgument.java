/*
 * Carries what data commands need: the storage, the publish parameters, and the server root and
 * token, given either directly or through a monitor node. Only the node constructor records node
 * info, so arguments built with the deprecated constructor always report no cloud-native support.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentBase;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.MonitorNodeInfo;

public class DataCommandArgument extends ConstructiveArgumentBase {

  protected static final String serviceDataRootPath = "publishPath";

  protected Storage storage;
  protected PublishServiceParameter publishParam;
  private String serverRoot;
  private String serverToken;
  private MonitorNodeInfo monitorNodeInfo;

  /**
   * @deprecated 
   * 更新为{@link #DataCommandArgument(Storage, PublishServiceParameter, MonitorNodeInfo)}
   */
  @Deprecated
  public DataCommandArgument(Storage storage, PublishServiceParameter publishParam, String serverRoot, String serverToken) {
    this.storage = storage;
    this.publishParam = publishParam;
    this.serverRoot = serverRoot;
    this.serverToken = serverToken;
  }

  /**
   * Root and token come from node.address and node.managerToken; the node info kept is a new
   * MonitorNodeInfo built from node.
   */
  public DataCommandArgument(Storage storage, PublishServiceParameter publishParam, MonitorNodeInfo node) {
    this.storage = storage;
    this.publishParam = publishParam;
    this.serverRoot = node.address;
    this.serverToken = node.managerToken;
    monitorNodeInfo = new MonitorNodeInfo(node);
  }

  public Storage getStorage() {
    return storage;
  }

  public PublishServiceParameter getPublishServiceParameter() {
    return publishParam;
  }

  public String getServerToken() {
    return serverToken;
  }

  public void setServerToken(String serverToken) {
    this.serverToken = serverToken;
  }

  public String getServerRoot() {
    return serverRoot;
  }

  /**
   * DataCommandBase reads root and token once in its constructor, so setting them later does not
   * change commands already built.
   */
  public void setServerRoot(String serverRoot) {
    this.serverRoot = serverRoot;
  }

  public MonitorNodeInfo getMonitorNodeInfo() {
    return monitorNodeInfo;
  }

  // 未设置节点信息时视为不支持云原生
  public boolean getServerSupportCloudNative() {
    return monitorNodeInfo != null ? monitorNodeInfo.supportCloudNative : false;
  }
}
