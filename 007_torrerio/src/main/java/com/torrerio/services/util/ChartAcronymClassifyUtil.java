/*
 * Loads the S57 object classification XML found under the path from Tool.getSystemUGOPath() into a
 * list of classes, each holding a name, an alias and the acronyms of its objects with the dataset
 * types they apply to. getChartAcronymClassifyInfos parses the file on its first call and keeps
 * the result in a static field that later calls reuse. getChartAcronymsByClassifyNames builds on
 * that list to collect the acronyms of the classes a caller wants rendered. A class's acronyms
 * come from the first element under objects whose name attribute equals the class name.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ChartAcronymClassifyInfo;
import com.torrerio.services.components.commontypes.ChartAcronymInfo;
import com.torrerio.services.components.commontypes.DatasetType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ChartAcronymClassifyUtil {

    /**
     * Holds the cached parse result. It stays null while loading fails, so each later call to
     * getChartAcronymClassifyInfos tries to parse the file again.
     */
    private static List<ChartAcronymClassifyInfo> classifyInfos = null;
    private static final String S57_CLASSIFY_PATH = "/Resource/Chart/S57/S57ObjectsClassify.xml";
    private static final String ROOT_TAG = "Classify";
    private static final String CLASSES_TAG = "classes";
    private static final String OBJECTS_TAG = "objects";
    private static final String NAME_ATTR = "name";
    private static final String ALIAS_NAME_ATTR = "aliasname";
    private static final String ACRONYM_ATTR = "acronym";
    private static final String PRIMITIVE_ATTR = "primitive";

    public static List<ChartAcronymClassifyInfo> getChartAcronymClassifyInfos() {
        if (classifyInfos == null) {
            classifyInfos = loadClassifyInfos();
        }
        return classifyInfos;
    }

    /**
     * 根据需要获取需要渲染的要素类 然后获取要素类中所包含的要素缩写
     */
    public static Set<String> getChartAcronymsByClassifyNames(Map<String, Boolean> classifyNames) {
        Set<String> acronyms = new HashSet<>();
        List<ChartAcronymClassifyInfo> chartAcronymClassifyInfos = getChartAcronymClassifyInfos();
        if (chartAcronymClassifyInfos != null) {
            for (ChartAcronymClassifyInfo classifyInfo : chartAcronymClassifyInfos) {
                // 是否需要渲染该要素类
                if (classifyInfo.chartAcronymInfos != null && (classifyNames.get(classifyInfo.name) == null
                        || classifyNames.get(classifyInfo.name))) {
                    // Reached only for classes that have acronym infos and whose name the map
                    // either lacks or maps to true. For example, with {"X": false}, class X is
                    // skipped, while a class missing from the map is kept.
                    acronyms.addAll(classifyInfo.chartAcronymInfos.stream().map(info -> info.acronym)
                            .collect(Collectors.toSet()));
                }
            }
        }

        // Acronyms shared by several classes appear once because the result is a set, and an empty
        // set comes back when loading failed.
        return acronyms;
    }

    private static ArrayList<ChartAcronymClassifyInfo> loadClassifyInfos() {
        ArrayList<ChartAcronymClassifyInfo> classifyInfos = null;
        try {
            String ugoPath = Tool.getSystemUGOPath();
            SAXReader reader = SAXReader.createDefault();
            Document document = reader.read(new File(ugoPath + S57_CLASSIFY_PATH));
            if (document == null) {
                return classifyInfos;
            }
            // The list is created before the root tag is checked, so a file whose root is not
            // Classify yields an empty list that gets cached, rather than null.
            classifyInfos = new ArrayList<>();
            Element rootElement = document.getRootElement();
            if (rootElement != null && rootElement.getName().equals(ROOT_TAG)) {
                List<Element> childElements = rootElement.elements();
                Element classesElement = null;
                Element objectsElement = null;
                // Scans the root's children for the classes and objects elements; if either tag
                // appears more than once, the last one wins.
                for (Element childElement : childElements) {
                    if (CLASSES_TAG.equals(childElement.getName())) {
                        classesElement = childElement;
                    } else if (OBJECTS_TAG.equals(childElement.getName())) {
                        objectsElement = childElement;
                    }
                }
                if (classesElement != null) {
                    List<Element> classElements = classesElement.elements();
                    for (Element classElement : classElements) {
                        ChartAcronymClassifyInfo classifyInfo = new ChartAcronymClassifyInfo();
                        classifyInfo.name = classElement.attributeValue(NAME_ATTR);
                        classifyInfo.aliasName = classElement.attributeValue(ALIAS_NAME_ATTR);
                        // The objects element is passed even when it is null, which leaves this
                        // class with null acronym infos so that getChartAcronymsByClassifyNames
                        // skips it.
                        classifyInfo.chartAcronymInfos = loadChartAcronymInfos(objectsElement, classifyInfo.name);
                        classifyInfos.add(classifyInfo);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Returns null if the file could not be read, or the classes added so far if an exception
        // was thrown partway through the loop.
        return classifyInfos;
    }

    private static ArrayList<ChartAcronymInfo> loadChartAcronymInfos(Element objectsElement, String name) {
        if (objectsElement == null) {
            return null;
        }
        ArrayList<ChartAcronymInfo> acronymInfos = new ArrayList<>();
        List<Element> objects = objectsElement.elements();
        for (Element objectItem : objects) {
            // Only the first object element with a matching name is used, because the break below
            // ends the scan after it.
            if (!name.equals(objectItem.attributeValue(NAME_ATTR))) {
                continue;
            }
            List<Element> acronymElements = objectItem.elements();
            for (Element acronymEle : acronymElements) {
                ChartAcronymInfo acronymInfo = new ChartAcronymInfo();
                ArrayList<DatasetType> datasetTypes = new ArrayList<>();
                acronymInfo.acronym = acronymEle.attributeValue(ACRONYM_ATTR);
                String primitive = acronymEle.attributeValue(PRIMITIVE_ATTR);
                // Each letter is tested separately, so the list order is always REGION, LINE,
                // POINT for the letters present: "PA" gives REGION then POINT.
                if (StringUtils.isNotBlank(primitive)) {
                    if (primitive.contains("A")) {
                        datasetTypes.add(DatasetType.REGION);
                    }
                    if (primitive.contains("L")) {
                        datasetTypes.add(DatasetType.LINE);
                    }
                    if (primitive.contains("P")) {
                        datasetTypes.add(DatasetType.POINT);
                    }
                } else {
                    // A missing or blank primitive means the acronym applies to all three dataset
                    // types.
                    datasetTypes.add(DatasetType.POINT);
                    datasetTypes.add(DatasetType.LINE);
                    datasetTypes.add(DatasetType.REGION);
                }
                acronymInfo.datasetTypes = datasetTypes;
                acronymInfos.add(acronymInfo);
            }
            break;
        }
        return acronymInfos;
    }
}
