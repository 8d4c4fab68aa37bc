/*
 * Base of the data commands: its constructor reads storage, publish data, server root and token
 * out of the argument once and builds the URL helpers from them. cloudUrlManager is created only
 * when the argument reports cloud-native support and stays null otherwise, so subclasses may use
 * it only on that path.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.utils.commandset.command.Command;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.MonitorNodeInfo;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;

public abstract class DataCommandBase implements Command {

  protected DataCommandArgument arg;
  protected Storage dataStorage;
  protected PublishData publishData;
  protected String serverRoot;
  protected String serverToken;
  protected UrlManager urlManager;
  protected CloudUrlManager cloudUrlManager;

  public DataCommandBase(DataCommandArgument arg) {
    this.arg = arg;
    dataStorage = arg.getStorage();
    publishData = arg.getPublishServiceParameter().data;
    serverRoot = arg.getServerRoot();
    serverToken = arg.getServerToken();
    urlManager = new UrlManager(serverRoot, serverToken);
    if (arg.getServerSupportCloudNative()) {
      MonitorNodeInfo monitorNodeInfo = arg.getMonitorNodeInfo();
      cloudUrlManager = new CloudUrlManager(monitorNodeInfo);
    }
  }

  /**
   * Leaves an existing check info alone; otherwise starts a new one as SUCCESS, carrying the
   * data's md5 and type.
   */
  protected void initDataItemCheckInfo() {
    if (publishData.dataCheckInfo != null) {
      return;
    }
    DataItemCheckInfo dataCheckInfo = new DataItemCheckInfo();
    dataCheckInfo.checkStatus = DataCheckStatus.SUCCESS;
    dataCheckInfo.MD5 = publishData.md5;
    dataCheckInfo.dataType = publishData.dataType;
    publishData.dataCheckInfo = dataCheckInfo;
  }

  /**
   * Returns null for null or blank input. Text that is not valid Base64 makes the JDK decoder
   * throw IllegalArgumentException, and the decoded bytes are read with the platform default
   * charset.
   */
  protected String decodeBase64(String coded) {
    String result = null;
    if (StringUtils.isBlank(coded))
      return result;

    byte[] raw = Base64.getDecoder().decode(coded);
    result = new String(raw);

    return result;
  }

}
