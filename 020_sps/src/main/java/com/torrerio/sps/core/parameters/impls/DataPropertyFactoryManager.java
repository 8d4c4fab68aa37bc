/*
 * Keeps one registry that maps a Java data type to the IDataPropertyFactory describing it, filled
 * once from service-provider lookup when instance() first builds the singleton. Lookups try an
 * exact class match first, then registered supertypes whose factory accepts subclasses.
 * getProperty turns a class plus metadata, or raw command key-value and JSON metadata text read
 * through MetaReader, into an IDataProperty. When no factory yields one but metadata is present,
 * it falls back to a DefaultDataProperty loaded with that metadata. The map is written only in the
 * constructor and is only read afterwards.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.impl.annotated.utils.MetaReader;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据参数类型 IDataProperty 工厂管理器
 */
public class DataPropertyFactoryManager {

    private static final Logger logger = LoggerFactory.getLogger(DataPropertyFactoryManager.class);

    /**
     * volatile is required by the double-checked locking in instance(); without it another thread
     * could see a non-null reference before the constructor's writes to the map are visible.
     */
    private static volatile DataPropertyFactoryManager singleton;

    /**
     * Keyed by each factory's getDataType(), with at most one factory per type; being a HashMap,
     * its iteration order, and so the order of supertype fallbacks, is unspecified.
     */
    private final Map<Class<?>, IDataPropertyFactory> factories;

    private DataPropertyFactoryManager() {
        factories = new HashMap<>();

        // The first factory seen for a data type wins and later ones for the same type are logged
        // and dropped, so which one survives depends on the service-loading order.
        SPIUtils.foreachRemaining(IDataPropertyFactory.class, factory -> {
            Class<?> dataType = factory.getDataType();
            if (factories.containsKey(dataType)) {
                logger.warn(MessageFormat.format("DataProperty of type {0} duplicated. Instance of {1} implements IDataPropertyFactory will be discarded.", dataType.getName(), factory.getClass().getName()));
            } else {
                factories.put(dataType, factory);
            }
        });
    }

    /**
     * Returns null when no factory matches clazz, either exactly or through a supertype that
     * accepts subclasses.
     */
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes(Class<?> clazz) {
        Class<? extends IDataProperty>[] types = null;
        IDataPropertyFactory fac = getFactory(clazz);
        if (fac != null) {
            types = fac.getSupportedPropertyTypes(clazz);
        }
        return types;
    }

    /**
     * An exact key wins; otherwise the first registered supertype of clazz whose factory reports
     * isSupportedSubClass() is used. When several qualify, the one the HashMap iterates first is
     * chosen, and null is returned when none do.
     */
    public IDataPropertyFactory getFactory(Class<?> clazz) {
        IDataPropertyFactory factory = factories.get(clazz);

        if (factory == null) {
            factory = factories.keySet()
                               .stream()
                               .filter(cls -> cls.isAssignableFrom(clazz))
                               .filter(cls -> factories.get(cls).isSupportedSubClass())
                               .findFirst()
                               .map(cls -> factories.getOrDefault(cls, null))
                               .orElse(null);
        }
        return factory;
    }

    /**
     * toArray fills a new array, so callers can reorder or overwrite it without touching the
     * registry.
     */
    public IDataPropertyFactory[] getFacatories() {
        Collection<IDataPropertyFactory> facs = this.factories.values();
        return facs.toArray(new IDataPropertyFactory[0]);
    }

    /**
     * Unlike getFactory, the fallback does not stop at the first supertype: it tries each
     * qualifying factory in turn through the two-argument createDataProperty, which passes the
     * requested class, until one returns non-null.
     */
    public IDataProperty getProperty(Class<?> clazz, IMetaObject info) {
        IDataProperty data = null;
        IDataPropertyFactory fac = factories.get(clazz);
        if (fac != null) {
            data = fac.createDataProperty(info);
        } else {
            List<Class<?>> classes = factories.keySet()
                                              .stream()
                                              .filter(cls -> cls.isAssignableFrom(clazz))
                                              .filter(cls -> factories.get(cls).isSupportedSubClass())
                                              .collect(Collectors.toList());
            for (int i = 0; data == null && i < classes.size(); i++) {
                data = factories.get(classes.get(i)).createDataProperty(clazz, info);
            }

        }

        //参数类型不识别或无注册 则使用默认元数据参数类型
        if (data == null && info != null && !info.isEmpty()) {
            // Reached only when metadata is non-null and non-empty; with null or empty info and no
            // matching factory, the method returns null.
            data = new DefaultDataProperty();
            data.loadMeta(info);
        }
        return data;
    }

    /**
     * Same as the three-argument form with neither command key-value nor JSON metadata supplied.
     */
    public IDataProperty getProperty(Class<?> clazz) {
        return getProperty(clazz, null, null);
    }

    /**
     * Both metadata sources go to one MetaReader, and its single combined result drives the class
     * lookup in getProperty(Class, IMetaObject).
     */
    public IDataProperty getProperty(Class<?> clazz, String[] cmdKVMeta, String jsonMeta) {
        MetaReader reader = MetaReader.create()
                                      .setCommandKVMetaContents(cmdKVMeta)
                                      .setHutoolJSONMetaContent(jsonMeta);
        IMetaObject metaObject = reader.read();
        return getProperty(clazz, metaObject);
    }


    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building a registry.
     */
    public static DataPropertyFactoryManager instance() {
        if (singleton == null) {
            synchronized (DataPropertyFactoryManager.class) {
                if (singleton == null) {
                    singleton = new DataPropertyFactoryManager();
                }
            }
        }
        return singleton;
    }
}
