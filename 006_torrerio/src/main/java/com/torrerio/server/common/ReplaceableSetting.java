/*
 * Fills one string property of a configuration object, resolving brace placeholders before writing
 * it. setValue reads the current value through the subclass's doGetValue and falls back to the
 * global property of the same name when that value is null or empty. It then collects placeholder
 * names with getVariateNames, substitutes them in replaceVariate and writes the result through
 * doSetValue. Subclasses supply only the read, write and copy steps, and the newInstance overloads
 * pick a field-based or a method-based subclass.
 */
package com.torrerio.server.common;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 
 * 可通过字符串表达式(比如：http://{ip}:{port})获取替换变量值的类。
 * <p> 用于设置配置节点某个属性值。
 * 在设置属性值时，如果属性值中含有变量表达式（如 http://{ip}:{port}）， 会先查找变量值再接着操作.
 * </p>
 * <p> 目前有两个子类
 * 	<li>{@link FieldReplaceableSetting}</li>
 *  <li>{@link MethodReplaceableSetting}</li>
 * </p> 
 */
public abstract class ReplaceableSetting {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(ReplaceableSetting.class, resourceManager);

    /**
     * 需要设置的服务器配置类,如：ComponentSetting 、ProviderSetting
     */
    protected Class<?> clz;

    /**
     * 需要设置的配置属性：如：含有变量字符串表达式 「{var}」的 staticResourceURL.
     */
    private String propertyName;

    protected ReplaceableSetting(final Class<?> clz, final String propertyName) {
        this.clz = clz;
        this.propertyName = propertyName;
    }

    public ReplaceableSetting() {
    }

    /**
     * 获取需要设置的配置属性名
     */
    public String getPropertyName() {
        return this.propertyName;
    }

    public void setValue(Object config, Map<String, String> globalProperties) {
        // getValue turns a read failure into null, so an unreadable property is treated like an
        // empty one and takes the global value.
        String oldValue = this.getValue(config);
        String valueToSet = (oldValue == null || "".equals(oldValue)) ? globalProperties.get(this.getPropertyName()) : oldValue;
        // Nothing is written when both the object's own value and the global property are null or
        // empty, so the existing value stays.
        if (StringUtils.isEmpty(valueToSet)) {
            return;
        }
        List<String> variateNames = this.getVariateNames(valueToSet);
        if (!variateNames.isEmpty()) {
            valueToSet = this.replaceVariate(valueToSet, variateNames, globalProperties);
        }
        // Write failures are only logged, so the caller can go on to set the other properties.
        try {
            doSetValue(config, valueToSet);
        } catch (IllegalArgumentException e) {
            logger.warn("Failed to set property " + this.getPropertyName(), e);
        } catch (IllegalAccessException e) {
            logger.warn("Failed to set property " + this.getPropertyName(), e);
        } catch (InvocationTargetException e) {
            logger.warn("Failed to set property " + this.getPropertyName(), e);
        }
    }

    protected String replaceVariate(String valueToSet, List<String> variateNames, Map<String, String> globalProperties) {
        // Names are handled in order of appearance; fileManagerWorkDir and uploadDir pass the
        // whole current string to Tool.getApplicationPath instead of substituting one placeholder.
        for (String variateName : variateNames) {
            if ("contextPath".equalsIgnoreCase(variateName)) {
                valueToSet = valueToSet.replace("/{contextPath}", getSysProperty("iserver.contextpath") == null ? "/iserver" : getSysProperty("iserver.contextpath"));
            } else if ("ip".equalsIgnoreCase(variateName) || "port".equalsIgnoreCase(variateName)) {
                //变量为「ip」或者「port」时，此处不做替换
            } else if ("fileManagerWorkDir".equalsIgnoreCase(variateName)||"uploadDir".equalsIgnoreCase(variateName)) {
                //获取应用根目录路径
                valueToSet = Tool.getApplicationPath(valueToSet);
            } else {
                // Other names are looked up in the environment first, then in the global
                // properties.
                String variateValue = getEnvValue(variateName);
                if (StringUtils.isEmpty(variateValue)) {
                    variateValue = globalProperties.get(variateName);

                    // A name found in neither ends the method here, returning the partly replaced
                    // string with any later placeholders unprocessed.
                    if (StringUtils.isEmpty(variateValue)) {
                        logger.warn(resourceManager.getMessage(Resource.Variable_doesNot_Exit, variateName));
                        return valueToSet;
                    }
                }

                // Only the "${name}" form is replaced; a name matched from a bare "{name}" leaves
                // that text as it is.
                valueToSet = valueToSet.replace(new StringBuffer().append("${").append(variateName).append("}").toString(), variateValue);
            }
        }
        return valueToSet;
    }

    /**
     * 从系统属性中拿到 contextpath 值
     */
    protected String getSysProperty(final String propertyName) {
        return System.getProperty(propertyName);
    }

    /**
     * 从环境变量中拿到变量对应的值
     */
    protected String getEnvValue(final String variateName) {
        // An unset variable gives null, so replaceVariate goes on to the global properties.
        if (System.getenv().containsKey(variateName)) {
            return System.getenv(variateName);
        } else {
            return null;
        }
    }

    protected List<String> getVariateNames(String successUrl) {
        // The $ sits outside the match, so "${home}" and "{home}" both yield "home"; \w* also
        // accepts "{}", giving an empty name.
        Pattern pattern = Pattern.compile("\\{(\\w*)\\}");
        Matcher matcher = pattern.matcher(successUrl);
        List<String> variateNames = new ArrayList<>();
        while (matcher.find()) {
            String variate = matcher.group(1);
            variateNames.add(variate);
        }
        return variateNames;
    }


    protected abstract void doSetValue(Object config, String stringToSet) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    /**
     * 从config对象中获取值，如果本身的取值方法出错，则返回 null
     */
    public String getValue(Object config) {
        // Reflection failures become null, which setValue treats as an empty value.
        try {
            return doGetValue(config);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    protected abstract String doGetValue(Object config) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    public abstract ReplaceableSetting copy();

    public static ReplaceableSetting newInstance(Class<?> clz, Field field, String propertyName) {
        return new FieldReplaceableSetting(clz, field, propertyName);
    }

    public static ReplaceableSetting newInstance(Class<?> clz, Method method, String propertyName) {
        return new MethodReplaceableSetting(clz, method, propertyName);
    }

}
