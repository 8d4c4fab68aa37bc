/*
 * Keeps two mappings, work key to URL regular expressions and service type name to work key, in
 * static state stored in iserver-svcworkkeymappings.xml under a config directory. getInstance
 * creates the object on first use and runs init. init resolves the directory, writes the current
 * setting when the file is missing, and otherwise parses the file and rebuilds workKeysSetting,
 * keyToUrls and serviceTypeToKey together. update writes a new setting and rebuilds both maps from
 * it, and getMatchedWorkKey tests a request URL against every stored pattern. Because all state is
 * static, every instance and caller sees the same maps.
 */
package com.torrerio.services.util;

import com.torrerio.server.config.WorkKeyToServiceTypeSetting;
import com.torrerio.server.config.WorkKeyToServiceTypesSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WorkKeyToServiceTypeConfigImpl {
    /**
     * Created on the first getInstance call, the only point where init runs through getInstance.
     */
    private static WorkKeyToServiceTypeConfigImpl instance;

    private static WorkKeyToServiceTypesSetting workKeysSetting = new WorkKeyToServiceTypesSetting();

    /**
     * Work key to its URL patterns, as matched by getMatchedWorkKey; rebuilt from the setting by
     * init and update.
     */
    private static HashMap<String, List<String>> keyToUrls = new HashMap<>();

    /**
     * Service type name to work key; a type listed twice keeps the last key read.
     */
    private static HashMap<String, String> serviceTypeToKey = new HashMap<>();

    private static final String CONFIG_FILE_NAME = "iserver-svcworkkeymappings.xml";

    /**
     * Directory holding the config file. init overwrites it whenever Tool.getConfigPath is
     * non-null, so setConfigPath takes effect only otherwise and must be called before init.
     */
    private static String configPath;

    /**
     * Stays null until init finds a directory; until then saveSetting does nothing.
     */
    private static File configFile;

    public WorkKeyToServiceTypesSetting getWorkKeysSetting() {
        return workKeysSetting;
    }

    /**
     * The instance is created and init is called on the first call only; later calls return the
     * same object without rereading the file.
     */
    public static WorkKeyToServiceTypeConfigImpl getInstance() {

        if (instance == null) {
            instance = new WorkKeyToServiceTypeConfigImpl();
            init();
        }

        return instance;
    }
    public static void setConfigPath(String configPathTemp){
        configPath = configPathTemp;
    }
    /**
     * Does nothing without a config file. A failed write is printed and rethrown as an unchecked
     * exception. The cached setting is replaced only after a successful write.
     */
    private static void saveSetting(WorkKeyToServiceTypesSetting workKeysSetting) {
        FileOutputStream os = null;

        if (configFile == null) {
            return;
        }

        try {

            if (!configFile.exists()) {
                configFile.createNewFile();
            }

            Node node = XMLTransformUtils.toNode(workKeysSetting
                            .svcworkkeymappings,
                    new String[] { "svcworkkeymappings", "serviceType" },
                    new Class[] { WorkKeyToServiceTypesSetting.class,
                            WorkKeyToServiceTypeSetting.class });

            // Renames the root to "svcworkkeymappings", the first name init passes to fromNode
            // when it reads the file back.
            node.getOwnerDocument().renameNode(node, null,
                    "svcworkkeymappings");

            String xml = XMLTransformUtils.toString(node);

            os = new FileOutputStream(configFile);
            IOUtils.write(xml, os, "utf-8");

            WorkKeyToServiceTypeConfigImpl.workKeysSetting = workKeysSetting;

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to save " + configFile, e);
        } finally {
            IOUtils.closeQuietly(os);
        }

    }

    public static void init() {
        // The path from Tool, plus "/config", takes precedence over one given through
        // setConfigPath.
        if(Tool.getConfigPath() != null){
            configPath = Tool.getConfigPath() + "/config";
        }

        if (configPath == null) {
            return;
        }

        configFile = new File(configPath, CONFIG_FILE_NAME);

        // A missing file is created from the current in-memory setting.
        if (!configFile.exists()) {
            try {
                saveSetting(workKeysSetting);
            } catch (RuntimeException e) {
                // Startup continues without the file; the error has already been printed.
            }
        } else {
            // The document's first child node is taken as the root of the mappings.
            Document document = XMLTool.parse(configFile);
            Object object = null;
            try {
                object = XMLTransformUtils
                        .fromNode(
                                document.getChildNodes().item(0),
                                new String[] { "svcworkkeymappings",
                                        "serviceType" },
                                new Class[] {
                                        workKeysSetting.svcworkkeymappings
                                                .getClass(),
                                        WorkKeyToServiceTypeSetting.class });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // State is replaced only when parsing yields a List; a parse failure leaves the
            // previous setting and maps untouched. Entries that are not
            // WorkKeyToServiceTypeSetting are skipped, and a repeated keyID or typeName keeps the
            // last entry.
            if (object instanceof List) {
                keyToUrls.clear();
                serviceTypeToKey.clear();
                workKeysSetting.svcworkkeymappings
                        .clear();

                for (Object each : (List<?>) object) {
                    if (each instanceof WorkKeyToServiceTypeSetting) {
                        WorkKeyToServiceTypeSetting typeSetting = (WorkKeyToServiceTypeSetting) each;
                        workKeysSetting.svcworkkeymappings
                                .add(typeSetting);
                        keyToUrls.put(typeSetting.keyID, typeSetting.urls);
                        serviceTypeToKey.put(typeSetting.typeName,
                                typeSetting.keyID);
                    }
                }
            }

        }

    }

    public static void update(WorkKeyToServiceTypesSetting workKeysSetting) {

        // A failed save throws before the maps are touched. Without a config file the save does
        // nothing and the maps are still rebuilt, so they can differ from getWorkKeysSetting.
        saveSetting(workKeysSetting);

        keyToUrls.clear();
        serviceTypeToKey.clear();

        for (WorkKeyToServiceTypeSetting each : workKeysSetting
                .svcworkkeymappings) {
            keyToUrls.put(each.keyID, each.urls);
            serviceTypeToKey.put(each.typeName, each.keyID);
        }
    }

    /**
     * Empties the in-memory state only; configFile and the file on disk stay, so a later update
     * writes to the same file again.
     */
    public void clear() {

        keyToUrls.clear();
        serviceTypeToKey.clear();
        workKeysSetting = new WorkKeyToServiceTypesSetting();
    }

    /**
     * Returns the live static map, so changes by the caller affect getMatchedWorkKey directly.
     */
    public static HashMap<String, List<String>> getKeyToUrls() {
        return keyToUrls;
    }

    public static void setKeyToUrls(HashMap<String, List<String>> keyToUrls) {
        WorkKeyToServiceTypeConfigImpl.keyToUrls = keyToUrls;
    }

    public static HashMap<String, String> getServiceTypeToKey() {
        return serviceTypeToKey;
    }

    /**
     * Replaces the static map and returns the same argument.
     */
    public static HashMap<String, String> setServiceTypeToKey(HashMap<String, String> serviceTypeToKey) {
        WorkKeyToServiceTypeConfigImpl.serviceTypeToKey = serviceTypeToKey;
        return serviceTypeToKey;
    }
    public Optional<String> getMatchedWorkKey(String requestUrl) {

        Iterator<Map.Entry<String, List<String>>> iterator = keyToUrls
                .entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            List<String> value = entry.getValue();
            if (value == null) {
                continue;
            }

            for (String urlPattern : value) {

                if (Pattern.compile(urlPattern).matcher(requestUrl).matches()) {
                    return Optional.ofNullable(entry.getKey());
                }
            }

        }

        return Optional.empty();
    }

}
