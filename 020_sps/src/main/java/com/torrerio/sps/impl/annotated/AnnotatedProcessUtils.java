/*
 * Turns a process's declared inputs into DataLockManager lock objects. Each input value is mapped
 * to the data to lock on, either by the provider class named in its @InputDef or by a
 * LockDataProvider loaded once through SPIUtils and matched on the value's class. Strings,
 * primitives and wrapper values are locked as they are. Values that no provider handles fall back
 * to the value itself.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.DataLockManager;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.LockDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotatedProcessUtils {
    private AnnotatedProcessUtils() {
    }

    private static final Logger logger = LoggerFactory.getLogger(AnnotatedProcessUtils.class);
    /**
     * Keyed by each provider's source type. When two providers report the same type, the one
     * loaded later replaces the earlier one.
     */
    private static final Map<Class, LockDataProvider> lockDataProviders = new HashMap<>();

    static {
        // Runs once, when the class is first initialized, so providers that appear later are not
        // picked up.
        loadLockDataProviders();
    }

    private static void loadLockDataProviders() {
        SPIUtils.foreachRemaining(LockDataProvider.class, lockDataProvider -> {
            lockDataProviders.put(lockDataProvider.getSourceType(), lockDataProvider);
        });
    }

    /**
     * 解析锁数据
     *
     * @param inputValue 输入值
     * @return 由已注册的提供者解析得到的锁数据，无匹配提供者时返回原值
     */
    private static Object resolveLockData(Object inputValue) {
        // Any exception from a provider is logged, and the original value is returned.
        try {
            // 输入值为空或、String、数字，直接返回原值。
            if (inputValue == null) {
                return inputValue;
            }
            Class<?> sourceStringClass = inputValue.getClass();
            if (sourceStringClass.equals(String.class) || ClassUtils.isPrimitiveClass(sourceStringClass) || ClassUtils.isWrappedPrimitiveClass(sourceStringClass)) {
                return inputValue;
            }
            // An exact class match wins. Otherwise the first registered supertype in HashMap
            // iteration order is used, so a value whose class is a subtype of two registered types
            // may go to either provider.
            if (lockDataProviders.containsKey(sourceStringClass)) {
                return lockDataProviders.get(sourceStringClass).get(inputValue);
            }

            for (Map.Entry<Class, LockDataProvider> classLockDataProviderEntry : lockDataProviders.entrySet()) {
                if (classLockDataProviderEntry.getKey().isAssignableFrom(sourceStringClass)) {
                    return classLockDataProviderEntry.getValue().get(inputValue);
                }
            }
            return inputValue;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return inputValue;
    }

    static DataLockManager.LockObject[] buildLockObjects(Map<InputDef, IInput> inputs) {
        List<DataLockManager.LockObject> lockObjects = new ArrayList<>();

        try {
            // A null map yields an empty array rather than null.
            if (inputs == null) {
                return new DataLockManager.LockObject[0];
            }

            for (Map.Entry<InputDef, IInput> entry : inputs.entrySet()) {
                InputDef inputDef = entry.getKey();
                IInput input = entry.getValue();
                // Single inputs honor the provider declared in @InputDef, while collection items
                // below are resolved only through the loaded providers. Each lock object carries
                // its input's asynchronizable flag, and a null resolved value adds none.
                if (input instanceof ISingleInput) {
                    Optional.ofNullable(resolveLockData(inputDef.lockDataProvider(), ((ISingleInput) input).getValue()))
                            .map((Object object) -> new DataLockManager.LockObject(object, inputDef.asynchronizable()))
                            .ifPresent(lockObjects::add);
                } else if (input instanceof ICollectionInput) {
                    int size = ((ICollectionInput) input).size();
                    for (int i = 0; i < size; i++) {
                        Optional.ofNullable(resolveLockData(((ICollectionInput) input).getItem(i)))
                                .map((Object object) -> new DataLockManager.LockObject(object, inputDef.asynchronizable()))
                                .ifPresent(lockObjects::add);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception while walking the inputs is logged, and the lock objects built so far
            // are still returned.
            logger.error(ex.getMessage(), ex);
        }
        return lockObjects.toArray(new DataLockManager.LockObject[0]);
    }

    private static Object resolveLockData(Class<? extends LockDataProvider> lockDataProvider, Object inputValue) {
        Object lockData;
        if (inputValue == null) {
            return inputValue;
        }
        Class<?> sourceStringClass = inputValue.getClass();
        // Strings, primitives and wrappers with no declared provider are returned as is.
        if ((lockDataProvider == null || lockDataProvider.equals(LockDataProvider.class))
                && (sourceStringClass.equals(String.class) || ClassUtils.isPrimitiveClass(sourceStringClass) || ClassUtils.isWrappedPrimitiveClass(sourceStringClass))) {
            return inputValue;
        }

        // Declaring LockDataProvider itself counts the same as declaring no provider.
        if (lockDataProvider == null || lockDataProvider.equals(LockDataProvider.class)) {
            lockData = resolveLockData(inputValue);
        } else {
            try {
                // The declared provider is instantiated on every call. It is used only when its
                // source type accepts the value's class; otherwise the loaded providers are tried.
                // If it cannot be instantiated, the raw value is locked.
                LockDataProvider provider = lockDataProvider.newInstance();
                if (provider.getSourceType().isAssignableFrom(inputValue.getClass())) {
                    lockData = provider.get(inputValue);
                } else {
                    lockData = resolveLockData(inputValue);
                }
            } catch (InstantiationException | IllegalAccessException e) {
                lockData = inputValue;
            }
        }
        // A provider that returns null leaves the raw value as the lock data, so a non-null input
        // never resolves to null here.
        return Optional.ofNullable(lockData).orElse(inputValue);
    }
}
