/*
 * Declares the two tile storage layouts, Original and Compact, named in mixed case.
 */
package com.torrerio.services.components.commontypes;

/**
 * 切片存储类型：原始（每个切片一个文件）或紧凑（多个切片合并存储）。
 */
public enum StorageType {
    Original,
    Compact;
}
