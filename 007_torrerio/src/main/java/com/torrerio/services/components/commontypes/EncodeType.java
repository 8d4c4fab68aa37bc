/*
 * Nine encoding constants; ordinal() follows this declaration order.
 */
package com.torrerio.services.components.commontypes;

/**
 * 数据集的编码（压缩）方式
 */
public enum EncodeType {
    NONE,
    BYTE,
    INT16,
    INT24,
    INT32,
    DCT,
    SGL,
    LZW,
    COMPOUND;
}
