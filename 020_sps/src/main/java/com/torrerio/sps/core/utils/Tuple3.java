/*
 * Three-value tuple whose overrides only widen o1 to o3 from protected to public; the remaining
 * six slots stay null.
 */
package com.torrerio.sps.core.utils;

public class Tuple3<T1, T2, T3> extends Tuple<T1, T2, T3, Object, Object, Object, Object, Object, Object> {
    public Tuple3(T1 o1, T2 o2, T3 o3) {
        super(o1, o2, o3);
    }

    @Override
    public T1 o1() {
        return super.o1();
    }

    @Override
    public T2 o2() {
        return super.o2();
    }

    @Override
    public T3 o3() {
        return super.o3();
    }
}
