/*
 * Maps string tags to IHistoryContent classes so that serialized history content can be rebuilt.
 * Built-in tags are registered first, then extensions found through SPIUtils under their own tags.
 * createContent instantiates the class for a tag, treating an unregistered tag as a fully
 * qualified class name. getContentTag maps a class back to its tag or class name, so either form
 * round-trips. A lazily created shared instance is offered by instance().
 */
package com.torrerio.sps.core.history;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.history.impl.EnvironmentContent;
import com.torrerio.sps.core.history.impl.ExceptionContent;
import com.torrerio.sps.core.history.impl.ExecutionTagsContent;
import com.torrerio.sps.core.history.impl.GPAppenderContent;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.InputContent;
import com.torrerio.sps.core.history.impl.ProcessStepContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.history.impl.SubResultContent;
import com.torrerio.sps.core.history.impl.WorkflowModelContent;
import com.torrerio.sps.core.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * History content factory implemented by singleton, managing the relation of class and identity
 */
public class HistoryContentFactory {

    /**
     * Filled only during construction and only read afterwards.
     */
    private final Map<String, Class<? extends IHistoryContent>> contentTypes;

    private static volatile HistoryContentFactory sInstance;

    public HistoryContentFactory() {
        contentTypes = new HashMap<>();

        registerBuiltins();
    }

    private void registerBuiltins() {
        contentTypes.put("inputs", InputContent.class);
        contentTypes.put("result", ResultContent.class);
        contentTypes.put("exception", ExceptionContent.class);
        contentTypes.put("header", HeaderContent.class);
        contentTypes.put("model", WorkflowModelContent.class);
        contentTypes.put("step", ProcessStepContent.class);
        contentTypes.put("appender", GPAppenderContent.class);
        contentTypes.put("environment", EnvironmentContent.class);
        contentTypes.put("executionTags", ExecutionTagsContent.class);
        contentTypes.put("subResult", SubResultContent.class);

        // An extension whose tag is already taken is logged and skipped, so built-ins and earlier
        // extensions keep their tags.
        SPIUtils.foreachRemaining(IExtensionHistoryContent.class, c -> {
            String tag = c.getTag();
            Class<? extends IExtensionHistoryContent> clazz = c.getClass();
            if (contentTypes.containsKey(tag)) {
                Logger logger = LoggerUtils.getLogger(HistoryContentFactory.this.getClass());
                logger.warn(CoreProperties.getString("String_TagAlreadyExist"), tag, clazz, contentTypes.get(tag));
                return;
            }

            contentTypes.put(tag, clazz);
        });
    }

    /**
     * True for a registered tag or for a loadable class name that implements IHistoryContent; any
     * throwable raised while loading the class gives false.
     */
    public boolean validateTag(String tag) {
        if (StringUtils.isNullOrEmpty(tag)) {
            return false;
        }
        if (contentTypes.containsKey(tag)) {
            return true;
        }
        try {
            Class<?> clazz = Class.forName(tag);
            return IHistoryContent.class.isAssignableFrom(clazz);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * An empty tag gives a DefaultHistoryContent holding the raw text. Otherwise the new instance
     * parses the text itself through readContent, and null is returned when no instance could be
     * created.
     */
    public IHistoryContent createContent(String tag, String serializedContent) {
        if (StringUtils.isNullOrEmpty(tag)) {
            return new DefaultHistoryContent(serializedContent);
        }

        IHistoryContent content = newContent(tag);
        if (content != null) {
            content.readContent(serializedContent);
        }
        return content;
    }

    public String getContentTag(Class<? extends IHistoryContent> contentClass) {
        if (contentClass == null) {
            return null;
        }

        // Linear scan of registered entries; a class registered under no tag is named by its class
        // name, which newContent resolves again with Class.forName.
        for (Map.Entry<String, Class<? extends IHistoryContent>> entry : contentTypes.entrySet()) {
            if (entry.getValue().equals(contentClass)) {
                return entry.getKey();
            }
        }

        return contentClass.getName();
    }


    private IHistoryContent newContent(String tag) {
        try {
            IHistoryContent content = null;
            Class<? extends IHistoryContent> contentClass = null;

            if (contentTypes.containsKey(tag)) {
                contentClass = contentTypes.get(tag);
            } else {
                // A class that cannot be found throws here; the catch below logs it and returns
                // null.
                Class<?> clazz = Class.forName(tag);
                if (IHistoryContent.class.isAssignableFrom(clazz)) {
                    contentClass = (Class<? extends IHistoryContent>) clazz;
                }
            }
            content = ReflectUtils.tryNewInstance(contentClass);
            return content;

        } catch (Exception e) {
            LoggerUtils.warn(HistoryContentFactory.class, e);
            return null;
        }
    }


    /**
     * Double-checked locking; the volatile field makes a thread that sees a non-null instance also
     * see its filled map. The public constructor still allows separate instances.
     */
    public static HistoryContentFactory instance() {
        if (sInstance == null) {
            synchronized (HistoryContentFactory.class) {
                if (sInstance == null) {
                    sInstance = new HistoryContentFactory();
                }
            }
        }
        return sInstance;
    }
}
