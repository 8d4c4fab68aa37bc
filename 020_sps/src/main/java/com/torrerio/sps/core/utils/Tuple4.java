/*
 * Four-value tuple that publishes o1 to o4 with their bound types. The five unused slots stay null
 * and still take part in equality.
 */
package com.torrerio.sps.core.utils;

public class Tuple4<T1, T2, T3, T4> extends Tuple<T1, T2, T3, T4, Object, Object, Object, Object, Object> {
    public Tuple4(T1 o1, T2 o2, T3 o3, T4 o4) {
        super(o1, o2, o3, o4);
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

    @Override
    public T4 o4() {
        return super.o4();
    }
}
