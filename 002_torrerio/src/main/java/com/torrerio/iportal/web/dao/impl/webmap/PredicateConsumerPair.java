/*
 * Pairs a test on a JSON object with an action on a source and a result object, the element shape
 * that WebMapUtils.firstMatchingConsumer walks in list order.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.MutablePair;

class PredicateConsumerPair extends MutablePair<Predicate<JSONObject>, BiConsumer<JSONObject, JSONObject>> {
    private static final long serialVersionUID = -8463591348404638052L;

    public PredicateConsumerPair(Predicate<JSONObject> left, BiConsumer<JSONObject, JSONObject> right) {
        super(left, right);
    }
}
