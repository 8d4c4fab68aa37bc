/*
 * Runtime exception reporting that a method or one of its parameters lacks an InputDef or
 * InputDefs annotation; the message names whether it is a parameter or a method, and its name.
 */
package com.torrerio.iobjects.processes.exeptions;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.MessageFormat;

public class LackOfParamAnnotationException extends RuntimeException {
    private static final String MESSAGE_FORMAT = "{0} {1} must be annotated by InputDef or InputDefs.";

    public LackOfParamAnnotationException(Parameter parameter){

        // Parameter names come from reflection, so without compiler parameter metadata they read
        // as arg0, arg1 and so on.
        super(MessageFormat.format(MESSAGE_FORMAT, "Parameter", parameter.getName()));
    }

    public LackOfParamAnnotationException(Method method){

        super(MessageFormat.format(MESSAGE_FORMAT, "Method", method.getName()));
    }
}
