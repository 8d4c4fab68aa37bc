/*
 * Checks that a one-row string matrix written to JSON gives nested array text, and that reading
 * the same text gives back the same list of rows.
 */
package com.torrerio.sps.core.parameters.beans;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class Matrix2Test {

    @Test
    public void stringMatrixIsWrittenAsJson() {
        Matrix2<String> matrix = new Matrix2<>(String.class);
        matrix.setValues(Collections.singletonList(Arrays.asList("a", "b")));

        // One row of two strings becomes an outer array holding one inner array.
        assertEquals("[[\"a\",\"b\"]]", matrix.valuesToJson());
    }

    @Test
    public void stringMatrixIsReadFromJson() {
        Matrix2<String> matrix = new Matrix2<>(String.class);
        matrix.fromJson("[[\"a\",\"b\"]]");

        assertEquals(Collections.singletonList(Arrays.asList("a", "b")), matrix.getValues());
    }
}
