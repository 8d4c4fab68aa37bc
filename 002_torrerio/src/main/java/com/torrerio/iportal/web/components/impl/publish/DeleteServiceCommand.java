/*
 * Unpublishes every published service in services. Depending on the argument's cloud-native flag,
 * it sends a DELETE to each service's manager URL or a POST to the node's instance-delete URL.
 * Each strategy tries all published services first and only then throws ExecuteFailedException if
 * any is still marked published, so one failure does not stop the others. The exception is
 * unchecked, since neither execute declares it.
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
public class DeleteServiceCommand extends ServiceCommandBase {

  private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(DeleteServiceCommand.class, resourceManager);

  private final RemoteIserverMessenger messenger;

  public DeleteServiceCommand(ServiceCommandArgument arg) {
    super(arg);
    this.messenger = arg.getComponent(RemoteIserverMessenger.class);
  }

  @Override
  public void excute() {
    getDeleteServiceStrategy().execute();
  }

  @Override
  public void undo() {
  }

  private DeleteServiceStrategy getDeleteServiceStrategy() {
    return !arg.getServerSupportCloudNative() ? new DefaultDSStrategy() : new ConsulDSStrategy();
  }

  public interface DeleteServiceStrategy {
    void execute();
  }

  public class ConsulDSStrategy implements DeleteServiceStrategy {

    @Override
    public void execute() {
      for (PublishService ps : services) {
        if (!ps.published) {
          continue;
        }
        deleteInstance(ps);
      }
      for (PublishService ps : services) {
        if (ps.published) {
          throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_DELETE_SERVICE_FAILED));
        }
      }
    }

    /**
     * The body names the service as a component; RESTSPATIALANALYST services use interface restjsr
     * and every other type uses rest, so service s1 of type RESTMAP sends
     * [{"componentName":"s1","interfaceName":"rest"}]. Only status 200 marks the service
     * unpublished.
     */
    private void deleteInstance(PublishService ps) {
      String url = cloudUrlManager.getInstanceDeleteUrl();
      String body = null;
      if(DataServiceType.RESTSPATIALANALYST.equals(ps.serviceType)){
        body = "[{\"componentName\":\"" + ps.serviceId + "\",\"interfaceName\":\"restjsr\"}]";
      }else {
        body = "[{\"componentName\":\"" + ps.serviceId + "\",\"interfaceName\":\"rest\"}]";
      }
      int responseCode = messenger.execute(url, body, "POST").getStatusCode();
      if (responseCode == 200) {
        ps.published = false;
      }
    }
  }

  public class DefaultDSStrategy implements DeleteServiceStrategy {

    @Override
    public void execute() {
      for (PublishService ps : services) {
        if (!ps.published) {
          continue;
        }
        String url = urlManager.getServiceManagerUrl(ps.serviceId);
        RemoteIserverResponseInfo response = messenger.execute(url, null, "DELETE");
        // 404 is treated like 200, so a service the server no longer has is marked unpublished
        // instead of failing the command.
        if (response.getStatusCode() == 200
            || response.getStatusCode() == 404) {
          ps.published = false;
        }
      }
      // Runs after every delete attempt; any service left published makes the whole command fail.
      for (PublishService ps : services) {
        if (ps.published) {
          throw new ExecuteFailedException(resourceManager.getMessage(PublisherResource.PUBLISHER_DELETE_SERVICE_FAILED));
        }
      }
    }

  }

}
