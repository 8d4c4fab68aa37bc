/*
 * Builds a Spring XML application context that holds a c3p0 data source and a MyBatis
 * SqlSessionFactory, all configured from a connection pool description. The caller must set the
 * pool info. Mapper locations, custom config locations, a parent context, a context consumer and
 * listeners are optional. initContext then validates the settings, loads drivers, turns the pool
 * info into placeholder properties, refreshes the context and notifies the listeners. refresh
 * closes the pool and the context and initializes again with the current settings. destroy clears
 * the settings, closes both and notifies the listeners.
 */
package com.torrerio.iportal.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.event.DatabaseContextDestroyEvent;
import com.torrerio.iportal.database.event.DatabaseContextInitEvent;
import com.torrerio.iportal.database.listener.DatabaseContextListener;
import com.torrerio.iportal.database.util.DatabaseContextUtils;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.DriverManagerUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring 上下文初始化工具类，负责初始化数据源及SqlSessionFactory
 */
public class DatabaseContext {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.iportal.database.DatabaseContextResource");
    private static LocLogger logger = LogUtil.getLocLogger(DatabaseContext.class, resourceManager);

    // 使用默认配置文件 DatabaseContext.xml
    private static final String defaultConfigLocation = "com/torrerio/iportal/database/DatabaseContext.xml";
    private static DatabaseContextUtils utils = new DatabaseContextUtils();
    private ClassPathXmlApplicationContext springContext;
    private String[] customSpringConfigLocations;
    private String mapperLocations = "com/torrerio/**/*Mapper.xml";
    private DataSourceConnectionPoolInfo poolInfo;
    private ComboPooledDataSource comboPooledDataSource;
    private List<DatabaseContextListener> contextListeners = new ArrayList<>();
    /**
     * Receives the context before refresh, so it can add configuration that the refresh will then
     * apply.
     */
    private Consumer<ConfigurableApplicationContext> applicationContextConsumer;

    public void setApplicationContextConsumer(Consumer<ConfigurableApplicationContext> applicationContextConsumer) {
        this.applicationContextConsumer = applicationContextConsumer;
    }

    /**
     * When present, it is set as the new context's parent before refresh, so its beans are visible
     * to the database context.
     */
    protected Optional<ApplicationContext> optionalParent = Optional.empty();

    /**
     * 初始化上下文
     */
    public void initContext() {
        // Must run first, because loadDriver and the property conversion both dereference
        // poolInfo.
        validateConfiguration();
        // loadDriver sees the caller's driverClass, because the conversion on the next line
        // overwrites it from dbType.
        loadDriver(poolInfo);
        // Normalizes poolInfo in place: it fills in defaults and sets driverClass, so the caller's
        // object changes too.
        Properties properties = utils.convertDataSourceConnectionPoolInfoToProperties(poolInfo);
        properties.put("mybatisMapperLocations",
                utils.getmybatisMapperLocationsByDatabaseType(mapperLocations, poolInfo.dbType));
        // Runs after the properties are built because, for SQLite, it overwrites the pool size and
        // URL entries in them.
        utils.revisePoolWithFileDB(properties, poolInfo);

        // Copies the pool info so that masking the URL for the log does not alter the real
        // settings.
        DataSourceConnectionPoolInfo tempSource = new DataSourceConnectionPoolInfo(poolInfo);
        tempSource.setJdbcUrl("***");
        logger.info("Init DatabaseContext: {}", tempSource);
        springContext = new ClassPathXmlApplicationContext();
        springContext.setConfigLocations(getSpringConfigLocations());
        PropertyPlaceholderConfigurer propertyPlaceholder = new PropertyPlaceholderConfigurer();
        propertyPlaceholder.setProperties(properties);
        // Placeholders in the Spring config files are resolved from these properties during
        // refresh.
        springContext.addBeanFactoryPostProcessor(propertyPlaceholder);
        // Both the consumer and the parent must be applied before refresh creates the beans.
        Optional.ofNullable(applicationContextConsumer).ifPresent(it -> it.accept(springContext));
        optionalParent.ifPresent(context -> springContext.setParent(context));
        springContext.refresh();
        // The config must define beans named "sqlSessionFactory" and "dataSource", otherwise
        // getBean throws.
        SqlSessionFactory factory = (SqlSessionFactory) springContext.getBean("sqlSessionFactory");
        try {
            // Makes MyBatis bind null parameters as JdbcType.NULL instead of its default. A
            // failure is only logged and initialization goes on.
            factory.getConfiguration().setJdbcTypeForNull(JdbcType.NULL);
        } catch (Exception ignore) {
            logger.warn("Fail to set JdbcTypeForNull in OracleStorage.initStorage.");
        }
        // The pool is kept in a field so it can be closed apart from the context.
        comboPooledDataSource = (ComboPooledDataSource) springContext.getBean("dataSource");
        // Listeners are notified only after every earlier step has succeeded; an exception above
        // means no init event.
        for (DatabaseContextListener contextListener : contextListeners) {
            contextListener.onInitDatabaseContext(new DatabaseContextInitEvent(this));
        }
        logger.info("Init DatabaseContext ok!");
    }

