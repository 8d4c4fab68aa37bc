/*
 * Marks a Supplier of String that implementations fill in.
 */
package com.torrerio.iportal.web.components.impl;

import java.util.function.Supplier;

public interface TiandituKeySupplier extends Supplier<String> {
}
