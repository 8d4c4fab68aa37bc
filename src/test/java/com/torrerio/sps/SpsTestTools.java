/*
 * Declares the tools the framework tests run as annotated static methods. Each method's
 * annotations give the tool name, caption, inputs and output, and an optional context parameter
 * provides progress events and error reporting. The tools cover a two-input sum with progress,
 * doubling, an array output, a string result, a boolean result and a deliberate failure.
 */
package com.torrerio.sps;

import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

/**
 * Small tools for the framework tests, declared the way the tool parts declare theirs.
 */
public class SpsTestTools {

    /**
     * The context parameter is not an input. Progress is fired at 50 and 100 before the sum is
     * returned, which `ProcessToolsTest` checks in that order.
     */
    @NamespaceDef(namespace = "com.torrerio.sps.test.math", title = "Math", description = "Math tools")
    @ProcessDef(name = "add", caption = "Add", description = "Adds two integers")
    @OutputDef(name = "sum", caption = "Sum")
    static int add(@InputDef(name = "a", caption = "A") int a,
                   @InputDef(name = "b", caption = "B") int b,
                   AnnotatedStaticMethodProcessContext context) {
        AnnotatedEventSender sender = new AnnotatedEventSender(context.getAnnotatedRunningListener());
        sender.fire(50, "half way");
        sender.fire(100, "done");
        return a + b;
    }

    @NamespaceDef(namespace = "com.torrerio.sps.test.math", title = "Math", description = "Math tools")
    @ProcessDef(name = "twice", caption = "Twice", description = "Doubles an integer")
    @OutputDef(name = "result", caption = "Result")
    static int twice(@InputDef(name = "value", caption = "Value") int value) {
        return value * 2;
    }

    @NamespaceDef(namespace = "com.torrerio.sps.test.math", title = "Math", description = "Math tools")
    @ProcessDef(name = "pair", caption = "Pair", description = "Gives an integer and its tenfold")
    @OutputDef(name = "items", caption = "Items")
    static Integer[] pair(@InputDef(name = "value", caption = "Value") int value) {
        return new Integer[]{value, value * 10};
    }

    /**
     * Declares no `NamespaceDef`, unlike the math tools.
     */
    @ProcessDef(name = "greet", caption = "Greet", description = "Greets someone")
    @OutputDef(name = "text", caption = "Text")
    static String greet(@InputDef(name = "who", caption = "Who") String who) {
        return "hello " + who;
    }

    @ProcessDef(name = "fail", caption = "Fail", description = "Reports an error and fails")
    static void fail(@InputDef(name = "reason", caption = "Reason") String reason,
                     AnnotatedStaticMethodProcessContext context) {
        // The error info is stored on the context before throwing, so its message is still
        // available after the run fails.
        ErrorInfo error = new ErrorInfo();
        error.setMessage(reason);
        context.setErrorInfo(error);
        throw new IllegalStateException(reason);
    }

    /**
     * The mixed-case name is listed by the registry as "ispositive".
     */
    @ProcessDef(name = "isPositive", caption = "Is positive", description = "Tells whether a number is positive")
    @OutputDef(name = "positive", caption = "Positive")
    static boolean isPositive(@InputDef(name = "value", caption = "Value") int value) {
        return value > 0;
    }
}
