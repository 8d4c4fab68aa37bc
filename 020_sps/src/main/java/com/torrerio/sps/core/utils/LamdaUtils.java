/*
 * Adapts a consumer that may throw into a standard Consumer.
 */
package com.torrerio.sps.core.utils;

import java.util.function.Consumer;

public class LamdaUtils {

	private LamdaUtils() {
	}
	
    public static <T, E extends Exception> Consumer<T> handlingConsumerWrapper(
            ThrowableConsumer<T, E> throwableConsumer, Class<E> exceptionClass) {

        // Exceptions that are instances of the given class are printed to standard error and
        // swallowed; any other exception is rethrown wrapped in a RuntimeException.
        return i -> {
            try {
                throwableConsumer.accept(i);
            } catch (Exception ex) {
                try {
                    E exCast = exceptionClass.cast(ex);
                    System.err.println("Exception occured : " + exCast.getMessage());
                } catch (ClassCastException ccEx) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }

}
