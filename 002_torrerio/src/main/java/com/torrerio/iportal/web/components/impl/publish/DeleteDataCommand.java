/*
 * Removes the published data's files from the server unless the data is a DB_WORKSPACE or
 * isDataUsed is set. excute picks one of three strategies. It does nothing when the argument
 * checks say the data lives in a data store without binary storage. Otherwise it sends a DELETE
 * for the file list entry on a plain server, or a remove request to the file manager of a
 * cloud-native node. Failures are logged as warnings and never thrown; undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.NFSRemoveContent;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = DataCommandArgument.class)
public class DeleteDataCommand extends DataCommandBase implements DataCommandArgumentCheck{

  private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(DeleteDataCommand.class, resourceManager);
  /**
   * Folder of the published data on the shared file system of the cloud nodes.
   */
  private static final String serviceDataRootPath = "publishPath";

  private final RemoteIserverMessenger messenger;

  /**
   * 重试删除数据的最长时间（毫秒）。
   */
  private int timeoutMillis = 120000;

  /* 数据是否被占用，标识是否要删除数据 */
  @Input("isDataUsed")
  public boolean isDataUsed;

  public DeleteDataCommand(DataCommandArgument arg) {
    super(arg);
    this.messenger = arg.getComponent(RemoteIserverMessenger.class);
  }

  @Override
  public void excute() {
    if (DataItem.DataItemType.DB_WORKSPACE.equals(publishData.dataType)) {
      /* 不删除内部数据库数据 */
      return;
    }
    getDeleteDataStrategy().execute();
  }

  @Override
  public void undo() {

  }

  /**
   * The data-store case wins over cloud-native: when supportDataStore holds and binary storage is
   * not needed, nothing is deleted even on a cloud-native node.
   */
  private DeleteDataStrategy getDeleteDataStrategy() {
    DeleteDataStrategy deleteDataStrategy = null;
    boolean serverSupportCloudNative = arg.getServerSupportCloudNative();
    if (this.supportDataStore(arg) && !needPublishServiceUsingBinaryStorage(arg)) {
      deleteDataStrategy = new DoNothingDDStrategy();
    } else if (!serverSupportCloudNative) {
      deleteDataStrategy = new DefaultDDStrategy();
    } else {
      deleteDataStrategy = new NfsDDStrategy();
    }
    return deleteDataStrategy;
  }

  public interface DeleteDataStrategy {
    void execute();
  }

  public class NfsDDStrategy implements DeleteDataStrategy {

    @Override
    public void execute() {
      if (DeleteDataCommand.this.isDataUsed) {
        return;
      }
      // With storageId abc the item sent for removal is /publishPath/abc.
      String dataPath = "/" + serviceDataRootPath + "/" + publishData.storageId;
      String fileMgrUrl = cloudUrlManager.getFileMgrUrl();
      NFSRemoveContent content = new NFSRemoveContent();
      content.items = new String[] { dataPath };
      long startTime = System.currentTimeMillis();
      RemoteIserverResponseInfo remoteIserverResponseInfo = null;
      // Posts the remove request again at once until one of three things happens: status 200,
      // status 500 whose body says No such file or directory, or timeoutMillis elapsed since the
      // first attempt. With the default 120000, the loop may retry for two minutes.
      do {
        remoteIserverResponseInfo = messenger.execute(fileMgrUrl, content, "POST");
      } while (remoteIserverResponseInfo.getStatusCode() != 200
          && !(remoteIserverResponseInfo.getStatusCode() == 500
                  && remoteIserverResponseInfo.getResponseEntity().contains("No such file or directory")
                  || (System.currentTimeMillis() - startTime) >= timeoutMillis));

      // A 500 for a missing file counts as done, so only other non-200 endings, including a
      // timeout, are logged.
      if (!(remoteIserverResponseInfo.getStatusCode() == 200)) {
        if (!(remoteIserverResponseInfo.getStatusCode() == 500
                && remoteIserverResponseInfo.getResponseEntity().contains("No such file or directory"))) {
          String responseText = resourceManager.getMessage(PublisherResource.PUBLISHER_DELETE_DATA_FAILED);
          logger.warn("Delete data failed. Message is {}. Response code is {}.", responseText,
                  remoteIserverResponseInfo.getStatusCode());
       }
      }
    }

  }

  public class DefaultDDStrategy implements DeleteDataStrategy {

    @Override
    public void execute() {
      if (DeleteDataCommand.this.isDataUsed) {
        return;
      }
      // With storageId abc this deletes the file list entry for ./abc, built with an empty second
      // argument.
      String dataSchema = "./" + publishData.storageId;
      String url = urlManager.getFileListUrl(dataSchema, "");
      int responseCode = messenger.execute(url, null, "DELETE").getStatusCode();
      // 返回 200、405、400 时不记录删除失败
      if (responseCode != 200 && responseCode != 405 && responseCode != 400) {
        String responseText = resourceManager.getMessage(PublisherResource.PUBLISHER_DELETE_DATA_FAILED);
        logger.warn("{} response code ={}", responseText, responseCode);
      }
    }

  }

  public class DoNothingDDStrategy implements DeleteDataStrategy {

    @Override
    public void execute() {
    }

  }

  /**
   * Package-private, letting code in this package shorten or lengthen the retry window of the
   * cloud-native strategy.
   */
  void setTimeoutMillis(int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

}
