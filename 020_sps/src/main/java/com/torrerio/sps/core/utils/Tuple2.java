/*
 * Two-value tuple that makes o1 and o2 public; the other seven slots stay null.
 */
package com.torrerio.sps.core.utils;

public class Tuple2<T1, T2> extends Tuple<T1, T2, Object, Object, Object, Object, Object, Object, Object> {
    public Tuple2(T1 item1, T2 item2) {
        super(item1, item2);
    }

    @Override
    public T1 o1() {
        return super.o1();
    }

    @Override
    public T2 o2() {
        return super.o2();
    }
}
