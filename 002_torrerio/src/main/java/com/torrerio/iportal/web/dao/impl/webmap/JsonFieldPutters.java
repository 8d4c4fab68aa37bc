/*
 * Creates a putter for one fixed key through a dynamic proxy. Any method called on the returned
 * JSONFieldPutter casts its first argument to JSONObject, stores the second argument under the key
 * and returns null.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class JsonFieldPutters {


    static <T> JSONFieldPutter<T> putterFor(String key) {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                ((JSONObject) args[0]).put(key, args[1]);
                return null;
            }
        };
        return Reflection.newProxy(JSONFieldPutter.class, invocationHandler);
    }
}
