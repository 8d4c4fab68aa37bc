/*
 * Converts a TextStyle to and from the XML that its own toXML writes and fromXML reads, with null
 * written as an empty string.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.TextStyle;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

public class TextStyleStringConvertor extends TargetStringConvertor<TextStyle> {
    @Override
    protected String internalValueTo(TextStyle textStyle){
        if (textStyle == null) {
            return "";
        }
        return textStyle.toXML();
    }

    @Override
    protected TextStyle internalValueOf(String s){
        // Starts from a default TextStyle and lets fromXML fill it from the given text.
        TextStyle textStyle = new TextStyle();
        textStyle.fromXML(s);
        return textStyle;
    }
    @Override
    public Class<TextStyle> getSourceType() {
        return TextStyle.class;
    }
}
