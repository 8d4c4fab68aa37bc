/*
 * Stores two switches for the search module, both false by default, plus the ALIASNAME constant,
 * with a copy constructor and value equality.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SearchModuleConfig {
    public static final String ALIASNAME = "searchModuleConfig";
    /**
     * 是否启用搜索功能。默认不启用。
     */
    public boolean enable;
    /**
     * 是否重新索引所有发布资源。默认不索引。
     */
    public boolean reindexAllResources;

    public SearchModuleConfig() {

    }

    /**
     * Copy constructor; a null source leaves both switches at false instead of throwing.
     */
    public SearchModuleConfig(SearchModuleConfig searchModuleConfig) {
        if (searchModuleConfig != null) {
            this.enable = searchModuleConfig.enable;
            this.reindexAllResources = searchModuleConfig.reindexAllResources;
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Compares by getClass rather than instanceof, so an instance of a subclass is never equal
        // to a plain SearchModuleConfig.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        SearchModuleConfig that = (SearchModuleConfig) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.enable, that.enable).append(this.reindexAllResources, that.reindexAllResources);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd as HashCodeBuilder requires; the same two fields as equals are
        // hashed.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2018220205, 2018220207);
        hashCodeBuilder.append(this.enable).append(this.reindexAllResources);
        return hashCodeBuilder.toHashCode();
    }
}
