package com.torrerio.services.security.captcha.utils;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SecureRandomTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.slf4j.cal10n.LocLogger;

public class ImageCaptchaUtils {
    private static final LocLogger logger = LogUtil.getLocLogger(ImageCaptchaUtils.class);

    /** 图片生成的字符 */
    public static final String RANDOM_STR_SOURCE = "123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * One shared SecureRandom is used for all text and image randomness.
     */
    private static Random random = SecureRandomTool.getInstance().getSecureRandomNothrow();

    private ImageCaptchaUtils() {

    }

    public static String generateRandomStr(int strLength) {
        return generateRandomStr(strLength, RANDOM_STR_SOURCE);
    }

    /**
     * 生成指定长度的随机字符串
     */
    public static String generateRandomStr(int strLength, String sources) {
        // A null or empty source falls back to the default set, since nextInt(0) would throw. A
        // strLength of zero or less gives "".
        if (sources == null || sources.length() == 0) {
            sources = RANDOM_STR_SOURCE;
        }
        int sourceRound = sources.length();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strLength; i++) {
            int number = random.nextInt(sourceRound);
            sb.append(sources.charAt(number));
        }
        return sb.toString();
    }

    public static void outputImage(int imageWidth, int imageHeight, float imageNoiseRate, OutputStream os, String vCode)
            throws IOException {
        // Example: height 40 gives font 30. Height 8 keeps font 8.
        int fontHeight = imageHeight;
        if (imageHeight - 10 > 0) {
            fontHeight = imageHeight - 10;
        }
        outputImage(null, fontHeight, imageWidth, imageHeight, imageNoiseRate, os, vCode);
    }

    /**
     * 输出图片 fontName 字体名称，默认为null，使用平台相关的字体 fontHeight 字体height，默认为imageHeight - 10 imageWidth
     * imageHeight 输出图片的大小 imageNoiseRate 图片噪点率 vCode 验证码
     * 
     * @throws IOException
     */
    public static void outputImage(String fontName, int fontHeight, int imageWidth, int imageHeight,
            float imageNoiseRate, OutputStream os, String vCode) throws IOException {
        // A null vCode throws NullPointerException here. An empty code skips the text loop, so no
        // division by zero occurs.
        int codeLen = vCode.length();
        /* 创建内存图像 */
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        /* 获取图形上下文 */
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        /* 产生随机的颜色分量来填充新颜色 */
        Color[] colors = new Color[5];
        Color[] colorSpaces = new Color[] { Color.WHITE, Color.CYAN, Color.GRAY, Color.LIGHT_GRAY, Color.MAGENTA,
                Color.ORANGE, Color.PINK, Color.YELLOW };
        float[] fractions = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorSpaces[random.nextInt(colorSpaces.length)];
            fractions[i] = random.nextFloat();
        }
        Arrays.sort(fractions);

        /* 设置图像的背景颜色 */
        g.setColor(Color.GRAY);// 设置边框色
        // The background is inset by 2 px at top and bottom, leaving gray rows. With height 40,
        // rows 2 to 37 get colour c.
        g.fillRect(0, 0, imageWidth, imageHeight);
        // c is also passed to addNoise to fill the gaps the distortion uncovers.
        Color c = randomColor(200, 250);
        g.setColor(c);// 设置背景色
        g.fillRect(0, 2, imageWidth, imageHeight - 4);

        /* 设置图像的干扰线条 */
        g.setColor(randomColor(160, 200));// 设置线条的颜色
        for (int i = 0; i < 20; i++) {
            // Width and height must be at least 2, or nextInt throws. Each line spans 41 to 46 px
            // right and 21 to 32 px down, and is clipped at the edges.
            int x = random.nextInt(imageWidth - 1);
            int y = random.nextInt(imageHeight - 1);
            int xl = random.nextInt(6) + 1;
            int yl = random.nextInt(12) + 1;
            g.drawLine(x, y, x + xl + 40, y + yl + 20);
        }

        // NaN falls back to 0.05. For example, 0.05 × 100 × 40 gives 200 noisy pixels. A rate of
        // zero or less adds none.
        imageNoiseRate = Float.isNaN(imageNoiseRate) ? (float) 0.05 : imageNoiseRate;
        /* 加入噪点 */
        int noiseCount = (int) ((double) imageNoiseRate * imageWidth * imageHeight);
        for (int i = 0; i < noiseCount; i++) {
            int x = random.nextInt(imageWidth);
            int y = random.nextInt(imageHeight);
            int rgb = randomRgb();
            image.setRGB(x, y, rgb);
        }
        /* 添加干扰噪音，来干扰机密程序 */
        addNoise(g, imageWidth, imageHeight, c);

        /* 设置随机文字颜色 */
        g.setColor(randomColor(100, 160));
        // With a null name, Font uses the logical font "Default".
        Font f = new Font(fontName, Font.ITALIC, fontHeight);
        g.setFont(f);
        char[] vCodeChars = vCode.toCharArray();
        for (int i = 0; i < codeLen; i++) {
            // 每个字符随机旋转后绘制
            AffineTransform affine = new AffineTransform();
            // setTransform replaces rather than accumulates, so each character gets its own
            // rotation of up to ±45°. Example: width 100, 4 characters, font 30 gives pivots at x
            // = 15, 40, 65, 90. Characters are drawn at x = 5, 27, 49, 71, with baseline 30 at
            // height 40.
            affine.setToRotation(Math.PI / 4 * random.nextDouble() * (random.nextBoolean() ? 1 : -1), imageWidth
                    / codeLen * i + fontHeight / 2, imageHeight / 2);
            g.setTransform(affine);
            g.drawChars(vCodeChars, i, 1, ((imageWidth - 10) / codeLen) * i + 5, imageHeight / 2 + fontHeight / 2 - 5);
        }

        /* 图像生效 */
        g.dispose();

        // TYPE_INT_RGB has no alpha channel, which suits JPEG encoding.
        ImageIO.write(image, "jpg", os);
    }

    /**
     * 颜色的分量生成颜色
     */
    private static Color randomColor(int fc, int bc) {
        // bc must exceed fc after clamping, or nextInt throws. Each channel falls in [fc, bc-1];
        // for example (200, 250) gives 200 to 249.
        if (fc > 255) {
            fc = 255;
        }
        if (bc > 255) {
            bc = 255;
        }
        int r = fc + random.nextInt(bc - fc);
        int g = fc + random.nextInt(bc - fc);
        int b = fc + random.nextInt(bc - fc);
        return new Color(r, g, b);
    }

    /**
     * 产生一个随机的RGB值
     */
    private static int randomRgb() {
        int rgb = 0;
        for (int i : randomRgbChannels()) {
            // Packs the channels as r<<16 | g<<8 | b. For example, 0x12, 0x34, 0x56 gives
            // 0x123456. Each channel is at most 254.
            rgb = rgb << 8 | i;
        }
        return rgb;
    }

    private static int[] randomRgbChannels() {
        int rgb[] = new int[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = random.nextInt(255);
        }

        return rgb;
    }

    /**
     * The horizontal pass runs first, then the vertical pass. Both refill uncovered strips with
     * bc.
     */
    private static void addNoise(Graphics g, int width, int height, Color bc) {
        distortHorizontal(g, width, height, bc);

        distortVertical(g, width, height, bc);
    }

    private static void distortHorizontal(Graphics g, int width, int height, Color bc) {
        /* 添加干扰噪音，来干扰机密程序，主要是波浪纹+背景色的填充 */
        int frames = 1;
        int phase = random.nextInt(2);
        int period = random.nextInt(2);
        double newX;

        for (int i = 0; i < height; i++) {
            newX = (double) (period >> 1) * Math.sin((double) i / (double) period + (6.2831853071795862D * phase)
                    / (double) frames);
            g.copyArea(0, i, width, 1, (int) newX, 0);

            g.setColor(bc);// 非常重要，用以保证填补的背景色不至于太突兀
            g.drawLine((int) newX, i, 0, i);
            g.drawLine((int) newX + width, i, width, i);
        }
    }

    private static void distortVertical(Graphics g, int width, int height, Color bc) {
        /* 添加干扰噪音，来干扰机密程序，主要是波浪纹+背景色的填充 */
        int frames = 20;
        int phase = 7;
        // period ranges from 10 to 49, so the amplitude (period >> 1) is 5 to 24 px. For example,
        // period 20 shifts columns by up to 10 px.
        int period = random.nextInt(40) + 10;
        double newY;

        for (int i = 0; i < width; i++) {
            newY = (double) (period >> 1) * Math.sin((double) i / (double) period + (6.2831853071795862D * phase)
                    / (double) frames);
            g.copyArea(i, 0, 1, height, 0, (int) newY);

            g.setColor(bc);// 非常重要，用以保证填补的背景色不至于太突兀
            // For a downward shift this fills the top gap. For an upward shift, the next line
            // fills rows height+newY to height.
            g.drawLine(i, (int) newY, i, 0);
            g.drawLine(i, (int) newY + height, i, height);
        }
    }

}
