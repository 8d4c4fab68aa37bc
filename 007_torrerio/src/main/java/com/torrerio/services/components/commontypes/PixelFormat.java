package com.torrerio.services.components.commontypes;

/**
 * 像素的各种类型，如 1BIT、8BIT、16BIT、RGB、RGBA 等。
 * <p>
 * 像素类型是栅格数据集的重要信息之一。SuperMap 支持多种像素类型，栅格数据的每个像素值的单位就是该像素类型的最小单位。
 * </p>
 * <p>
 * 像素类型及其比特位数如下所述：
 * <ul>
 * <li><b>1BIT(UBit1)</b>：每个像素占 1 bit，无符号。</li>
 * <li><b>4BIT(UBit4)</b>：每个像素占 4 bit，无符号。</li>
 * <li><b>8BIT(UBit8)</b>：每个像素占 8 bit，无符号。</li>
 * <li><b>16Bit(Bit16)</b>：每个像素占 16 bit，带符号。</li>
 * <li><b>32BIT(SINGLE)</b>：每个像素占 32 bit，带符号，单精度。</li>
 * <li><b>64BIT(DOUBLE)</b>：每个像素占 64 bit，带符号，双精度。</li>
 * <li><b>UBIT16(UBit16)</b>：每个像素占 16 bit，无符号。</li>
 * <li><b>UBIT32(UBit32)</b>：每个像素占 32 bit，无符号。</li>
 * <li><b>RGB(RGB)</b>：每个像素占 24 bit，分配是 R:8、G:8、B:8。</li>
 * <li><b>RGBA(RGBA)</b>：每个像素占 32 bit，分配是 R:8、G:8、B:8、A:8。</li>
 * <li><b>UNKONOWN(UNKONOWN)</b>：未知类型。</li>
 * </ul>
 * </p>
 */
public enum PixelFormat {
    /**
     * 单比特有符号。
     */
	BIT8,
    /**
     * 单比特双字节有符号。
     */
	BIT16,
    /**
     * 单比特四字节有符号。
     */
	BIT32,
    /**
     * 单比特八字节有符号。
     */
	BIT64,
    /**
     * 双精度类型。
     */
	DOUBLE,
    /**
     * 单精度类型。
     */
	SINGLE,
    /**
     * 单比特单字节无符号。
     */
    UBIT1,
    /**
     * 单比特半字节无符号。
     */
    UBIT4,
    /**
     * 单比特单字节无符号，可以表示0-255的灰度值。
     */
    UBIT8,
    /**
     * 单比特双字节无符号。
     */
    UBIT16,
    /**
     * 红绿蓝格式,24位存储。
     */
    RGB,
    /**
     * RGBA格式,32位存储。
     */
    RGBA,
    /**
     * 单比特四字节无符号。
     */
    UBIT32,
    /**
     * 未知类型。
     */
    UNKONOWN
}
