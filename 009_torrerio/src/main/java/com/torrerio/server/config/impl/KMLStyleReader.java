/*
 * Reader of one style file path; listAll opens and parses the file on every call, and getRelations
 * builds on a fresh listAll.
 */
package com.torrerio.server.config.impl;

import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLStyleResovler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取配置目录中的 KML 风格文件（kmlStyles.xml）：其中的风格，以及各风格所关联的数据集。
 */
public class KMLStyleReader {
    private final String path;

    public KMLStyleReader(String path) {
        this.path = path;
    }

    /**
     * @return 文件中的全部风格；文件不能读取时为空列表
     */
    public List<Style> listAll() {
        try (InputStream in = new FileInputStream(path)) {
            return new KMLStyleResovler().resolve(in);
        } catch (IOException e) {
            return new ArrayList<Style>();
        }
    }

    /**
     * @return 风格 id 到其关联数据集的映射，只含有关联数据集的风格
     */
    public Map<String, List<String>> getRelations() {
        Map<String, List<String>> relations = new LinkedHashMap<String, List<String>>();
        for (Style style : listAll()) {
            // Styles with no id or a null dataset array are left out; an empty array still gets an
            // entry.
            if (style != null && style.getId() != null && style.relatedDatasets != null) {
                // A repeated id replaces the earlier list but keeps its first position in the
                // LinkedHashMap.
                relations.put(style.getId(), new ArrayList<String>(Arrays.asList(style.relatedDatasets)));
            }
        }
        return relations;
    }
}
