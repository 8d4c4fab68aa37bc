/*
 * Names a filter function and how many arguments it takes. The copy constructor rejects null with
 * IllegalArgumentException and copies both fields.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.io.Serializable;

public class Function implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    
    public int argumentCount;
    
    
    public Function() {
    }
    
    public Function(Function fun){
        if(fun==null){
            throw new IllegalArgumentException();
        }
        this.name = fun.name;
        this.argumentCount = fun.argumentCount;
    }

}
