/*
 * SearchModuleConfig extension holding port, schema, host and a start flag, with a copy
 * constructor and equality that combine the superclass checks with those four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuildinSearchConfig extends SearchModuleConfig {

    public int port;
    public String schema;
    public String host;
    public boolean startElasticSearch;

    public BuildinSearchConfig() {
        super();
    }

    public BuildinSearchConfig(BuildinSearchConfig copy) {
        // super(copy) runs first; the four local fields are copied only for a non-null source and
        // otherwise stay 0, null and false.
        super(copy);
        if (copy != null) {
            this.port = copy.port;
            this.schema = copy.schema;
            this.host = copy.host;
            this.startElasticSearch = copy.startElasticSearch;
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Null or any other runtime class returns false before the identity shortcut, so
        // subclasses never compare equal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        BuildinSearchConfig searchConfig = (BuildinSearchConfig) obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(searchConfig));
        builder.append(this.port, searchConfig.port)
                .append(this.schema, searchConfig.schema)
                .append(this.host, searchConfig.host)
                .append(this.startElasticSearch, searchConfig.startElasticSearch);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2019030905, 201903195);
        // Folds in super.hashCode() first, matching appendSuper in equals, so objects that are
        // equal there also hash alike.
        builder.append(super.hashCode());
        builder.append(this.port)
                .append(this.schema)
                .append(this.host)
                .append(this.startElasticSearch);
        return builder.toHashCode();
    }

}
