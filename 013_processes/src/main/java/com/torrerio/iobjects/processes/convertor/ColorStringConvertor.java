/*
 * Converts an AWT Color to a "#rrggbb" hex string and back, dropping the alpha channel. Unreadable
 * or empty input reads as white.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title:ColorStringConverter
 * </p>
 * <p>
 * Description: 颜色与 "#rrggbb" 形式的16进制颜色字符串之间的转换 <br>
 * <b>注：</b>alpha通道在此定义没有使用，可忽略
 * </p>
 */
public class ColorStringConvertor extends TargetStringConvertor<Color> {

    private static Logger logger = LoggerFactory.getLogger(ColorStringConvertor.class);


    @Override
    public Class<Color> getSourceType() {
        return Color.class;
    }

    // alpha暂时未使用
    @Override
    protected String internalValueTo(Color value) {
        if (value == null) {
            return "";
        }
        String r, g, b;
        StringBuilder su = new StringBuilder();
        // 获取16进制的颜色值
        r = Integer.toHexString(value.getRed());
        g = Integer.toHexString(value.getGreen());
        b = Integer.toHexString(value.getBlue());
        // 判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B补0
        r = r.length() < 2 ? ('0' + r) : r;
        g = g.length() < 2 ? ('0' + g) : g;
        b = b.length() < 2 ? ('0' + b) : b;
        // 将处理好的R,G,B值进行拼接
        su.append("#").append(r).append(g).append(b);
        return su.toString();
    }

    @Override
    protected Color internalValueOf(String target) {
        if (StringUtils.isNullOrEmpty(target)) {
            return Color.WHITE;
        }
        try {
            // The first character is skipped as the #, and the six hex digits form one RGB int.
            // new Color(int) ignores the bits above 24 and makes the colour opaque, so #0ac805
            // reads back as 10, 200, 5.
            int parseInt = Integer.parseInt(target.substring(1), 16);
            return new Color(parseInt);
        } catch (Exception e) {
            // Malformed text is logged and replaced by white instead of failing the conversion.
            logger.error(e.getMessage(), e);
            return Color.WHITE;
        }
    }
}
