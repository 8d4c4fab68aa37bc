/*
 * Keeps one lazily created manager, which in turn caches the setting parsed from iportal-proxy.xml
 * in the configuration path. setInstance swaps the shared manager. The file is read only on the
 * first successful getIportalProxySetting call; later calls return the same object.
 */
package com.torrerio.iportal.config;

import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.Tool;

import java.io.File;

public class IportalProxySettingManager {
    private static IportalProxySettingManager instance;
    private IportalProxySetting proxySetting;

    public static IportalProxySettingManager getInstance() {
        if (instance == null) {
            instance = new IportalProxySettingManager();
        }
        return instance;
    }

    /**
     * 修改IportalProxySettingManager实例方法。
     * 
     * @param tmp 新的实例
     */
    public static void setInstance(IportalProxySettingManager tmp) {
        instance = tmp;
    }

    public IportalProxySetting getIportalProxySetting() {
        // If parsing throws, the field stays null, so the next call tries the file again.
        if (proxySetting == null) {
            IportalProxySettingParser parser = new IportalProxySettingParser(
                    new File(Tool.getConfigPath(), "iportal-proxy.xml"));
            try {
                parser.parse();
            } catch (InvalidConfigException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            proxySetting = parser.getProxySetting();
        }
        return proxySetting;
    }
}
