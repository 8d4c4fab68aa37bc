/*
 * Checks that a settings update whose check-setting object leaves both intervals unset writes the
 * stored single and batch intervals back unchanged. The stored settings come from parsing
 * default_iportal.xml on the classpath. A ServerConfiguration proxy answers getIportalSetting with
 * them and records each argument of updateIportalSetting.
 */
package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceCheckSetting;
import com.torrerio.server.config.impl.IportalSettingParser;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A settings update leaves out what it doesn't change; the stored values fill the gaps before the
 * update is written.
 */
public class IportalSettingManagerTest {

    @Test
    public void anUpdateWithoutCheckIntervalsKeepsBothStoredIntervals() throws Exception {
        IportalSetting stored;
        // The settings are parsed so that the stored object carries every field the default file
        // sets.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            stored = parser.getIportalSetting();
        }
        // The stored intervals, 30 and 60, differ, so a swap between them would also fail the
        // checks below.
        stored.serviceCheckSetting = new ServiceCheckSetting();
        stored.serviceCheckSetting.singleCheckInterval = "30";
        stored.serviceCheckSetting.batchCheckInterval = "60";
        List<IportalSetting> written = new ArrayList<>();
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServerConfiguration.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateIportalSetting")) {
                        written.add((IportalSetting) args[0]);
                    }
                    // Every other configuration call answers null.
                    return method.getName().equals("getIportalSetting") ? stored : null;
                });
        IportalSettingManager manager = new IportalSettingManager();
        manager.setServerConfiguration(configuration);

        IportalSetting update = new IportalSetting();
        // The update has a check-setting object but sets neither interval.
        update.serviceCheckSetting = new ServiceCheckSetting();
        manager.updateIportalSetting(update);

        // Exactly one write is expected, and it must carry both stored values.
        assertEquals(1, written.size());
        assertEquals("30", written.get(0).serviceCheckSetting.singleCheckInterval);
        assertEquals("60", written.get(0).serviceCheckSetting.batchCheckInterval);
    }
}
