/*
 * Reads a component descriptor of key=value lines from a UTF-8 stream into a ComponentInfo,
 * setting each key as a bean property through BeanUtils. Lines are trimmed, and blank lines and
 * lines starting with # are skipped. Malformed lines and property errors are logged and skipped,
 * so one bad line does not stop the rest. An I/O failure returns null, and so does a descriptor
 * with neither type nor alias. The reader is closed in every case, which also closes the given
 * stream.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ComponentInfoResolver implements Resolver<ComponentInfo> {
    /**
     * Loggers and messages use the JVM default locale at construction time.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(getClass());
    /**
     * Bundle holding the warning texts logged below, shared by all instances.
     */
    private static ResourceManager resources = new ResourceManager("resource/components_spi");

    @Override
    public ComponentInfo resolve(InputStream inputStream) {
        BufferedReader reader = null;

        try {
            // UTF-8 is a charset every JVM must support, so the catch is not expected to run. If
            // it did, reader would stay null and resolve would return null.
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        } catch (UnsupportedEncodingException e2) {
            logger.warn(resources.getMessage("encoding.utf-8.notSupported"));
        }

        if (reader == null) {
            return null;
        }

        ComponentInfo component = new ComponentInfo();
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;// 读到最后一行,退出读取
                }
                line = line.trim();
                // The check runs on the trimmed line, so "  # note" also counts as a comment.
                if (line.startsWith("#") || "".equals(line)) {// 跳过以 # 开头的注释和空行
                    continue;
                }
                parseLine(component, line.trim());
            }
        } catch (IOException e) {
            // A read error discards everything parsed so far: component becomes null and the
            // method returns null.
            logger.warn(resources.getMessage("ComponentInfoResolver.resolve.parseObject.fromInputStream.error",
                            e.getMessage()), e.getCause());
            component = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    logger.warn(resources.getMessage("openReadObject.fromInputStream.exc", e2.getMessage()), e2.getCause());
                }
            }
        }
        // A descriptor needs a type or an alias to count. For example, a stream holding only
        // "implementation=x.Y" yields null.
        if (component == null || (component.getType() == null && component.getAlias() == null)) {
            return null;
        }
        return component;

    }

    /**
     * 行的属性设置

     * @param component 组件对象
     * @param line      当前行值
     */
    private void parseLine(ComponentInfo component, String line) {
        // Splitting on every "=" means a value that itself contains "=" is rejected. For example,
        // "a=b=c" gives three parts. Likewise "type=" gives one part, because split drops trailing
        // empty strings, and both cases are logged as empty values.
        if (line.indexOf('=') != -1) {
            String[] value = line.split("=");
            if (value.length == 2) {
                try {
                    // The key becomes a bean property name, so "serviceTypes=A;B" calls
                    // setServiceTypes. getSupportedInterfaceTypes later splits that value on ";".
                    BeanUtils.setProperty(component, value[0], value[1]);
                } catch (IllegalAccessException e) {
                    logger.warn(resources.getMessage("ComponentInfoResolver.setComponentAttribute.setInfo.error", value[0], e.getMessage()), e.getCause());
                } catch (InvocationTargetException e) {
                    logger.warn(resources.getMessage("ComponentInfoResolver.setComponentAttribute.setInfo.error", value[0], e.getMessage()), e.getCause());
                }
            } else {
                logger.warn(resources.getMessage("ComponentInfoResolver.setComponentAttribute.parse.empty", value[0]));
            }
        } else {
            logger.warn(resources.getMessage("ComponentInfoResolver.setComponentAttribute.parse.error", line));
        }
    }

}
