/*
 * Debug helpers that draw tile-edge markers and labelled text boxes directly onto a BufferedImage.
 * Each public method takes a fresh Graphics2D from the image. The private style helpers set colour
 * and stroke on it, then the line helpers draw along the top or left edge starting from the
 * origin.
 */
package com.torrerio.imageservice.util;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageServiceDebugUtil {
    private static final Color BLACK = new Color(0, 0, 0);
    private static final Color WHITE = new Color(255, 255, 255);
    private static final Color DARK_GRAY = new Color(50, 50, 50);
    private static final Color LIGHT_GRAY = new Color(210, 210, 210);
    private static final Color ACCENT_BLUE = new Color(52, 153, 229);

    /**
     * Bold 15-point font requested by family name; it is used both to measure and to draw labels.
     */
    private static final Font LABEL_FONT = new Font("黑体", Font.BOLD, 15);

    private static final int LEFT_MARGIN = 20;
    private static final int TOP_MARGIN = 20;
    private static final int LINE_SPACING = 20;

    /**
     * The strokes use butt caps (0) and round joins (1). The thin strokes alternate 8-on/8-off and
     * 4-on/4-off dashes.
     */
    private static final BasicStroke DASHED_THIN_STROKE = new BasicStroke(
            1.0F, 0, 1, 1f,
            new float[]{8, 8},
            0f);

    private static final BasicStroke DOTTED_THIN_STROKE = new BasicStroke(
            1.0F, 0, 1, 1f,
            new float[]{4, 4},
            0f);

    /**
     * A zero-length gap makes this dash pattern draw as a solid line.
     */
    private static final BasicStroke SOLID_THICK_STROKE = new BasicStroke(
            3.0F, 0, 1, 1f,
            new float[]{20, 0},
            0f);

    private static final BasicStroke DASHED_THICK_STROKE = new BasicStroke(
            3F, 0, 1, 1f,
            new float[]{5, 10},
            0f);

    private ImageServiceDebugUtil() {
    }

    /**
     * 调试工具，绘制当前切片图像的边界（用于绘制大图切片的边界）
     *
     * @param bufferedImage 输入图像
     * @param groupNum      切片序号
     */
    public static void debugDrawBorder(BufferedImage bufferedImage, int groupNum) {
        Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();

        int height = bufferedImage.getHeight();
        int width = bufferedImage.getWidth();

        // Every groupNum from 1 to 9 gets exactly one vertical line at x=0 and one horizontal line
        // at y=0; any other value draws nothing. Values 2, 3, 5, 6, 8 and 9 get the thin vertical
        // pair, while 1, 4 and 7 get the thick one.
        if (groupNum == 2 || groupNum == 3 || groupNum == 5 ||
                groupNum == 6 || groupNum == 8 || groupNum == 9) {
            // Black 4-pixel dots drawn over white 8-pixel dashes give alternating black and white
            // segments along the same line.
            useWhiteThinStyle(g2d);
            drawVerticalLine(g2d, height);

            useBlackDottedStyle(g2d);
            drawVerticalLine(g2d, height);
        }

        // Values 4 to 9 get the thin horizontal pair, while 1, 2 and 3 get the thick one.
        if (groupNum == 4 || groupNum == 5 || groupNum == 6 ||
                groupNum == 7 || groupNum == 8 || groupNum == 9) {
            useWhiteThinStyle(g2d);
            drawHorizontalLine(g2d, width);

            useBlackDottedStyle(g2d);
            drawHorizontalLine(g2d, width);
        }

        if (groupNum == 1 || groupNum == 4 || groupNum == 7) {
            // A thick solid blue line is overlaid with white 5-on/10-off dashes.
            useBlueThickStyle(g2d);
            drawVerticalLine(g2d, height);

            useWhiteThickDashedStyle(g2d);
            drawVerticalLine(g2d, height);
        }

        if (groupNum == 1 || groupNum == 2 || groupNum == 3) {
            useBlueThickStyle(g2d);
            drawHorizontalLine(g2d, width);

            useWhiteThickDashedStyle(g2d);
            drawHorizontalLine(g2d, width);
        }
    }

    /**
     * 调试工具，绘制文字说明（用于绘制大图切片）
     *
     * @param bufferedImage 输入图像
     * @param str           需要添加的文字信息
     * @param intervalNum   文字所在行的序号
     * @param isBottom      为true时使用蓝色背景并向右偏移绘制
     */
    public static void debugDraw(BufferedImage bufferedImage, String str, int intervalNum, boolean isBottom) {
        Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setFont(LABEL_FONT);

        // The ascent shifts the text baseline down so the text sits inside its background box,
        // whose height is the font height.
        int fontHeight = g2d.getFontMetrics().getHeight();

        int fontAscent = g2d.getFontMetrics().getAscent();

        g2d.setColor(isBottom ? ACCENT_BLUE : WHITE);
        int width = g2d.getFontMetrics(LABEL_FONT).stringWidth(str);
        AlphaComposite alphaComposite_inverse = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, isBottom ? 0.8F : 0.5F);
        g2d.setComposite(alphaComposite_inverse);
        // Row intervalNum sits at y = 20 + 20 * intervalNum, for example 60 for row 2. Bottom
        // labels start at x 120 on 80 percent blue; others start at x 20 on 50 percent white. The
        // box is as wide as the text.
        g2d.fillRect(isBottom ? LEFT_MARGIN + 100 : LEFT_MARGIN, TOP_MARGIN + LINE_SPACING * intervalNum, width, fontHeight);

        AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F);
        // The composite is made opaque again so the text itself is not blended.
        g2d.setComposite(alphaComposite);
        g2d.setColor(isBottom ? LIGHT_GRAY : DARK_GRAY);
        g2d.drawString(str, isBottom ? LEFT_MARGIN + 100 : LEFT_MARGIN, TOP_MARGIN + LINE_SPACING * intervalNum + fontAscent);
    }

    /**
     * 画一条水平直线
     *
     * @param g2d    2D图形
     * @param width  画线的长度
     */
    private static void drawHorizontalLine(Graphics2D g2d, int width) {
        g2d.drawLine(0, 0, width, 0);
    }

    /**
     * 画一条垂直直线
     *
     * @param g2d    2D图形
     * @param height 画线的长度
     */
    private static void drawVerticalLine(Graphics2D g2d, int height) {
        g2d.drawLine(0, 0, 0, height);
    }

    /**
     * 白色虚线样式
     *
     * @param g2d 2D图形
     */
    private static void useWhiteThinStyle(Graphics2D g2d) {
        g2d.setColor(WHITE);
        g2d.setStroke(DASHED_THIN_STROKE);
    }

    private static void useBlackDottedStyle(Graphics2D g2d) {
        g2d.setColor(BLACK);
        g2d.setStroke(DOTTED_THIN_STROKE);
    }

    private static void useBlueThickStyle(Graphics2D g2d) {
        g2d.setStroke(SOLID_THICK_STROKE);
        g2d.setColor(ACCENT_BLUE);
    }

    private static void useWhiteThickDashedStyle(Graphics2D g2d) {
        g2d.setStroke(DASHED_THICK_STROKE);
        g2d.setColor(WHITE);
    }
}
