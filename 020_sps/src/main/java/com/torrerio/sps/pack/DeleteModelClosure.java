/*
 * An AspectJ around-closure whose run calls ModelLibraryUtil.deleteModelFromFile with the file,
 * two strings and the join point from its state, and boxes the boolean result.
 */
package com.torrerio.sps.pack;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteModelClosure extends AroundClosure {

    public DeleteModelClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The arguments passed to run are not used; the values come from the state given to the
        // constructor.
        Object[] state = this.state;
        return Conversions.booleanObject(ModelLibraryUtil.deleteModelFromFile((File) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]));
    }
}
