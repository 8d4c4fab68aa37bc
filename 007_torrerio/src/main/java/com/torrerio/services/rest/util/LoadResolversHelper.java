/*
 * Finds JSON encoder and decoder resolver classes listed in text resources under
 * META-INF/extensions/services/rest and instantiates them. loadResolvers collects every line of
 * the jsonencoder and jsondecoder resources found by Tool.listResource. It treats each line as a
 * fully qualified class name and puts a new instance into the caller's map, keyed by that name.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 加载编码解析器的辅助类<br>
 *
 */
class LoadResolversHelper {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory   = new LocLoggerFactory(messageConveyor);
    private static LocLogger        logger          = loggerFactory.getLocLogger(LoadResolversHelper.class);
    /**
     * Prefix under which the jsonencoder and jsondecoder resource directories are looked up.
     */
    private static String           extensionsPath  = "META-INF/extensions/services/rest";

    /**
     * 作用：加载解析器，并放入传入的集合中
     */
    void loadResolvers(Map<String, JsonEncoderResolver> encoderResolvers,
            Map<String, JsonDecoderResolver> decoderResolvers) {
        List<String> encoderResourceList = listEncoderResources();
        List<String> decoderResourceList = listDecoderResources();
        registerResolvers(encoderResourceList, encoderResolvers);
        registerResolvers(decoderResourceList, decoderResolvers);
    }

    List<String> listDecoderResources() {
        return readResourceLines(extensionsPath + "/jsondecoder/");
    }

    List<String> listEncoderResources() {
        return readResourceLines(extensionsPath + "/jsonencoder/");
    }

    <T> void registerResolvers(List<String> resourceLinesList, Map<String, T> resolversMap) {
        if (resourceLinesList.size() > 0) {
            for (String resourceLine : resourceLinesList) {
                try {
                    // Each line must be a fully qualified class name with an accessible
                    // no-argument constructor; a blank line, a comment or surrounding spaces make
                    // Class.forName fail, and that line is only logged.
                    Object resolver = Class.forName(resourceLine).newInstance();
                    if (resolver != null) {
                        resolversMap.put(resourceLine, (T) resolver);
                    }
                } catch (Exception ex) {
                    logger.info(ex.getMessage(), ex.getCause());
                }

            }
        }
    }

    private List<String> readResourceLines(String path) {
        List<String> lines = new ArrayList<String>();
        try {
            for (URL url : Tool.listResource(path)) {
                try (InputStream in = url.openStream()) {
                    try (InputStreamReader reader = new InputStreamReader(in, "utf-8")) {
                        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
                            String tmp = null;
                            while ((tmp = bufferedReader.readLine()) != null) {
                                // Lines from all matching resources are collected in the order the
                                // URLs come back.
                                lines.add(tmp);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // The catch sits outside the URL loop, so an I/O error on one resource ends reading
            // and returns the lines gathered so far.
            logger.info(ex.getMessage(), ex.getCause());
        }
        return lines;
    }
}
