/*
 * Validates a web map JSON string against one of two JSON Schema documents read from the
 * classpath: the 2.0 schema when ViewerMapAdapter.isWebMapV2 accepts the string, and the 3.0
 * schema otherwise. Both schemas are loaded once, during class initialization. A load failure is
 * stored inside the supplier and only thrown on the first validate call that needs that schema.
 * Schema violations are turned into an IllegalArgumentException whose message is the indented JSON
 * violation report.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaClient;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebMapValidator {
    private static final String webMapV2SchemaPath = "META-INF/resources/webmapspec/WebMap-schema-2.0.json";
    private static final String webMapV3SchemaPath = "META-INF/resources/webmapspec/WebMap-schema-3.0.json";
    /**
     * Base scope for resolving relative $ref entries in the schemas; together with
     * classPathAwareClient it lets referenced sub-schemas load from this classpath folder.
     */
    private static final String schemaResourceScope = "classpath://META-INF/resources/webmapspec/";
    private static final Supplier<Schema> webMapV2SchemaSupplier = loadSchema(webMapV2SchemaPath);
    private static final Supplier<Schema> webMapV3SchemaSupplier = loadSchema(webMapV3SchemaPath);

    /**
     * Parses the resource as UTF-8 and builds a draft-7 schema. The failure is wrapped in a
     * supplier that throws when called, so a broken schema does not abort static initialization of
     * the class.
     */
    private static Supplier<Schema> loadSchema(String schemaPath) {
        // A missing resource gives a null stream, which makes the InputStreamReader constructor
        // throw NullPointerException; the RuntimeException branch catches and defers that error.
        try(InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaPath);
                Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JSONObject jsonSchema = new JSONObject(new JSONTokener(reader));
            SchemaLoader schemaLoader = SchemaLoader.builder()
                    .schemaClient(SchemaClient.classPathAwareClient())
                    .schemaJson(jsonSchema)
                    .resolutionScope(schemaResourceScope)
                    .draftV7Support()
                    .build();
            Schema schema = schemaLoader.load().build();
            return () -> schema;
        } catch (IOException e) {
            return () -> {
                throw new IllegalStateException(e);
            };
        } catch (RuntimeException e) {
            return () -> {
                throw e;
            };
        }
    }

    public void validate(String strJson) {
        // Malformed JSON throws JSONException here, outside the try, so it reaches the caller
        // unchanged rather than as IllegalArgumentException.
        JSONObject json = new JSONObject(strJson);
        try {
            if (ViewerMapAdapter.isWebMapV2(strJson)){
                webMapV2SchemaSupplier.get()
                        .validate(json);
            } else {
                webMapV3SchemaSupplier.get()
                        .validate(json);
            }
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.toJSON().toString(2));
        } catch (RuntimeException e) {
            // This branch also receives a deferred schema-load error rethrown by the supplier.
            throw new IllegalArgumentException(e);
        }
    }
}
