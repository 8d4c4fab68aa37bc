/*
 * Prepares the proxy application once the servlet container starts. It resolves the server home
 * and config directory, configures log4j, and turns the proxy storage settings into data source
 * properties. It then creates or reuses a Spring XML context kept under a ServletContext
 * attribute, adds property placeholders and three singletons, refreshes the context and evaluates
 * its initExpressions. contextDestroyed closes that same context through the attribute, and
 * contextInitialized does nothing.
 */
package com.torrerio.iportal.proxy;

import com.torrerio.iportal.config.IportalProxySetting;
import com.torrerio.iportal.config.IportalProxySettingManager;
import com.torrerio.iportal.database.util.DatabaseContextUtils;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.annotation.HandlesTypes;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanExpressionContext;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 初始化代理应用的环境
 */
@HandlesTypes(value = {Filter.class})
public class ProcessProxyInitializer implements ServletContainerInitializer, ServletContextListener {
    // The attribute key links onStartup, which stores the context, with contextDestroyed, which
    // closes it.
    static final String applicationContextAttribute = ProcessProxyInitializer.class.getName() + ".applicationContext";
    private AbstractXmlApplicationContext xmlApplicationContext;

    public void onStartup(Set<Class<?>> c, final ServletContext ctx)
            throws ServletException {
        // 设置 CONFIG_PATH
        ctx.getRealPath("/WEB-INF/web.xm");
        // When no home is set yet, it is cut from the web.xml path at the last WEB-INF; for
        // example "/srv/app/WEB-INF/web.xml" gives "/srv/app/". A path without WEB-INF makes
        // lastIndexOf return -1, and substring then throws.
        if (Tool.initIserverHome() == null) {
            String realPath = Tool.getRealPathFromServletContext(ctx, "/WEB-INF/web.xml");
            Tool.setIserverHome(realPath.substring(0, realPath.lastIndexOf("WEB-INF")));
        }
        Tool.initConfigPath();
        File file;
        try {
            // Resolving the canonical path can fail, and the IOException is wrapped in a
            // ServletException so that startup stops.
            file = new File(Tool.getConfigPath()).getCanonicalFile();
        } catch (IOException e) {
            throw new ServletException(e);
        }

        // The anonymous post processor below can capture only a final variable, hence this copy.
        final File canonicalFile = file;
        // 初始化Log4j日志
        File log4jPropertiesFile = new File(Tool.getConfigPath(), "iserver-log4j.properties");
        // A config-directory iserver-log4j.properties wins; otherwise a classpath log4j.properties
        // is used, and if neither exists log4j is left unconfigured.
        if (log4jPropertiesFile.exists()) {
            PropertyConfigurator.configure(log4jPropertiesFile.getAbsolutePath());
        } else if (Thread.currentThread().getContextClassLoader().getResource("log4j.properties") != null) {
            PropertyConfigurator.configure(Thread.currentThread().getContextClassLoader().getResource("log4j.properties"));
        }

        final IportalProxySetting setting = IportalProxySettingManager.getInstance().getIportalProxySetting();

        DatabaseContextUtils utils = new DatabaseContextUtils();
        // 获取数据源信息
        Properties datasourceProperties = utils.convertDataSourceConnectionPoolInfoToProperties(setting.portalStorage.dataSourceConnectionPoolInfo);
        // 设置Mybatis的xml文件位置
        datasourceProperties.put("mybatisMapperLocations", utils.getmybatisMapperLocationsByDatabaseType("classpath*:com/torrerio/**/*Mapper.xml", setting.portalStorage.dataSourceConnectionPoolInfo.dbType));
        utils.revisePoolWithFileDB(datasourceProperties, setting.portalStorage.dataSourceConnectionPoolInfo);
        // Placeholders in the XML bean definitions are resolved from these data source properties
        // when the context refreshes.
        PropertyPlaceholderConfigurer resourceConfigurer = new PropertyPlaceholderConfigurer();
        resourceConfigurer.setProperties(datasourceProperties);

        // A context already stored under the attribute is reused and reconfigured instead of
        // creating a second one.
        Object attribute = ctx.getAttribute(applicationContextAttribute);
        if (attribute instanceof AbstractXmlApplicationContext) {
            xmlApplicationContext = (AbstractXmlApplicationContext) attribute;
        } else {
            xmlApplicationContext = new ClassPathXmlApplicationContext();
        }
        ctx.setAttribute(applicationContextAttribute, xmlApplicationContext);
        // The config location and both post processors have to be in place before refresh, which
        // is when they are applied.
        xmlApplicationContext.setConfigLocations(new String[]{"classpath:iportal-proxy-Application.xml"});
        xmlApplicationContext.addBeanFactoryPostProcessor(resourceConfigurer);
        // 注册单例实例
        xmlApplicationContext.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
                // Registering these instances lets the XML beans refer to the servlet context, the
                // settings and the config directory by name.
                beanFactory.registerSingleton("servletContext", ctx);
                beanFactory.registerSingleton("iportalProxySetting", setting);
                beanFactory.registerSingleton("configDir", canonicalFile);
            }
        });
        xmlApplicationContext.refresh();


        // 运行初始化表达式
        final ConfigurableListableBeanFactory beanFactory = xmlApplicationContext.getBeanFactory();
        // Each entry of the initExpressions list is wrapped in #{...} and evaluated as a bean
        // expression against the bean factory, in list order; a missing or non-List bean throws.
        xmlApplicationContext.getBean("initExpressions", List.class)
                .forEach(s -> beanFactory.getBeanExpressionResolver().evaluate("#{" + s + "}", new BeanExpressionContext(beanFactory, null)));
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {

    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Only a stored AbstractXmlApplicationContext is closed, so nothing happens if onStartup
        // never stored one.
        Object attribute = sce.getServletContext().getAttribute(applicationContextAttribute);
        if (attribute instanceof AbstractXmlApplicationContext) {
            ((AbstractXmlApplicationContext) attribute).close();
        }
    }
}
