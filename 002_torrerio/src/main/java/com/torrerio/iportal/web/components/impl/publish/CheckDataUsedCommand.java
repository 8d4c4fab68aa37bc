/*
 * Sets the isDataUsed output to true when the data's publish folder appears in a workspace path
 * the server knows. DB_WORKSPACE data is skipped. When a data store is supported and binary
 * storage publishing is not needed, nothing is checked. Otherwise non-cloud-native servers are
 * searched through their data providers' configs, and cloud-native servers through the workspace
 * path list. Any non-OK response leaves the result false.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Output;
import com.torrerio.server.config.ProviderSetting;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Constructure(constructiveClass = DataCommandArgument.class)
public class CheckDataUsedCommand extends DataCommandBase implements DataCommandArgumentCheck{

    private final RemoteIserverMessenger messenger;
    @Output("isDataUsed")
    public boolean isDataUsed;


    public CheckDataUsedCommand(DataCommandArgument arg) {
        super(arg);
        messenger = arg.getComponent(RemoteIserverMessenger.class);
    }

    @Override
    public void excute() throws ExecuteFailedException  {
        if(DataItem.DataItemType.DB_WORKSPACE.equals(this.publishData.dataType)){
            return;
        }
        CheckDataUsedStrategy checkDataUsedStrategy = chooseStrategy();
        checkDataUsedStrategy.execute();


    }

    @Override
    public void undo() {
        // do nothing
    }

    private CheckDataUsedStrategy chooseStrategy(){
        boolean serverSupportCloudNative = this.arg.getServerSupportCloudNative();
        // The data-store check comes first, so it wins even on a cloud-native server.
        if(this.supportDataStore(this.arg) && !this.needPublishServiceUsingBinaryStorage(this.arg)){
            return new DoNothingCDUStrategy();
        }
        if(!serverSupportCloudNative){
            return new DefaultCDUStrategy();
        }
        return new NfsCDUStrategy();
    }

    /**
     * 空策略
     */
    public class DoNothingCDUStrategy implements CheckDataUsedStrategy{

        @Override
        public void execute() {
            // do nothing
        }
    }

    /**
     * 通用策略
     */
    public class DefaultCDUStrategy implements CheckDataUsedStrategy{


        @Override
        public void execute() {
            String url = urlManager.getProvidersManagerUrl();
            RemoteIserverResponseInfo responseInfo = messenger.execute(url, null, "GET");
            if (!responseInfo.isStatusOK()) {
                return ;
            }
            String responseContent = responseInfo.getResponseEntity();
            // A blank body or an empty JSON array means there are no providers to inspect.
            if (StringUtils.isBlank(responseContent) || StringUtils.equals(responseContent, "[]")) {
                return ;
            }
            // Matching is by substring; for example, storageId "abc" matches a workspacePath such
            // as "/data/publishPath/abc/ws.smwu".
            String serverPath = "publishPath/" + publishData.storageId;
            List<ProviderSetting> providerSettingList = JSONObject.parseArray(responseContent, ProviderSetting.class);
            for (ProviderSetting providerSetting : providerSettingList) {
                JSONObject config = (JSONObject) providerSetting.config;
                // Providers without a config or a workspacePath are skipped.
                if (config == null || config.get("workspacePath") == null) {
                    continue;
                }
                String workspacePath = (String) config.get("workspacePath");
                if (workspacePath.indexOf(serverPath) > -1) {
                    isDataUsed=true;
                    // The first match is enough; the remaining providers are not examined.
                    break;
                }
            }
        }
    }


    /**
     * nfs 场景策略
     */
    public class NfsCDUStrategy implements CheckDataUsedStrategy{

        @Override
        public void execute() {
            String endpoint = cloudUrlManager.getWorkspacePathListUrl();
            RemoteIserverResponseInfo responseInfo = messenger.execute(endpoint, null, "GET");
            if (!responseInfo.isStatusOK()) {
                return ;
            }
            JSONArray jsonArray = JSON.parseArray(responseInfo.getResponseEntity());
            String serverPath = "publishPath/" + publishData.storageId;
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                // Entries with no workspacePath, or a blank one, are skipped.
                if (!jsonObject.containsKey("workspacePath") || StringUtils.isBlank(jsonObject.getString("workspacePath"))) {
                    continue;
                }
                String workspacePath = jsonObject.getString("workspacePath");
                // Uses the same substring rule as the provider strategy; the first match sets the
                // flag and ends the scan.
                if (workspacePath.indexOf(serverPath) != -1) {
                    isDataUsed = true;
                    break;
                }
            }
        }
    }

    /**
     * 执行检查数据是否被使用的策略子接口
     */
    public interface CheckDataUsedStrategy{
        void execute();
    }


}
