package com.torrerio.sps.pack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ModelLibraryUtil$AjcClosure3 extends AroundClosure {

    public ModelLibraryUtil$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ModelLibraryUtil.publishModelInternal((String) state[0], (String) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
