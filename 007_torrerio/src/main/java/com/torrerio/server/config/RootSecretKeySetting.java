package com.torrerio.server.config;

import java.io.Serializable;

public class RootSecretKeySetting implements Serializable {

    // 密钥加载模式
    public RootSecretKeyLoadModelType loadModelType;

    // 第三部分密钥
    public String part3;

    /**
     * 创建 RootSecretKeySetting 的一个新实例。 主密钥
     */
    public RootSecretKeySetting() {

        // default use keystore load model
        this.loadModelType = RootSecretKeyLoadModelType.KEYSTORE;
    }

    /**
     * 使用指定的 rootSecretKeySetting 初始化 RootSecretKeySetting 的一个新实例。
     *
     * @param rootSecretKeySetting RootSecretKeySetting
     */
    public RootSecretKeySetting(RootSecretKeySetting rootSecretKeySetting) {
        this.loadModelType = RootSecretKeyLoadModelType.valueOf(rootSecretKeySetting.loadModelType.name());
        this.part3 = rootSecretKeySetting.part3;
    }

    /**
     * 创建 RootSecretKeySetting 的一个新拷贝实例。
     *
     * @return RootSecretKeySetting RootSecretKeySetting
     */
    public RootSecretKeySetting copy() {
        return new RootSecretKeySetting(this);
    }
}
