/*
 * Single-method contract: analyze computes and returns a value of type T.
 */
package com.torrerio.iportal.web.components.impl.publish;

public interface DataFeatureAnalyzer<T> {

  T analyze();

}