    public void setParent(ApplicationContext applicationContext) {
        optionalParent = Optional.ofNullable(applicationContext);
    }

    /**
     * The MariaDB driver is registered only for MySQL with exactly that driver class, and a
     * failure there is only logged. A missing Oracle driver stops initialization with
     * IllegalStateException. Other database types load nothing.
     */
    public static void loadDriver(DataSourceConnectionPoolInfo poolInfo) {
        if (DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(poolInfo.dbType)
                && "org.mariadb.jdbc.Driver".equals(poolInfo.driverClass)) {
            try {
                DriverManagerUtil.registerMariadbDriver();
            } catch (ClassNotFoundException | SQLException e) {
                logger.warn("register org.mariadb.jdbc.Driver failed." + e.getMessage());
                logger.info("", e);
            }
        }
        if (DataSourceConnectionPoolInfo.DataBaseType.ORACLE.equals(poolInfo.dbType)) {
            try {
                Class.forName("oracle.jdbc.driver.OracleDriver");
            } catch (ClassNotFoundException e) {
                logger.error(resourceManager.getMessage(DatabaseContextResource.LACK_ORACLE_DRIVER));
                throw new IllegalStateException(
                        resourceManager.getMessage(DatabaseContextResource.LACK_ORACLE_DRIVER));
            }
        }
    }

    /**
     * Custom locations replace the default file entirely; they are not merged with it.
     */
    private String[] getSpringConfigLocations() {
        if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
            return customSpringConfigLocations;
        }
        return new String[]{defaultConfigLocation};
    }

    /**
     * Throws until initContext has created the context.
     */
    public ClassPathXmlApplicationContext getBeanFactory() {
        if (springContext == null) {
            throw new IllegalStateException("DatabaseContext is uninitialized!");
        }
        return springContext;
    }

    /**
     * 数据源连接池信息
     */
    public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
        return poolInfo;
    }

    /**
     * 数据源连接池信息
     */
    public void setDataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        this.poolInfo = dataSourceConnectionPoolInfo;
    }

    public String[] getCustomSpringConfigLocations() {
        return customSpringConfigLocations;
    }

    /**
     * A null or empty array is ignored and the previous value is kept. Otherwise the array is
     * copied, so later changes by the caller do not affect it.
     */
    public void setCustomSpringConfigLocations(String[] customSpringConfigLocations) {
        if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
            this.customSpringConfigLocations = new String[customSpringConfigLocations.length];
            System.arraycopy(customSpringConfigLocations, 0, this.customSpringConfigLocations, 0,
                    this.customSpringConfigLocations.length);
        }
    }

    public String getMybatisMapperLocations() {
        return mapperLocations;
    }

    /**
     * Setting null makes the next initContext fail in validateConfiguration.
     */
    public void setMybatisMapperLocations(String mybatisMapperLocations) {
        this.mapperLocations = mybatisMapperLocations;
    }

    private void validateConfiguration() {
        if (mapperLocations == null) {
            throw new IllegalStateException("mybatisMapperLocations attribute must not be null!");
        }
        if (poolInfo == null) {
            throw new IllegalStateException("dataSourceConnectionPoolInfo attribute must not be null!");
        }
    }

    /**
     * 添加{@link DatabaseContext}状态监听，在初始化或销毁时进行一些'收尾'工作
     *
     * @param listener
     */
    public void addContextListener(DatabaseContextListener listener) {
        // Null is ignored. Duplicates are kept, and each occurrence receives its own event.
        if (listener != null) {
            contextListeners.add(listener);
        }
    }

    /**
     * 移除指定的{@link DatabaseContext}状态监听器
     *
     * @param listener
     */
    public void removeContextListener(DatabaseContextListener listener) {
        if (listener != null) {
            // List.remove drops only the first matching occurrence.
            contextListeners.remove(listener);
        }
    }

    /**
     * 移除所有{@link DatabaseContext}状态监听器
     */
    public void clearListeners() {
        contextListeners.clear();
    }

    /**
     * 销毁Spring容器
     */
    public void destroy() {
        // With these cleared, initContext or refresh throws in validateConfiguration until the
        // setters are called again.
        mapperLocations = null;
        customSpringConfigLocations = null;
        poolInfo = null;
        closeDataSourceAndContext();
        // Listeners stay registered after destroy; only clearListeners removes them.
        for (DatabaseContextListener contextListener : contextListeners) {
            contextListener.onDestroyDatabaseContext(new DatabaseContextDestroyEvent(this));
        }
        logger.info("Destroy DatabaseContext ok!");
    }

    public ComboPooledDataSource getDataSource() {
        return comboPooledDataSource;
    }

    public void refresh() {
        // Reuses the current settings, so it needs the same preconditions as initContext.
        closeDataSourceAndContext();
        initContext();
    }

    /**
     * The pool is closed before the context. The context is closed only while active, so a
     * repeated call does not close it again.
     */
    private void closeDataSourceAndContext() {
        if (null != comboPooledDataSource) {
            comboPooledDataSource.close();
        }
        if (springContext != null && springContext.isActive()) {
            springContext.close();
        }
    }
}
