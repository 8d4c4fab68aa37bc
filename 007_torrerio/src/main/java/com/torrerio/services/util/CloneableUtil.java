package com.torrerio.services.util;

/**
 * 复制辅助类。
 */
public final class CloneableUtil {

    /**
     * @param toClone 待复制的对象。
     * @param <T>     待复制的类型。
     * @return 复制后的新对象；如果 toClone 为{@code null}, 则返回{@code null}。
     */
    public static <T> T clone(Cloneable<T> toClone) {
        // Cloneable here is this package's generic type, not java.lang.Cloneable.
        return toClone == null ? null : toClone.clone();
    }
}
