/*
 * Holds eight typed values by handing them to the generic Tuple base, whose ninth type parameter
 * is fixed to Object. Each accessor override returns the base class's value for its position.
 */
package com.torrerio.sps.core.utils;

public class Tuple8<T1, T2, T3, T4, T5, T6, T7, T8> extends Tuple<T1, T2, T3, T4, T5, T6, T7, T8, Object> {

    public Tuple8(T1 o1, T2 o2, T3 o3, T4 o4, T5 o5, T6 o6, T7 o7, T8 o8) {
        // Calls the base constructor that takes eight values, so no ninth value is supplied from
        // here.
        super(o1, o2, o3, o4, o5, o6, o7, o8);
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

    @Override
    public T6 o6() {
        return super.o6();
    }

    @Override
    public T7 o7() {
        return super.o7();
    }

    @Override
    public T8 o8() {
        return super.o8();
    }
}
