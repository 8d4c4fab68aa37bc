/*
 * Serializable pairing of a category label with a Range; the copy constructor shares the label and
 * builds a new Range.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

public class CategoryDescript implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String category;
    public Range range;

    public CategoryDescript() {
    }

    public CategoryDescript(CategoryDescript categorydescript) {
        category = categorydescript.category;
        range = new Range(categorydescript.range);
    }
    
}
