package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.input.DOMBuilder;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.DOMOutputter;

public class XmlJDom2Utils {
    private XmlJDom2Utils() {}


    /**
     * 获取 xml 的 Document 对象
     *
     * @param xmlFile xml 文件
     * @return xml Document
     */
    public static Document getDocument(String xmlFile) {
        // 配置文件不存在，返回空
        if(!FileUtils.exists(xmlFile)) {
            // A missing file gives null without any parse attempt.
            return null;
        }
        return parseJDomWithRetry(xmlFile, 0);
    }


    /**
     * countLock is both the attempt counter and the upper bound, in ms, of the random pause: 0, 1,
     * 2, 4 ... 2048. The next doubling reaches 4096, which fails the < 3000 check. So after 13
     * failed attempts the result is null.
     */
    private static Document parseJDomWithRetry(String xmlFile, int countLock) {
        Document document = null;

        if (countLock < 3000) {
            // An interrupt during the pause is caught like a parse error and counts as a failed
            // attempt.
            try {
                // 这里睡眠一段时间，同时随着次数增加而增加睡眠时间
                Thread.sleep((long) (Math.random() * countLock));
                if (!StringUtils.isNullOrEmpty(xmlFile)) {
                    SAXBuilder builder = new SAXBuilder();
                    // 禁止解析外部实体
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    document = builder.build(new File(xmlFile));
                }
            } catch (Exception e) {
                if (countLock == 0) {
                    countLock++;
                } else {
                    countLock += countLock;
                }
                // 重复获取
                document = parseJDomWithRetry(xmlFile, countLock);
            }
        }
        return document;
    }

    /**
     * 将 JDom 型 Document 对象 转换为 w3c 型的 Document 对象
     *
     * @param document JDom 型 Document 对象
     */
    public static org.w3c.dom.Document convertJDomToW3cDom(Document document) {
        try {
            // Any conversion exception yields null.
            return new DOMOutputter().output(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将 w3c 型 Document 对象 转换为 JDom 型的 Document 对象
     *
     * @param document w3c 型 Document 对象
     */
    public static Document convertW3cDomToJDom(org.w3c.dom.Document document) {
        return new DOMBuilder().build(document);
    }
}
