/*
 * Builds and caches one named database context, and hands each Spring context it creates a
 * consumer that sets a parent and registers extra singletons. Callers set the data source,
 * listener, mapper locations and parent first. connect or getIportalDatabaseContext then creates
 * the context once and stores it in the shared container under a fixed name. Later calls reuse
 * whatever the container holds under that name. The consumer collects singleton beans ahead of
 * time and registers them during context setup, skipping names that are already present.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.database.listener.DatabaseContextListener;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class IportalDatabaseContextBuilder {

    /**
     * Key under which the context is stored in and read from the shared container.
     */
    public static final String IPORTAL_DATABASE_CONTEXT_NAME = "iportalDatabaseContext";

    /**
     * Default pattern matching every *Mapper.xml below the web package on any classpath entry; it
     * can be replaced before connect.
     */
    private String mybatisMapperLocations = "classpath*:com/torrerio/iportal/web/**/*Mapper.xml";

    private static volatile IportalDatabaseContextBuilder instance = null;


    private DatabaseContext databaseContext;
    private DataSourceConnectionPoolInfo dataSourceInfo;

    private DatabaseContextContainer contextContainer = DatabaseContextContainer.getInstance();

    private DatabaseContextListener contextListener;

    private ApplicationContext parentContext;


    public final ApplicationContextConsumer applicationContextConsumer = new ApplicationContextConsumer();

    /**
     * Creates the instance lazily on first call; setInstance can replace it, and later calls then
     * return the replacement.
     */
    public static IportalDatabaseContextBuilder getInstance() {
        if (instance == null) {
            instance = new IportalDatabaseContextBuilder();
        }
        return instance;
    }

    public static void setInstance(IportalDatabaseContextBuilder instance) {
        IportalDatabaseContextBuilder.instance = instance;
    }

    /**
     * Builds a context only when the container has none under the name. Otherwise the existing one
     * is adopted and this builder's data source, listener and parent are not applied.
     */
    public void connect() {
        if (!contextContainer.contains(IPORTAL_DATABASE_CONTEXT_NAME)) {
            // The data source is checked only on the creating path, so a missing one fails only
            // while no context is registered yet.
            if (dataSourceInfo == null) {
                throw new IllegalStateException("DataSourceConnectionPoolInfo must not be null!");
            }

            DatabaseContext context = new DatabaseContext();
            // The listener and the other settings are attached before initContext, so they are in
            // place while the context initialises.
            context.addContextListener(contextListener);
            context.setDataSourceConnectionPoolInfo(dataSourceInfo);
            context.setMybatisMapperLocations(mybatisMapperLocations);
            Optional.ofNullable(parentContext).ifPresent(context::setParent);
            context.setApplicationContextConsumer(applicationContextConsumer);

            context.initContext();
            // Registered only after initContext returns, so an initialisation that throws leaves
            // nothing under the name and a later connect tries again.
            contextContainer.put(IPORTAL_DATABASE_CONTEXT_NAME, context);
        }

        // Always read back from the container, so the cached field refers to the registered
        // context even when another builder created it.
        this.databaseContext = contextContainer.get(IPORTAL_DATABASE_CONTEXT_NAME);
    }


    /**
     * Connects on first use; later calls return the cached context without checking the container
     * again.
     */
    public DatabaseContext getIportalDatabaseContext(){
        if (this.databaseContext == null) {
            this.connect();
        }

        return this.databaseContext;
    }

    public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
        return this.dataSourceInfo;
    }

    /**
     * Takes effect only for a context created afterwards; once one is registered, connect ignores
     * this value.
     */
    public void setDataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }

    public String getIportalMybatisMappers() {
        return mybatisMapperLocations;
    }

    public void setIportalMybatisMappers(String mybatisMapperLocations) {
        this.mybatisMapperLocations = mybatisMapperLocations;
    }


    public DatabaseContextContainer getDatabaseContextContainer() {
        return this.contextContainer;
    }


    public DatabaseContextListener getDatabaseContextListener() {
        return this.contextListener;
    }

    public void setDatabaseContextListener(DatabaseContextListener contextListener) {
        this.contextListener = contextListener;
    }


    public void setParentContext(ApplicationContext parentContext){
        this.parentContext = parentContext;
    }

    /**
     * Called with each new context to attach an optional parent and register the collected
     * singletons.
     */
    public static class ApplicationContextConsumer implements Consumer<ConfigurableApplicationContext> {
        private ApplicationContext parentApplicationContext;
        /**
         * Ordered name and instance pairs, registered in the order they were added.
         */
        private List<Pair<String, Object>> beans = new LinkedList<>();

        public void setParentApplicationContext(ApplicationContext ctx) {
            parentApplicationContext = ctx;
        }

        @Override
        public void accept(ConfigurableApplicationContext ctx) {
            Optional.ofNullable(parentApplicationContext).ifPresent(ctx::setParent);
            // Registration is deferred to a bean factory post-processor, so the beans enter the
            // factory while the context refreshes rather than now.
            ctx.addBeanFactoryPostProcessor(this::registerBeans);
        }

        private void registerBeans(ConfigurableListableBeanFactory beanFactory) {
            for (Pair<String, Object> pair : this.beans) {
                // Names already held as singletons are skipped because registering a name twice
                // throws; with duplicate names in the list, the first pair wins.
                if (!beanFactory.containsSingleton(pair.getLeft())) {
                    beanFactory.registerSingleton(pair.getLeft(), pair.getRight());
                }
            }
        }

        /**
         * Returns this consumer, so calls can be chained.
         */
        public ApplicationContextConsumer singleton(String name, Object instanceObject) {
            this.beans.add(new ImmutablePair<>(name, instanceObject));
            return this;
        }

        /**
         * Uses the instance's fully qualified class name, e.g. an ArrayList is registered as
         * "java.util.ArrayList"; a null instance throws NullPointerException.
         */
        public ApplicationContextConsumer singleton(Object instanceObject) {
            return singleton(instanceObject.getClass().getName(), instanceObject);
        }
    }
}
