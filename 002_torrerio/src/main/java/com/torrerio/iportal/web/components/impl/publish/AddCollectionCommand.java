/*
 * Publishes image collections for the command's first service. It removes "dataSource" from that
 * service's settings JSON and treats each remaining top-level key as one collection. For each
 * collection it builds an ImageCollectionSetting with a recursive list-file data connection and a
 * default rendering rule, then PUTs it to the service's collections endpoint. After a successful
 * PUT it polls the collection settings endpoint every two seconds until the collection reports OK.
 * It fails on a FAILED status, on a finished unsuccessful BuildCollection job, or when the wait
 * limit, measured from the start of excute, runs out. The ids are exposed through the
 * imageCollectionIds output.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.ElevationDataType;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.commontypes.ElevationDataOption;
import com.torrerio.services.components.commontypes.RenderingRule;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class AddCollectionCommand extends ServiceCommandBase {
    private static final Logger log = LoggerFactory.getLogger(AddCollectionCommand.class);

    public static final String ADD_COLLECTION_FAIELD = "add collection faield";
    private final RemoteIserverMessenger messenger;
    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
     */
    private static final long defaultWaitMillis = 10 * 60 * 1000;
    /**
     * Elapsed time is measured from the start of excute, not from each collection's PUT, so later
     * collections get less of this budget.
     */
    long maxWaitMillis = defaultWaitMillis;

    @Output("imageCollectionIds")
    public List<String> imageCollectionIds = new ArrayList<>();

    public AddCollectionCommand(ServiceCommandArgument arg) {
        super(arg);
        this.messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() throws ExecuteFailedException {
        String url = getImageServiceCollectiionUrl(this.services.get(0).serviceId);
        JSONObject settings = JSON.parseObject(services.get(0).setting);
        // After this removal only collection entries stay for the loop below. The stripped JSON is
        // also written back to the service's setting.
        settings.remove("dataSource");
        this.services.get(0).setting = settings.toJSONString();

        long modulateTimeMillis = System.currentTimeMillis();

        List<String> colorTables = new ArrayList<>();
        List<String> colorSchemes = new ArrayList<>();
        // Builds 256 grey entries for i = 0..255 with a third value of 130816 + i. For example, i
        // = 5 gives the table entry "5.00000000000000000000:5,5,130821" and the scheme entry
        // "5,5,130821". String.valueOf stops MessageFormat from adding locale grouping such as
        // "130,821".
        String colorTableIndex = "{0}.00000000000000000000:{1},{2},{3}";
        String colorSchemeIndex = "{0},{1},{2}";
        int index = 130816;
        for (int i = 0; i <= 255; i++) {
            colorTables.add(MessageFormat.format(colorTableIndex, i, i, i, String.valueOf(index + i)));
            colorSchemes.add(MessageFormat.format(colorSchemeIndex, i, i, String.valueOf(index + i)));
        }

        // Exceptions thrown inside this lambda stop the remaining collections. Ids of collections
        // already processed stay in imageCollectionIds.
        settings.forEach((collectionName, settingObject) -> {
            JSONObject collection = JSON.parseObject(settingObject.toString());
            String collectionPath = collection.getString("filePath");
            Integer imageCount = collection.getInteger("imageCount");
            // imageCount is only checked for presence; its value is not used further.
            if (imageCount == null) {
                throw new ExecuteFailedException("publish colletion failed," + "error: " + "no image count");
            }
            ImageCollectionSetting setting = JSON.parseObject(settingObject.toString(), ImageCollectionSetting.class);
            DataConnectionInfo dataConnectionInfo = new DataConnectionInfo();
            dataConnectionInfo.setServer(collectionPath);
            dataConnectionInfo.setType(DataConnectionInfo.CollectionType.LISTFILE);
            dataConnectionInfo.setRecursive(true);
            setting.setDataConnectionInfo(dataConnectionInfo);

            // The default rule, with SRTMV4 elevation, geoid on and elevation 2.0, is built for
            // every collection but only used when the setting has no rendering rule.
            RenderingRule renderingRule = new RenderingRule();

            // 默认渲染规则的高程数据类型为SRTMV4
            ElevationDataOption elevationDataOption = new ElevationDataOption();
            elevationDataOption.elevationDataType = ElevationDataType.SRTMV4.name();
            elevationDataOption.isUseGeoid = Boolean.TRUE;
            elevationDataOption.elevation = 2.0;
            renderingRule.elevationDataOption = elevationDataOption;

            // A collection named "nad" (any case) always gets both the grey color table and color
            // scheme, replacing existing ones. Other collections only get the scheme, and only
            // when it is missing or empty.
            if(collectionName.equalsIgnoreCase("nad")){
                if (setting.getRenderingRule() == null){
                    setting.setRenderingRule(renderingRule);
                }
                setting.getRenderingRule().colorTable = colorTables;
                setting.getRenderingRule().colorScheme = colorSchemes;
            }else {
                if (setting.getRenderingRule() == null) {
                    setting.setRenderingRule(renderingRule);
                    setting.getRenderingRule().colorScheme = colorSchemes;
                } else {
                    if (CollectionUtils.isEmpty(setting.getRenderingRule().colorScheme)) {
                        setting.getRenderingRule().colorScheme = colorSchemes;
                    }
                }
            }
            String collectionId = setting.getId();
            // The id is recorded before the PUT, so it appears in the output even if publishing
            // then fails.
            imageCollectionIds.add(collectionId);
            log.info("start add collection, collectionId is {}", collectionId);
            RemoteIserverResponseInfo responseInfo = messenger.execute(url, setting, "PUT");
            if (responseInfo.isStatusOK()) {
                // Blocks until the collection reports OK; a non-OK PUT response instead throws
                // with the response body.
                checkCollection(collectionId, modulateTimeMillis);
                return;
            }
            throw new ExecuteFailedException("publish colletion failed," + "error: " + responseInfo.getResponseEntity());
        });
    }

    @Override
    public void undo() {
        // do nothing
    }

    protected String getImageServiceCollectiionUrl(String imageServiceName) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.serverRoot).append("/services/")
                .append(imageServiceName).append("/restjsr/collections.json").append("?token=").append(this.serverToken);
        return builder.toString();
    }

    protected String getImageServiceCollectiionSettingUrl(String imageServiceName) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.serverRoot).append("/services/")
                .append(imageServiceName).append("/restjsr/collections/settings.json").append("?token=").append(this.serverToken);
        return builder.toString();
    }

    @SuppressWarnings("SameParameterValue")
    protected boolean checkCollection(final String checkUrl, String imageCollectionId, long modulateTimeMillis, long maxWaitTime) {
        RemoteIserverResponseInfo responseInfo = messenger.execute(checkUrl, null, "GET");
        if (responseInfo.isStatusOK()) {
            JSONArray jsonArray = JSON.parseArray(responseInfo.getResponseEntity());
            for (Object json : jsonArray) {
                JSONObject collectionJsonString = JSON.parseObject(json.toString());
                if (imageCollectionId.equalsIgnoreCase(collectionJsonString.getString("id"))) {
                    String status = collectionJsonString.getString("status");
                    if ("OK".equalsIgnoreCase(status)) {
                        return true;
                    } else if ("FAILED".equalsIgnoreCase(status)) {
                        throw new ExecuteFailedException(ADD_COLLECTION_FAIELD);
                    } else {
                        // --- 查询发布任务的状态
                        checkTask(checkUrl, imageCollectionId);
                        // --- 查询发布任务的状态 结束
                    }
                }
            }
        }
        // With the default limit, the check throws once more than 600000 ms have passed since
        // excute started.
        if (System.currentTimeMillis() - modulateTimeMillis > maxWaitTime) {  //超过最长等待时间 退出
            throw new ExecuteFailedException(ADD_COLLECTION_FAIELD + " : wait time out");
        }
        return false;
    }

    /**
     * Each poll is preceded by a 2-second sleep, so the first check comes 2 s after the PUT. After
     * an interrupt, the restored flag makes later sleeps return at once, and polling continues
     * without delay until OK, failure or timeout.
     */
    protected void checkCollection(final String collectionId, long modulateTimeMillis) throws ExecuteFailedException {
        Boolean status = Boolean.FALSE;
        String url = getImageServiceCollectiionSettingUrl(this.services.get(0).serviceId);
        while (!Boolean.TRUE.equals(status)) {
            try {
                TimeUnit.MILLISECONDS.sleep(2000l);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            status = checkCollection(url, collectionId, modulateTimeMillis, maxWaitMillis);
        }
    }

    protected void checkTask(final String checkUrl, String imageCollectionId) {
        // Turns the collection settings URL into the jobs list URL by swapping the path segment;
        // the token query string is kept.
        String url = StringUtils.replace(checkUrl, "collections/settings", "jobs/list");
        RemoteIserverResponseInfo responseInfo = messenger.execute(url, null, "GET");
        if (responseInfo.isStatusOK()) {
            JSONArray jsonArray = JSON.parseArray(responseInfo.getResponseEntity());
            for (Object object : jsonArray) {
                // Jobs are matched when their string form contains both the collection id and
                // "BuildCollection" (ignoring case). That same string becomes the job path
                // segment.
                if (StringUtils.containsIgnoreCase(object.toString(), imageCollectionId) && StringUtils.containsIgnoreCase(object.toString(), "BuildCollection")) {
                    String taskUrl = StringUtils.replace(checkUrl, "collections/settings", "jobs/" + object.toString());
                    RemoteIserverResponseInfo taskStatus = messenger.execute(taskUrl, null, "GET");
                    if (taskStatus.isStatusOK()) {
                        JSONObject taskStatusJSOnObject = JSON.parseObject(taskStatus.getResponseEntity());
                        // Throws only when finishedTime is not -1 and successful is explicitly
                        // false. A missing finishedTime also counts as not -1, while a missing
                        // successful never throws.
                        if (!Long.valueOf(-1l).equals(taskStatusJSOnObject.getLong("finishedTime")) && Boolean.FALSE.equals(taskStatusJSOnObject.getBoolean("successful"))) {
                            throw new ExecuteFailedException(ADD_COLLECTION_FAIELD);
                        }
                    }
                }
            }
        }
    }
}
