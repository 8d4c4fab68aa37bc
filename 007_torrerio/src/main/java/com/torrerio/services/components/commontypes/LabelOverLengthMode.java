package com.torrerio.services.components.commontypes;

/**
 * 标签超长模式。
 * 标签单个记录超过文本字段数据长度时的处理模式。
 * <code>NONE</code>不处理。
 * <code>OMIT</code>剪除多余文本。
 * <code>NEWLINE</code>文本自动换行，超过宽度部分文本折行显示。
 * <code>NEWLINE2</code>文本自动换行，超过符号单元宽度或者空格等分隔符的文本折行显示。
 *
 * @see com.torrerio.services.components.commontypes.LabelThemeCell
 */
public enum LabelOverLengthMode {
    /**
     * Reordering changes the ordinal() of later constants; add new modes at the end.
     */
    NONE, OMIT, NEWLINE, NEWLINE2
}
