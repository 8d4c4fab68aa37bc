/*
 * Registers 3D scenes from a service URL in the background and returns a BatchTaskRate that counts
 * one task per service instance. batchAddScenes queues one SceneRegisterTask when the URL names an
 * instance under '/services/'. Otherwise it reads the JSON instance listing, queues a task for
 * each Realspace component, and counts every other component as done at once. Each task fetches
 * its instance's scene list, builds SceneInfo objects with the batch tags, permissions and user,
 * and stores them through SceneInfoComponent. The executor is shut down at the end of each call,
 * so queued tasks still run but the manager accepts no further tasks.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchAddScenesSetting;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.session.Session;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class BatchAddScenesManager {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    private static LocLogger logger = loggerFactory.getLocLogger(BatchAddScenesManager.class);

    /**
     * A cached pool, so each queued scene task can start on its own thread with no fixed limit.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("-batchaddscenes"));

    public BatchAddScenesManager() {

    }

    public BatchTaskRate batchAddScenes(
            SceneInfoComponent sceneComponent,
            BatchAddScenesSetting batchSetting, String userName) {
        String sourceUrl = StringUtils.removeEnd(StringUtils.substringBefore(batchSetting.rootUrl, "?"), "/");
        String query = StringUtils.substringAfter(batchSetting.rootUrl, "?");
        String token = StringUtils.isNotBlank(query) ? "?" + query : "";
        String taskUrl = sourceUrl + token;
        // Same instance pattern as for maps: a match means the URL already names one instance, so
        // one task is queued with the original query.
        Pattern pattern = Pattern.compile("(?<=(.*/services/))(.*?/[^/\\.]*)");
        Matcher mat = pattern.matcher(sourceUrl);
        BatchTaskRate rate = null;
        if (mat.find()) {
            rate = new BatchTaskRate(1);
            this.executor.execute(new SceneRegisterTask(taskUrl, sceneComponent, userName, rate, batchSetting));
        } else {
            try {
                String url = UrlTool.getResourceByUrl(sourceUrl + ".json" + token, null);
                // A blank or empty listing gives a rate with zero tasks. A failed request is
                // logged and also gives a zero-task rate.
                if (StringUtils.isBlank(url) || CollectionUtils.isEmpty(JSONArray.parseArray(url))) {
                    rate = new BatchTaskRate(0);
                } else {
                    JSONArray array = JSONArray.parseArray(url);
                    rate = new BatchTaskRate(array.size());
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Only Realspace components get a scene task. Every other entry is counted
                        // as a success at once, so the rate can still reach 1.
                        if (jsonObject.getString("componentType").contains("com.torrerio.services.components.impl.RealspaceImpl")) {
                            this.executor.submit(new SceneRegisterTask(jsonObject.getString("url") + token, sceneComponent, userName, rate, batchSetting));
                        } else {
                            rate.addSuccessCount();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                logger.warn(e.getMessage(), e);
                rate = new BatchTaskRate(0);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                rate = new BatchTaskRate(0);
            }
        }

        this.executor.shutdown();
        return rate;
    }

    /**
     * Runs on the executor, not on a Timer. It adds a success to the shared rate once the scene
     * list is fetched and stored, even when the list is blank. It adds a failure on a JSON,
     * protocol or I/O error.
     */
    static class SceneRegisterTask extends TimerTask {

        private String sourceUrl;

        private SceneInfoComponent sceneComponent;

        private String userName;

        private BatchTaskRate rate;

        private List<IportalAuthorizeEntity> authorizeEntities;

        private List<String> tags;

        public SceneRegisterTask(String sourceUrl, SceneInfoComponent sceneComponent, String userName,
                                 BatchTaskRate rate, BatchAddScenesSetting batchSetting) {
            this.sourceUrl = sourceUrl;
            this.sceneComponent = sceneComponent;
            this.userName = userName;
            this.rate = rate;
            this.authorizeEntities = batchSetting.authorizeSetting;
            this.tags = batchSetting.tags;
        }

        @Override
        public void run() {
            String sceneList;
            try {
                String sessionId = null;
                // Reuses an existing Shiro session id for the scene request without creating a
                // session.
                Session session = ThreadContext.getSubject().getSession(false);
                if (session != null) {
                    sessionId = session.getId().toString();
                }
                String sceneUrl = StringUtils.substringBefore(this.sourceUrl, "?");
                String query = StringUtils.substringAfter(this.sourceUrl, "?");
                String token = StringUtils.isNotBlank(query) ? "?" + query : "";
                // The scene list path goes between the instance path and its query, for example
                // '.../3D-x/rest/realspace/scenes.json?token=abc'.
                sceneUrl += "/realspace/scenes.json" + token;
                sceneList = UrlTool.getResourceByUrl(sceneUrl, sessionId);
                if (StringUtils.isNotBlank(sceneList)) {
                    JsonConverter converter = new JsonConverter();
                    List<ChildResourceInfo> childResources = converter.toList(sceneList, ChildResourceInfo.class);
                    List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
                    for (ChildResourceInfo childResourceInfo : childResources) {
                        // Each scene is analysed from its name and the instance URL with its
                        // query, then given the batch settings. All scenes of one instance are
                        // stored in a single addSceneInfos call.
                        SceneInfo sceneInfo = LayerAnalyzerUtils.analysisRestScene(childResourceInfo.name, this.sourceUrl);
                        applySceneSettings(sceneInfo, this.authorizeEntities, this.userName, this.tags);
                        sceneInfos.add(sceneInfo);
                    }
                    sceneComponent.addSceneInfos(sceneInfos);
                }
                rate.addSuccessCount();
            } catch (JSONException e) {
                logger.warn(e.getMessage(), e);
                rate.addFailedCount();
            } catch (ClientProtocolException e) {
                logger.warn(e.getMessage(), e);
                rate.addFailedCount();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                rate.addFailedCount();
            }
        }

        /**
         * Tags replace the scene's own tags only when the batch supplies some. Permissions are
         * always rebuilt through IportalPermissionUtils.addDefaultPermission for the given user.
         */
        private void applySceneSettings(SceneInfo sceneInfo, List<IportalAuthorizeEntity> authorizeEntity, String userName, List<String> tags) {
            if (sceneInfo != null) {
                if (CollectionUtils.isNotEmpty(tags)) {
                    sceneInfo.tags = tags;
                }
                sceneInfo.authorizeSetting = IportalPermissionUtils
                        .addDefaultPermission(authorizeEntity, userName);
                sceneInfo.userName = userName;
            }
        }
    }
}
