/*
 * After services are published, makes each published and check-passing service's REST instance
 * private to the ADMIN role via one POST per service. The strategy is chosen on each excute: a
 * no-op when the server supports cloud native, otherwise the default strategy. The default
 * strategy also returns early when the portal's service proxy is explicitly disabled. POST
 * failures are only logged as warnings, and undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.InstancesAuthorizeSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class AuthorizeServiceCommand extends ServiceCommandBase {
    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);


    private static final LocLogger logger = LogUtil.getLocLogger(AuthorizeServiceCommand.class, resourceManager);

    private final RemoteIserverMessenger messenger;

    public AuthorizeServiceCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() {
        AuthorizeServiceStrategy authorizeServiceStrategy = chooseStrategy();
        authorizeServiceStrategy.execute();
    }

    @Override
    public void undo() {
        // do nothing
    }

    private AuthorizeServiceStrategy chooseStrategy(){
        boolean serverSupportCloudNative = this.arg.getServerSupportCloudNative();
        if(serverSupportCloudNative){
            return new DoNothingASStrategy();
        }
        return new DefaultASStrategy();
    }

    /**
     * 空策略
     */
    public class DoNothingASStrategy implements AuthorizeServiceStrategy {

        @Override
        public void execute() {
            //do nothing
        }
    }

    /**
     * 通用策略
     */
    public class DefaultASStrategy implements AuthorizeServiceStrategy{
        @Override
        public void execute() {
            IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
            // A missing portal setting or proxy config does not skip authorization; only an
            // explicit enable == false does.
            if (iportalSetting != null && iportalSetting.serviceProxy != null) {
                if (iportalSetting.serviceProxy.enable == false) {
                    return;
                }
            }
            String url = urlManager.getServiceAuthorizeUrl();
            for (PublishService service : services) {
                // Services that were not published, or whose check status failed, are left
                // unchanged.
                if (service.published && !isCheckStatusFailed(service.serviceCheckInfo)) {
                    InstancesAuthorizeSetting instancesAuthorizeSetting = new InstancesAuthorizeSetting();
                    // The instance name is the service id with "/rest" appended, e.g.
                    // "map-world/rest".
                    instancesAuthorizeSetting.instances = new String[]{service.serviceId + "/rest"};
                    AuthorizeSetting authorizeSetting = new AuthorizeSetting();
                    authorizeSetting.permittedRoles = new String[]{"ADMIN"};
                    authorizeSetting.type = AuthorizeType.PRIVATE;
                    instancesAuthorizeSetting.authorizeSetting = authorizeSetting;
                    RemoteIserverResponseInfo responseInfo = messenger.execute(url, instancesAuthorizeSetting, "POST");
                    // A failed POST is logged and the loop continues with the next service;
                    // nothing is thrown.
                    if (!responseInfo.isStatusOK()) {
                        logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_AUTHORIZE_SERVICE_FAILED));
                    }
                }
            }

        }
    }

    /**
     * 授权服务的策略子接口，根据不同的架构实现
     */
    public interface AuthorizeServiceStrategy{

        void execute();
    }
}
