/*
 * Base for fixed-size tuples that keeps up to nine values in one array. The shorter constructors
 * pad the unused slots with null. Subclasses bind the leading type parameters and expose the
 * matching protected accessors. Equality and hashing compare the whole array, so two tuples are
 * equal when their nine slots are equal element by element.
 */
package com.torrerio.sps.core.utils;

import java.util.Arrays;

public abstract class Tuple<T1, T2, T3, T4, T5, T6, T7, T8, T9> {
    /**
     * Always nine slots, whatever the tuple's arity; unused ones hold null.
     */
    private final Object[] values = new Object[9];

    public Tuple(T1 item1, T2 item2) {
        // Each shorter constructor delegates to the nine-argument one with trailing nulls, so a
        // two-item tuple still fills all nine slots.
        this(item1, item2, null, null, null, null, null, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3) {
        this(item1, item2, item3, null, null, null, null, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4) {
        this(item1, item2, item3, item4, null, null, null, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5) {
        this(item1, item2, item3, item4, item5, null, null, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6) {
        this(item1, item2, item3, item4, item5, item6, null, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6, T7 item7) {
        this(item1, item2, item3, item4, item5, item6, item7, null, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6, T7 item7, T8 item8) {
        this(item1, item2, item3, item4, item5, item6, item7, item8, null);
    }

    public Tuple(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6, T7 item7, T8 item8, T9 item9) {
        this.values[0] = item1;
        this.values[1] = item2;
        this.values[2] = item3;
        this.values[3] = item4;
        this.values[4] = item5;
        this.values[5] = item6;
        this.values[6] = item7;
        this.values[7] = item8;
        this.values[8] = item9;
    }

    protected T1 o1() {
        return this.valueAt(0);
    }

    protected T2 o2() {
        return this.valueAt(1);
    }

    protected T3 o3() {
        return this.valueAt(2);
    }

    protected T4 o4() {
        return this.valueAt(3);
    }

    protected T5 o5() {
        return this.valueAt(4);
    }

    protected T6 o6() {
        return this.valueAt(5);
    }

    protected T7 o7() {
        return this.valueAt(6);
    }

    protected T8 o8() {
        return this.valueAt(7);
    }

    protected T9 o9() {
        return this.valueAt(8);
    }

    @SuppressWarnings("unchecked")
    private <T> T valueAt(int index) {
        if (index < 0 || index > 8) {
            return null;
        }

        Object o = this.values[index];
        return o == null ? null : (T) o;
    }

    /**
     * 相等判断规则：
     * 1. A和B都是Tuple
     * 2. 所有成员依次满足 [a1...an].equals([b1...bn])
     */
    @Override
    public boolean equals(Object obj) {
        // The check is only instanceof Tuple, not the concrete class, so Tuple2(1, 2) equals
        // Tuple3(1, 2, null) because both arrays hold 1, 2 and seven nulls.
        if (!(obj instanceof Tuple)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        return Arrays.equals(this.values, ((Tuple<?, ?, ?, ?, ?, ?, ?, ?, ?>) obj).values);
    }

    @Override
    public int hashCode() {
        // Hashes the same array that equals compares, so equal tuples share a hash code.
        return Arrays.hashCode(this.values);
    }
}
