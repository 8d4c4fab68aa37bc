/*
 * An AspectJ around closure: run ignores its arguments and calls
 * ModelLibraryUtil.publishModelInternal with four strings and the join point from its stored
 * state.
 */
package com.torrerio.sps.pack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishModelClosure extends AroundClosure {

    public PublishModelClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ModelLibraryUtil.publishModelInternal((String) state[0], (String) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
