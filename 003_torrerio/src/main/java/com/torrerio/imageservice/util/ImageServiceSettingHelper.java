/*
 * Merges one edited image collection setting into a provider's saved configuration and stores the
 * result. The provider setting is looked up by the given name, or else by "imageservice-" plus the
 * provider's setting id. A disabled setting ends the call with nothing saved. The new collection
 * list is built on setting.copy(): the edited collection replaces the entry with its id or is
 * appended, and the other entries come from the provider's loaded config when it has one. The list
 * is written back through ServerConfiguration.updateProviderSetting under the name that matched.
 */
package com.torrerio.imageservice.util;

import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.providers.InnerUGCImageServiceProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SensitiveFieldUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ImageServiceSettingHelper {

	private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

	/**
	 * Log entries from this helper are written under the InnerUGCImageServiceProvider logger name.
	 */
	private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

	private ImageServiceSettingHelper() {

	}

	public static void updateCollectionConfig(ServerConfiguration configuration, String providerName,
			ImageCollectionSetting conf, ImageProvider provider) {
		Config config = ServerContainer.getCurrent().getConfig();
		ProviderSetting setting = config.getProviderSetting(providerName);
		String name = providerName;
		if (setting == null) {
			// Fallback lookup, e.g. setting id "a1" gives "imageservice-a1"; the name that matched
			// is the one updated at the end, while the error message cites the name passed in.
			name = "imageservice-" + provider.getProviderSetting().getId();
			setting = config.getProviderSetting(name);
			if (setting == null) {
				throw new IllegalStateException("Provider " + providerName + " does not exist.");
			}
		}
		if(!setting.enabled){
			return;
		}
		ProviderSetting providerSetting = setting.copy();
		ImageProviderSetting imageProviderSetting = (ImageProviderSetting) providerSetting.config;
		boolean exist = false;
		List<ImageCollectionSetting> newCollectionSettings = new ArrayList<>();
		// Runs before the equality check and before conf is stored, so both see the connection
		// info after encryption.
		SensitiveFieldUtil.encrypt(conf.getDataConnectionInfo());
		for (ImageCollectionSetting collectionSetting : imageProviderSetting.getCollectionConfigs()) {
			if (collectionSetting.getId().equals(conf.getId())) {
				exist = true;
				// An identical entry ends the call without saving anything.
				if (collectionSetting.equals(conf)) {
					logger.info("edit collection config is same with existed collection config.");
					return;
				}
				newCollectionSettings.add(conf);
			} else {
				// Prefers the provider's in-memory version of each untouched collection over the
				// stored one.
				ImageCollectionSetting oldImageCollectionSetting = provider.getCollectionConfig(collectionSetting.getId());
				if (null != oldImageCollectionSetting) {
					newCollectionSettings.add(oldImageCollectionSetting);
				} else {
					newCollectionSettings.add(collectionSetting);
				}
			}
		}
		// An id with no match is appended last, after the existing entries in their stored order.
		if (!exist) {
			newCollectionSettings.add(conf);
		}
		imageProviderSetting.setCollectionConfigs(newCollectionSettings);
		providerSetting.config = imageProviderSetting;
		try {
			configuration.updateProviderSetting(name, providerSetting);
		} catch (InvalidConfigException e) {
			// A rejected config surfaces as an HTTP 400 that carries the validation message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
	}
}
