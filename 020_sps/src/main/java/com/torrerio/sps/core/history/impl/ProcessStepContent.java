/*
 * Keeps a sub-step's text exactly as given, both when written out and when read back, and extracts
 * a numeric progress from it when the text is a JSON object.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.AbstractHistoryContent;

/**
 * @description: 流程记录的子步骤记录内容。
 */
public class ProcessStepContent extends AbstractHistoryContent {
    public static final String TAG = "step";
    private static final String PROGRESS_KEY = "progress";
    private String content;

    public ProcessStepContent() {
    }

    public ProcessStepContent(String content) {
        this.content = content;
    }

    /**
     * 获取子步骤的进度信息。
     *
     * @return 子步骤的进度。
     */
    public String getContent() {
        return content;
    }


    /**
     * 设置子步骤的内容，进度信息。
     *
     * @param content 子步骤的进度。
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String internalContentToString() {
        return content;
    }

    @Override
    public void readContent(String timeLeadingMoreMsg) {
        this.setContent(timeLeadingMoreMsg);
    }

    /**
     * 返回当前子进度信息的进度结果。
     * 进度信息需为JSON格式，如果进度信息不为JSON格式，则直接返回0.0
     *
     * @return 返回当前进度结果
     */
    public double getProgress() {
        // Returns 0 for text that is not a JSON object, for a null parse and for any exception. An
        // object without progress also gives 0, because fastjson's getDoubleValue returns 0 for a
        // missing key. For example, {"progress":0.75} gives 0.75, and 75% gives 0.
        try {
            if (!JSONUtil.isTypeJSONObject(content)) {
                return 0;
            }
            return Optional.ofNullable(JSON.parseObject(content)).map(jsonObj -> jsonObj.getDoubleValue(PROGRESS_KEY)).orElse(0.0);
        } catch (Exception e) {
            return 0;
        }
    }
}
