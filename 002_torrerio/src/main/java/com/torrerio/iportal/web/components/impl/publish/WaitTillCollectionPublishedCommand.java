/*
 * Waits until the image collections requested in imageCollectionIds are ready on the first
 * service, then checks their image counts. excute polls the collection settings endpoint every 2
 * seconds through checkCollection. Once every requested ID reports OK, checkImageCount compares
 * each collection's items with the imageCount in the service's setting JSON. A FAILED collection,
 * a timeout or a count mismatch throws ExecuteFailedException.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.services.components.ImageCollectionSetting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class WaitTillCollectionPublishedCommand extends ServiceCommandBase {
	public static final String CONTENT = "content";
	private final RemoteIserverMessenger messenger;
	/**
	 * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
	 */
	private int maxWaitMilli = 10 * 60 * 1000;
	public static final String ADD_COLLECTION_FAIELD = "add collection faield";

	public void setMaxWaitMilli(int maxWaitMilli) {
		this.maxWaitMilli = maxWaitMilli;
	}

	/**
	 * @param arg
	 *            构造器参数
	 */
	public WaitTillCollectionPublishedCommand(ServiceCommandArgument arg) {
		super(arg);
		this.messenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	@Input("imageCollectionIds")
	public List<String> imageCollectionIds;

	@Override
	public void excute() throws ExecuteFailedException {
		long startTime = System.currentTimeMillis();
		Boolean isComplete = false;
		// Only the first service is used, so the services list must hold at least one entry.
		String serviceId = services.get(0).serviceId;
		String url = getImageServiceCollectiionSettingUrl(serviceId);
		// Overrides any earlier setter call. Polling fails once more than maxWaitMilli has
		// passed since start without completion.
		setMaxWaitMilli(10 * 60 * 1000);
		while (!Boolean.TRUE.equals(isComplete)) {
			try {
				// The pause comes before each check, so the first poll happens about 2 seconds
				// after start. An interrupt restores the flag but does not end the loop.
				TimeUnit.MILLISECONDS.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			isComplete = checkCollection(url, startTime);
			// Runs once all collections are OK. Any collection whose item
			// count differs from its imageCount fails the command at once.
			if (Boolean.TRUE.equals(isComplete)) {
				checkImageCount(url);
			}
		}
	}

	/**
	 * Returns true only when every requested ID has status OK. A FAILED status on any listed
	 * collection throws, even one that was not requested.
	 */
	protected boolean checkCollection(String url, long startTime) {
		RemoteIserverResponseInfo info = messenger.execute(url, null, "GET");
		if (info.isStatusOK()) {
			JSONArray collections = JSON.parseArray(info.getResponseEntity());
			Set<String> successIds = new HashSet<>();
			for (Object collection : collections) {
				JSONObject json = JSON.parseObject(collection.toString());
				String status = json.getString("status");
				if ("OK".equalsIgnoreCase(status)) {
					successIds.add(json.getString("id"));
					continue;
				}
				if ("FAILED".equalsIgnoreCase(status)) {
					throw new ExecuteFailedException(ADD_COLLECTION_FAIELD);
				}
			}
			// An empty imageCollectionIds list is contained in any set, so it completes on the
			// first OK reply.
			if (successIds.containsAll(imageCollectionIds)) {
				return true;
			}
		}
		// The timeout is checked only when not yet complete. E.g. with start 0 and the default
		// 600000, a poll at 600001 ms throws.
		if ((System.currentTimeMillis() - startTime) > maxWaitMilli) {
			throw new ExecuteFailedException(ADD_COLLECTION_FAIELD);
		}
		return false;
	}

	@Override
	public void undo() {
	}

	protected String getImageServiceCollectiionSettingUrl(String serviceId) {
		String url = serverRoot + "/services/" + serviceId + "/restjsr/collections/settings.json";
		return url + "?token=" + serverToken;
	}

	protected void checkImageCount(String url) {
		String settings = services.get(0).setting;
		// The setting is a JSON object whose values each describe one collection with an id and an
		// imageCount.
		for (Object setting : JSON.parseObject(settings).values()) {
			Integer imageCount = JSON.parseObject(setting.toString()).getInteger("imageCount");
			if (null == imageCount) {
				throw new ExecuteFailedException("publish colletion failed,error: no image count");
			}
			String id = JSON.parseObject(setting.toString(), ImageCollectionSetting.class).getId();
			// E.g. ".../collections/settings.json?token=t" with id "c1" becomes
			// ".../collections/c1/items.json?token=t".
			String itemsUrl = StringUtils.replace(url, "collections/settings", "collections/" + id + "/items");
			RemoteIserverResponseInfo info = messenger.execute(itemsUrl, null, "GET");
			if (Status.isSuccess(info.getStatusCode())) {
				JSONObject items = JSON.parseObject(info.getResponseEntity());
				// The number of entries in "content" must equal imageCount exactly. A missing
				// "content" or a non-2xx reply also fails.
				if (items.containsKey(CONTENT) && items.getJSONArray(CONTENT).size() == imageCount) {
					continue;
				}
			}
			throw new ExecuteFailedException(ADD_COLLECTION_FAIELD);
		}
	}
}
