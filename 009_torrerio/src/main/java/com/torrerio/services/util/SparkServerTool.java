package com.torrerio.services.util;

import com.torrerio.server.config.resource.ServerConfigResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class SparkServerTool {
    /**
     * Resolves localised log messages for the logger on the next line.
     */
    private static ResourceManager resourceManager = new ResourceManager(ServerConfigResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(SparkServerTool.class, resourceManager);
    private static  MethodClassFactory methodClassFactory = new MethodClassFactory(){
        @Override
        public Method getMethod(Class<?> sparkConfClz,String name,Class<?> ... clz) throws NoSuchMethodException {
            // The default lookup ignores name and clz and always resolves the public set(String,
            // String) method of the given class.
            return sparkConfClz.getMethod("set",String.class,String.class);
        }
    };


    /**
     * Replaces the shared static factory, so every later call of useDefaultConf, from any
     * instance, uses the new lookup.
     */
    public void setMethodClassFactory(MethodClassFactory classFactory){
        methodClassFactory = classFactory;
    }

    /**
     * 加载配置文件spark-defaults.conf中的参数
     * @param sparkConfClz sparkConf的类型，可以使用SparkConf.class
     * @param conf sparkConf，可以使用new SparkConf()
     */
    public static void useDefaultConf(Class<?> sparkConfClz,Object conf) throws NoSuchMethodException {
        // A JVM system property takes precedence over the environment variable, and a null or
        // empty value from both ends the method without changing conf.
        String sparkHome = System.getProperty("SPARK_HOME");
        if (StringUtils.isEmpty(sparkHome)){
            sparkHome = System.getenv("SPARK_HOME");
            if (StringUtils.isEmpty(sparkHome)){
                logger.info( "the enviroment variable of SPARK_HOME does not found ,so skip the spark default config  ");
                return;
            }
        }
        File file = new File(sparkHome, "/conf/spark-defaults.conf");
        // A missing file is only logged; opening it below then throws, and the catch at the end
        // logs that and returns.
        if(!file.exists()) {
            logger.info("can not found the spark default conf file " + file.getAbsolutePath());
        }
        // A NoSuchMethodException here is thrown before the try, so it reaches the caller instead
        // of being logged.
        Method method  = methodClassFactory.getMethod(sparkConfClz,"set",String.class,String.class);
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(inputStreamReader);
            // Properties iterates in no fixed order; a line such as "spark.master local[2]"
            // becomes set("spark.master", "local[2]").
            properties.forEach((o1, o2) -> {
                try {
                    // A failure on one entry is logged and the loop goes on with the remaining
                    // entries.
                    method.invoke(conf,o1.toString().trim(),o2.toString().trim());
                } catch (IllegalAccessException e) {
                    logger.info( e.getMessage(),e);
                } catch (InvocationTargetException e) {
                    logger.info( e.getMessage(),e);
                }
                logger.debug(o1.toString().trim() + " : " + o2.toString().trim());
            });
        }catch (Exception e){
            logger.info( e.getMessage(),e);
        }
    }
    /**
     * Abstracts how the set method is found so the reflection target can be swapped.
     */
    protected interface MethodClassFactory{
        Method getMethod(Class<?> sparkConfClz,String name,Class<?> ... clz) throws NoSuchMethodException;
    }
}
