package com.torrerio.sps.core.inline;

/**
 * 内联参数提供者。
 *
 */
public interface InlineParameterRole<T> {

    String getName();

    /**
     * 获取 InlineParameterRole 的标题。
     *
     * @return 返回该InlineParameterRole 的标题。
     */
    String getTitle();

    /**
     * By default this is the plain title. ProcessInputInlineParameter prefixes it with the process
     * title.
     */
    default String getAbsoluteTitle() {
        return getTitle();
    }

    /**
     * 根据 title 项设置标题。
     *
     * @param title 设置 title 项。
     */
    void setTitle(String title);

    /**
     * 获取描述
     *
     * @return 内联参数的描述。
     */
    String getDescription();

    /**
     * 设置内联参数的描述。
     *
     * @param description 内联参数的描述。
     */
    void setDescription(String description);

    InlineParameterDef<T> getInlineParameterDef();

    void setInlineParameterDef(InlineParameterDef<T> inlineParameterDef);

}
