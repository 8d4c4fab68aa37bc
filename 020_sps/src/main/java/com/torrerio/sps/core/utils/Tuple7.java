/*
 * Seven-value tuple whose overrides widen o1 to o7 from protected to public, returning each slot
 * with its bound type.
 */
package com.torrerio.sps.core.utils;

public class Tuple7<T1, T2, T3, T4, T5, T6, T7> extends Tuple<T1, T2, T3, T4, T5, T6, T7, Object, Object> {
    /**
     * The eighth and ninth slots stay null, so this equals, e.g., a Tuple8 holding the same seven
     * values and a null eighth.
     */
    public Tuple7(T1 o1, T2 o2, T3 o3, T4 o4, T5 o5, T6 o6, T7 o7) {
        super(o1, o2, o3, o4, o5, o6, o7);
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
}
