/*
 * Sends one DELETE that clears the service cache of the first REST map service in services, if
 * that service is published. The target URL comes from the shared urlManager. A non-OK reply is
 * logged with its status code and body but raises nothing, and undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class ClearServiceCacheCommand extends ServiceCommandBase {

  private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(ClearServiceCacheCommand.class, resourceManager);

  private final RemoteIserverMessenger messenger;

  public ClearServiceCacheCommand(ServiceCommandArgument arg) {
    super(arg);
    this.messenger = arg.getComponent(RemoteIserverMessenger.class);
  }

  @Override
  public void excute() throws ExecuteFailedException {
    // Only the first RESTMAP entry counts; if it is unpublished, the command ends without trying
    // later entries.
    for (PublishService ps : services) {
      if (!ps.serviceType.equals(DataServiceType.RESTMAP)){
        continue;
      }
      if (!ps.published) {
        return;
      }
      clearServiceCache(ps.serviceId);
      return;
    }
  }

  /**
   * Failure is only logged, so the caller cannot tell whether the cache was cleared.
   */
  private void clearServiceCache(String serviceId){
    String url = urlManager.getClearServiceCacheUrl(serviceId);
    RemoteIserverResponseInfo response = messenger.execute(url, null, "DELETE");
    if (!response.isStatusOK()) {
      logger.info("Clear service cache failed!"+ " HttpCode:" + response.getStatusCode() + "Response entity:" + response.getResponseEntity());
    }
  }

  @Override
  public void undo() {
  }

}
