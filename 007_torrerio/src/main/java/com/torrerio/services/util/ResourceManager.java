/*
 * Resolves message keys to text from one resource bundle and fills in arguments with
 * MessageFormat; it also serves as a cal10n IMessageConveyor. The bundle is looked up lazily on
 * first use through getBundle. Every getMessage overload funnels into format, which falls back to
 * the key text when the bundle or the key is missing.
 */
package com.torrerio.services.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

/**
 * 资源文本管理器：从资源包（properties，UTF-8）中按键取出文本，并用 MessageFormat 填入参数。
 * 资源包名可写成 "resource/rest" 或 "resource.rest"；由枚举构造时取枚举上 cal10n 的 {@link BaseName}，
 * 枚举常量名即键名。也是 cal10n 的 {@link IMessageConveyor}，供 LocLogger 使用。
 */
public class ResourceManager implements IMessageConveyor {

    /**
     * Built eagerly with the class, but its bundle still loads only on the first lookup.
     */
    private static final ResourceManager COMMONTYPES_RESOURCE = new ResourceManager(
            "com.torrerio.services.components.commontypes.resource.Commontypes");

    private final String bundleName;

    /**
     * Volatile so that the double-checked load in getBundle publishes a fully built bundle; it
     * stays null while no class loader can find the bundle.
     */
    private volatile ResourceBundle bundle;

    public ResourceManager(String bundleName) {
        // Slash separators become dots; for example, "resource/rest" becomes "resource.rest".
        this.bundleName = bundleName.replace('/', '.');
    }

    public ResourceManager(Class<? extends Enum<?>> enumClass) {
        this(baseNameOf(enumClass));
    }

    /**
     * 服务公共类型（commontypes）的资源文本。
     */
    public static ResourceManager getCommontypesResource() {
        return COMMONTYPES_RESOURCE;
    }

    private static String baseNameOf(Class<?> enumClass) {
        BaseName baseName = enumClass.getAnnotation(BaseName.class);
        // Without the annotation, the enum's fully qualified class name is used as the bundle
        // name.
        return baseName != null ? baseName.value() : enumClass.getName();
    }

    /**
     * A failed load leaves bundle null, so each later call takes the lock and tries again.
     */
    private ResourceBundle getBundle() {
        if (bundle == null) {
            synchronized (this) {
                if (bundle == null) {
                    bundle = loadBundle();
                }
            }
        }
        return bundle;
    }

    private ResourceBundle loadBundle() {
        // This class's own loader is tried before the thread context loader, and null loaders are
        // skipped.
        ClassLoader[] loaders = {ResourceManager.class.getClassLoader(),
                Thread.currentThread().getContextClassLoader()};
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            try {
                return ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader,
                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            } catch (MissingResourceException e) {
                // 试下一个类加载器
            }
        }
        return null;
    }

    /**
     * 资源包里没有该键时返回键本身（有参数时附上参数），不抛出异常。
     */
    public String getMessage(String key) {
        return format(key, null);
    }

    public String getMessage(String key, String param) {
        // Even a null param is wrapped in a one-element array, so it takes the argument path in
        // format.
        return format(key, new Object[] {param});
    }

    public String getMessage(String key, Object... params) {
        return format(key, params);
    }

    @Override
    public <E extends Enum<?>> String getMessage(E key, Object... args) throws MessageConveyorException {
        // Only the enum constant name is used as the key, and it is looked up in this manager's
        // bundle.
        return format(key.name(), args);
    }

    @Override
    public String getMessage(MessageParameterObj messageParameterObj) throws MessageConveyorException {
        return format(messageParameterObj.getKey().name(), messageParameterObj.getArgs());
    }

    private String format(String key, Object[] params) {
        ResourceBundle resourceBundle = getBundle();
        boolean found = resourceBundle != null && key != null && resourceBundle.containsKey(key);
        if (params == null || params.length == 0) {
            return found ? resourceBundle.getString(key) : key;
        }
        // A missing key with arguments returns the key followed by the argument list; for example,
        // key "a.b" with 1 and "x" gives "a.b [1, x]". Without arguments, the stored text is
        // returned as is, with no MessageFormat quote handling.
        return found ? MessageFormat.format(resourceBundle.getString(key), params) : key + " " + Arrays.toString(params);
    }
}
