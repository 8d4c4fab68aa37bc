/*
 * Combines both readers, with JSON meta taking precedence. Key=value contents are read only when
 * the JSON text is null or blank. Instances come from create(), and the setters return this so
 * calls can be chained.
 */
package com.torrerio.sps.impl.annotated.utils;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;

public class MetaReader {
    private final CommandKVMetaReader commandKVReader;
    private final HutoolJSONMetaReader jsonReader;

    private MetaReader() {
        this.commandKVReader = new CommandKVMetaReader();
        this.jsonReader = new HutoolJSONMetaReader();
    }

    public MetaReader setCommandKVMetaContents(String... metaContents) {
        this.commandKVReader.setMetaContents(metaContents);
        return this;
    }

    public MetaReader setHutoolJSONMetaContent(String jsonMetaContent) {
        this.jsonReader.setMetaContent(jsonMetaContent);
        return this;
    }

    public IMetaObject read() {
        IMetaObject jsonResult = jsonReader.read();
        // Any non-blank JSON wins even when it parses to an empty object, so "{}" hides all
        // key=value contents.
        if (jsonResult != null) {
            return jsonResult;
        }
        // An empty MetaObjectImpl is substituted only if the key=value reader returns null.
        return Optional.ofNullable(commandKVReader.read())
                .orElse(new MetaObjectImpl())
                ;
    }

    public static MetaReader create() {
        return new MetaReader();
    }
}
