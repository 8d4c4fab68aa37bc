/*
 * Converts java.awt.Color to and from "#rrggbb" hex text, leaving out alpha. Null or empty text
 * gives white, and so does text that fails to parse, after the error is logged.
 */
package com.torrerio.iobjects.common.convertor;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 颜色转换类
 */
public class ColorStringConvertor extends TargetStringConvertor<Color> {

    private static final Logger logger= LoggerFactory.getLogger(ColorStringConvertor.class);

    @Override
    public Class<Color> getSourceType() {
        return Color.class;
    }


    @Override
    protected String internalValueTo(Color value) {
        if (value == null) {
            return "";
        }

        // Each channel from 0 to 255 gives one or two hex digits, and padding keeps a fixed
        // six-digit form; e.g. red 10 gives "a", which is padded to "0a".
        String temp = Integer.toHexString(value.getRed());
        if (temp.length() < 2) {
            temp = '0' + temp;
        }
        String red = temp;

        temp = Integer.toHexString(value.getGreen());
        if (temp.length() < 2) {
            temp = '0' + temp;
        }
        String green = temp;

        temp = Integer.toHexString(value.getBlue());
        if (temp.length() < 2) {
            temp = '0' + temp;
        }
        String blue = temp;

        return '#' + red + green + blue;
    }

    @Override
    protected Color internalValueOf(String value) {

        if (StringUtils.isNullOrEmpty(value)) {
            return Color.WHITE;
        }

        try {
            // Drops the first character, expected to be '#', then parses the rest as base 16; e.g.
            // "#ff8000" gives 0xFF8000 and then Color(255,128,0) with alpha 255.
            String colorTxt = value.substring(1);
            int colorValue = Integer.parseInt(colorTxt, 16);
            return new java.awt.Color(colorValue);
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
            return Color.WHITE;
        }
    }
}
