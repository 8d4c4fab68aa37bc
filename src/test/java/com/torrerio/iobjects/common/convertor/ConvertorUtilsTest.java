/*
 * Checks that ConvertorUtils refuses conversion between an int array and a String array in either
 * direction: tryConvert gives null and validateValue gives false.
 */
package com.torrerio.iobjects.common.convertor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConvertorUtilsTest {

    @Test
    public void primitiveArraysGiveNullOrFalse() {
        assertNull(ConvertorUtils.tryConvert(new int[] {1, 2}, String[].class));
        assertNull(ConvertorUtils.tryConvert(new String[] {"1", "2"}, int[].class));
        assertFalse(ConvertorUtils.validateValue(new int[] {1, 2}, String[].class));
        assertFalse(ConvertorUtils.validateValue(new String[] {"1", "2"}, int[].class));
    }
}
