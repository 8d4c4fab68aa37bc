/*
 * Clears the tile caches of every map under the first REST map service in services, as long as
 * that service is published. excute picks the service and getChildResources lists its maps from
 * the remote server. For each map, clearMapCaches asks buildClearCacheUrl for a URL that carries
 * the map's bounds, then sends it. Every remote failure is logged at info level and skipped, so
 * the command never fails on a bad response; undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class ClearMapCacheCommand extends ServiceCommandBase {

  private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(ClearMapCacheCommand.class, resourceManager);

  private final RemoteIserverMessenger messenger;

  public ClearMapCacheCommand(ServiceCommandArgument arg) {
    super(arg);
    this.messenger = arg.getComponent(RemoteIserverMessenger.class);
  }

  @Override
  public void excute() throws ExecuteFailedException {
    // Only the first RESTMAP entry is handled: both branches after the type check return, so an
    // unpublished first map service also ends the loop without looking at later entries.
    for (PublishService ps : services) {
      if (!ps.serviceType.equals(DataServiceType.RESTMAP)){
        continue;
      }
      if (!ps.published) {
        return;
      }
      List<ChildResourceInfo> restMaps = getChildResources(ps);
      clearMapCaches(restMaps);
      return;
    }
  }

  /**
   * Lists the service's maps with a GET; a non-OK status or a body that fastjson cannot parse
   * yields an empty list, so nothing is cleared.
   */
  private List<ChildResourceInfo> getChildResources(PublishService service) {
    String url = urlManager.getMapsUrl(service.serviceId);
    RemoteIserverResponseInfo response = messenger.execute(url, null, "GET");
    if (!response.isStatusOK()) {
      return Lists.newArrayList();
    }
    try {
      return JSON.parseArray(response.getResponseEntity(), ChildResourceInfo.class);
    } catch (JSONException jsonException) {
      logger.info(jsonException.getMessage(), jsonException);
    }
    return Lists.newArrayList();
  }

  private void clearMapCaches(List<ChildResourceInfo> restMaps) {
    for (ChildResourceInfo restMap : restMaps) {
      String clearCacheUrl = buildClearCacheUrl(restMap.path);
      if (StringUtils.isEmpty(clearCacheUrl)) {
        continue;
      }
      RemoteIserverResponseInfo response = messenger.execute(clearCacheUrl, null, "GET");
      if (!response.isStatusOK()) {
        logger.info("Clear map cache failed! " + response.getResponseEntity());
      }
    }
  }

  /**
   * Reads the map's JSON description at the path plus .json, serialises its bounds back to JSON
   * and appends them as the bounds parameter of the clear-cache URL. Returns null for an empty
   * path, a non-OK reply or unparsable JSON, and clearMapCaches skips a null result.
   */
  private String buildClearCacheUrl(String resourcePath) {
    if (StringUtils.isEmpty(resourcePath)) {
      return null;
    }
    String mapInfoURL = urlManager.appendToken(resourcePath + ".json");
    MapContent mapContent = null;
    RemoteIserverResponseInfo response = messenger.execute(mapInfoURL, null, "GET");
    if (!response.isStatusOK()) {
      logger.info("Get map info error." + response.getResponseEntity());
      return null;
    }
    String boundsStr = null;
    try {
      mapContent = JSON.parseObject(response.getResponseEntity(), MapContent.class);
      boundsStr = JSON.toJSONString(mapContent.bounds);
    } catch (JSONException jsonException) {
      logger.info(jsonException.getMessage(), jsonException);
      return null;
    }
    return urlManager.getClearMapCacheUrl(resourcePath) + "&bounds=" + boundsStr;
  }

  @Override
  public void undo() {
  }

}
