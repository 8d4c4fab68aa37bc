/*
 * Parses JSON text with FastJson and routes every type a registered decoder resolver accepts to
 * that resolver: fromJson checks the top-level class, and ResolverParserConfig repeats the check
 * for each nested type FastJson asks for, wrapping the resolver in a ResolverDeserializer. The
 * resolver lists are static, so resolvers given to any instance's constructor or to the static add
 * methods serve every instance. The first registered resolver that accepts a class wins, which
 * makes registration order significant.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * 用 FastJson 把 JSON 文本解析为对象。已注册的解码器接受的类型（包括嵌套的字段）交给解码器处理。
 * FastJson 的解析错误以 org.json 的 {@link JSONException} 抛出。
 */
public class FastJsonUtils {

    /**
     * Static and copy-on-write, so reads during parsing need no lock, while registrations from any
     * instance are seen by all.
     */
    private static final List<JsonEncoderResolver> encoderResolvers = new CopyOnWriteArrayList<JsonEncoderResolver>();

    private static final List<JsonDecoderResolver> decoderResolvers = new CopyOnWriteArrayList<JsonDecoderResolver>();

    private final ParserConfig parserConfig = new ResolverParserConfig();

    /**
     * Either collection may be null; duplicates, judged by equals, are not added twice.
     */
    public FastJsonUtils(Collection<JsonEncoderResolver> encoders, Collection<JsonDecoderResolver> decoders) {
        if (encoders != null) {
            for (JsonEncoderResolver resolver : encoders) {
                addEncoderResolver(resolver);
            }
        }
        if (decoders != null) {
            for (JsonDecoderResolver resolver : decoders) {
                addDecoderResolver(resolver);
            }
        }
    }

    public static void addEncoderResolver(JsonEncoderResolver encoderResolver) {
        if (!encoderResolvers.contains(encoderResolver)) {
            encoderResolvers.add(encoderResolver);
        }
    }

    public static void addDecoderResolver(JsonDecoderResolver decoderResolver) {
        if (!decoderResolvers.contains(decoderResolver)) {
            decoderResolvers.add(decoderResolver);
        }
    }

    /**
     * Linear scan in registration order; null means FastJson's own deserializer is used.
     */
    private static JsonDecoderResolver findDecoder(Class<?> clazz) {
        for (JsonDecoderResolver resolver : decoderResolvers) {
            if (resolver.canDecoder(clazz)) {
                return resolver;
            }
        }
        return null;
    }

    public <T> T fromJson(String jsonStr, Class<T> targetClass) throws JSONException {
        JsonDecoderResolver resolver = findDecoder(targetClass);
        if (resolver != null) {
            // The resolver gets the raw text directly, and its exceptions pass through unwrapped.
            return (T) resolver.toObject(jsonStr, targetClass);
        }
        try {
            // The custom config makes FastJson consult the resolvers again for every nested field
            // type.
            return JSON.parseObject(jsonStr, targetClass, parserConfig, JSON.DEFAULT_PARSER_FEATURE);
        } catch (RuntimeException e) {
            // org.json's JSONException is itself unchecked, so one thrown by a resolver inside the
            // parse is rethrown as it is rather than wrapped a second time.
            if (e instanceof JSONException) {
                throw e;
            }
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * 解码器接受的类型由解码器反序列化。
     */
    private static class ResolverParserConfig extends ParserConfig {
        @Override
        public ObjectDeserializer getDeserializer(Class<?> clazz, Type type) {
            JsonDecoderResolver resolver = findDecoder(clazz);
            if (resolver != null) {
                return new ResolverDeserializer(resolver, clazz);
            }
            return super.getDeserializer(clazz, type);
        }
    }

    private static class ResolverDeserializer implements ObjectDeserializer {
        private final JsonDecoderResolver resolver;

        private final Class<?> clazz;

        ResolverDeserializer(JsonDecoderResolver resolver, Class<?> clazz) {
            this.resolver = resolver;
            this.clazz = clazz;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            // Parses the current value generically, writes it back to JSON text and hands that
            // text to the resolver, so resolvers always work on strings. The captured class is
            // used rather than the type argument.
            Object value = parser.parse();
            if (value == null) {
                return null;
            }
            return (T) resolver.toObject(JSON.toJSONString(value), clazz);
        }

        @Override
        public int getFastMatchToken() {
            // Tells FastJson that an object start is the token it should expect first for this
            // deserializer.
            return JSONToken.LBRACE;
        }
    }
}
