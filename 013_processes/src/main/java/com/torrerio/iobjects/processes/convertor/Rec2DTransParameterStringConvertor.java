/*
 * Converts a Rectangle2D to and from a comma-separated text of four doubles in the order left,
 * top, right, bottom, and registers four localized Double properties with the base bean convertor.
 * The text order differs from the order of the Rectangle2D constructor's arguments, so
 * internalValueOf reorders the parsed values before it builds the rectangle.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.utils.beans.BeanToJsonStringConvertor;

public class Rec2DTransParameterStringConvertor extends BeanToJsonStringConvertor<Rectangle2D>{
    private static final String topKey = "top";
    private static final String bottomKey = "bottom";
    private static final String leftKey = "left";
    private static final String rightKey = "right";

    public Rec2DTransParameterStringConvertor() {
        // Properties are registered as left, bottom, right, top, the same order as the constructor
        // arguments used in internalValueOf, not the order of the text.
        this.addProperty(leftKey, getLocalizedString("Left"),"", Double.class);
        this.addProperty(bottomKey, getLocalizedString("Bottom"),"", Double.class);
        this.addProperty(rightKey, getLocalizedString("Right"),"", Double.class);
        this.addProperty(topKey, getLocalizedString("Top"),"", Double.class);
    }

    private String getLocalizedString(String key) {
        String value;
        value = ProcessesProperties.getString(key);
        return value;
    }


    @Override
    protected String internalValueTo(Rectangle2D value) {
        // A null rectangle becomes an empty string, which internalValueOf turns back into null.
        if (value==null){
            return "";
        }
        String left = String.valueOf(value.getLeft());
        String top = String.valueOf(value.getTop());
        String right = String.valueOf(value.getRight());
        String bottom =String.valueOf(value.getBottom());
        return left + "," + top + "," + right + "," + bottom;
    }



    @Override
    protected Rectangle2D internalValueOf(String value) {
        // value must not be null, because isEmpty is called on it directly. Example:
        // "0.0,10.0,5.0,2.0" gives left 0, top 10, right 5, bottom 2.
        if (value.isEmpty()){
            return null;
        }
        // Fewer than four parts throw ArrayIndexOutOfBoundsException, a non-numeric part throws
        // NumberFormatException, and parts after the fourth are ignored.
        String[] params = value.split(",");
        double left = Double.valueOf(params[0]).doubleValue();
        double top = Double.valueOf(params[1]).doubleValue();
        double right = Double.valueOf(params[2]).doubleValue();
        double bottom = Double.valueOf(params[3]).doubleValue();
        // The arguments run left, bottom, right, top, so the second and fourth values of the text
        // trade places here.
        return new Rectangle2D(left,bottom,right,top);
    }

    @Override
    public Class<Rectangle2D> getSourceType() {
        return Rectangle2D.class;
    }


}
