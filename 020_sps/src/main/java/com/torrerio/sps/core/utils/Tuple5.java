/*
 * Five-value tuple whose overrides only widen o1 to o5 to public access. The four slots beyond the
 * fifth stay null, so it equals any tuple with the same first five values and nulls after.
 */
package com.torrerio.sps.core.utils;

public class Tuple5<T1, T2, T3, T4, T5> extends Tuple<T1, T2, T3, T4, T5, Object, Object, Object, Object> {
    public Tuple5(T1 o1, T2 o2, T3 o3, T4 o4, T5 o5) {
        super(o1, o2, o3, o4, o5);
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

    @Override
    public T5 o5() {
        return super.o5();
    }
}
