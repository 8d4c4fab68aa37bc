/*
 * Loads blank metadata templates from classpath XML files and turns them into metadata objects
 * through one shared JAXBTools instance. Both public loaders pass a resource path and a type key
 * to the generic loadModel helper, which returns null if loading fails.
 */
package com.torrerio.services.csw;

import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.utils.JAXBTools;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 元数据工具
 * 
 * 
 */
public class MetadataTool {
    private final static LocLogger log = LogUtil.getLocLogger(MetadataTool.class);

    /**
     * A single static instance serves every load call.
     */
    private static JAXBTools jaxbTools = new JAXBTools();

    /**
     * 加载smmd空白模板。
     * 
     * @return SMMD元数据模板
     */
    public static Metadata loadSmmdModel() {
        return loadModel("/config/csw/smmd2007template.xml", "smmd");
    }

    /**
     * 加载iso19139空白模板
     * 
     * @return ISO元数据模板
     */
    public static MDMetadata loadISOModel() {
        return loadModel("/config/csw/iso19139template.xml", "gmd");// 加载模板
    }

    /**
     * The result type is inferred from the caller's assignment, so a template that unmarshals to
     * another type fails with ClassCastException at that caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T loadModel(String path, String type) {
        T metadata = null;
        InputStream resourceAsStream = MetadataTool.class.getResourceAsStream(path);
        try {
            metadata = (T) jaxbTools.unMarshal(resourceAsStream, type);
        } catch (Exception e) {
            // Any exception is logged as a warning and swallowed, so the caller gets null back.
            log.warn("loadModel", e);
        } finally {
            // closeQuietly also accepts a null stream, so it runs safely when the resource is
            // missing.
            IOUtils.closeQuietly(resourceAsStream);
        }
        return metadata;
    }

}
