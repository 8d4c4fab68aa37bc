package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.CommandExecutorResult;

/**
 * 发布监听器
 *
 */
public interface PublishCommandListener {

        /**
         * 成功
         *
         * @param result CommandExecutorResult
         */
        void onComplete(CommandExecutorResult result);

        /**
         * 失败
         *
         * @param result CommandExecutorResult
         */
        void onFailed(CommandExecutorResult result);

}
