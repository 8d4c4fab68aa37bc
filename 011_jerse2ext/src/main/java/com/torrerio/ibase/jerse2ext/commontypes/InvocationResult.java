/*
 * A mutable holder that pairs a result value with an error flag.
 */
package com.torrerio.ibase.jerse2ext.commontypes;

public class InvocationResult<T> {
    public T result;
    public boolean isError;
}
