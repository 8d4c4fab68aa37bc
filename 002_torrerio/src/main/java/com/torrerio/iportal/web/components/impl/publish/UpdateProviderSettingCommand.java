/*
 * For each service in the inherited services list, looks up its provider setting in the injected
 * map by service id and sends it with a PUT to that service's provider-manager URL through the
 * remote messenger. The loop stops with a localized exception at the first service that has no
 * setting or gets no response body. Services updated earlier in the loop keep their new settings,
 * because undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class UpdateProviderSettingCommand extends ServiceCommandBase {

	private final RemoteIserverMessenger messenger;

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	@Input("providerSettingMap")
    public Map<String, ProviderSetting> providerSettingMap;

	public UpdateProviderSettingCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

	@Override
    public void excute() throws ExecuteFailedException{
        for (PublishService ps : services) {
        	// The missing-setting check runs before any request for this service, so a service
        	// without a map entry is never sent a PUT.
        	if (providerSettingMap.get(ps.serviceId) == null) {
        		throw new ExecuteFailedException(resourceManager.getMessage(IPortalResource.SERVICEINFO_NOT_EXISTS_FOR_UPDATABLE, new Object[0]));
        	}
            ProviderSetting providerSetting = providerSettingMap.get(ps.serviceId);
            String url = urlManager.getProviderManagerUrl(ps.serviceId);
            RemoteIserverResponseInfo responseInfo = messenger.execute(url, providerSetting, "PUT");
            // Only a null response body counts as failure here; the status code is not read, so a
            // non-OK reply that carries a body still passes.
            if (responseInfo.getResponseEntity() == null) {
                throw new ExecuteFailedException(resourceManager.getMessage(IPortalResource.UPDATE_PROVIDER_FAILED, new Object[0]));
            }
        }
    }

	@Override
	public void undo() {
		// do nothing
	}

}
