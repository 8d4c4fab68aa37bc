package com.torrerio.sps.core;

/**
 * Two Names are the same process when their full names match ignoring case, as NameImpl does it.
 */
public interface Name {
    /**
     * 名称空间
     *
     * @return namespace
     */
    Namespace getNamespace();

    /**
     * 简单名称
     *
     * @return simple name
     */
    String getSimpleName();

    /**
     * 全名
     *
     * @return name
     */
    String getName();

    /**
     * 友好名称
     *
     * @return title
     */
    String getTitle();

    /**
     * 设置友好名称
     *
     * @param title 友好名称
     */
    void setTitle(String title);

    /**
     * 描述
     *
     * @return description
     */
    String getDescription();

    /**
     * 设置描述
     *
     * @param description 描述信息
     */
    void setDescription(String description);
}
