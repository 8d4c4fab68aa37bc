/*
 * Reads XML into objects with JAXB. The String overload wraps the text in a StringReader and calls
 * the Reader overload, which builds a new JAXBContext on every call. Failures are logged through
 * LoggerUtils and return null, as null input does.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * JAXB 读取工具。读取失败时记录日志并返回 null。
 */
public class JAXBUtil {

    private JAXBUtil() {
    }

    /**
     * 从 reader 读取 XML 并转换为指定类型的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T unmarshal(Reader reader, Class<T> clazz) {
        if (reader == null || clazz == null) {
            return null;
        }
        // try-with-resources closes the caller's reader when the method ends, whether it succeeds
        // or fails.
        try (Reader r = reader) {
            Unmarshaller unmarshaller = JAXBContext.newInstance(clazz).createUnmarshaller();
            return (T) unmarshaller.unmarshal(r);
        } catch (JAXBException | java.io.IOException e) {
            LoggerUtils.error(JAXBUtil.class, e);
            return null;
        }
    }

    /**
     * 将 XML 文本转换为指定类型的对象
     */
    public static <T> T unmarshal(String xml, Class<T> clazz) {
        if (xml == null) {
            return null;
        }
        return unmarshal(new StringReader(xml), clazz);
    }
}
