/*
 * Converts values of a source type to and from strings, letting SPI-loaded ValueFormatter plugins
 * handle named formats on top of the subclass's own internalValueTo and internalValueOf. All
 * formatters are discovered once into a static map keyed by data type and lower-cased format name,
 * and every convertor instance shares that map. Encoding uses a formatter only when a non-empty
 * format names one registered for the source type. Decoding accepts an optional format word in
 * front of the text and tries the matching formatter, then falls back to decodeValue, which tries
 * the subclass parser and then every formatter for the type. Decode failures are logged and yield
 * null instead of throwing.
 */
package com.torrerio.iobjects.common.convertor;

import com.torrerio.iobjects.common.utils.CommonProperties;
import com.torrerio.iobjects.common.utils.EncryptionUtil;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TargetStringConvertor<T> implements IConvertor<T, String> {

    private static final Logger logger = LoggerFactory.getLogger(TargetStringConvertor.class);

    /**
     * Null until the first loadFormatters call; after that it holds the shared type-to-format
     * registry and is never reset.
     */
    private static volatile Map<Class, Map<String, ValueFormatter>> formatters = null;

    /**
     * Synchronized so the SPI scan and map filling happen once even with concurrent first calls;
     * later calls just return the filled map. Format names are lower-cased on registration, so
     * lookups that also lower-case are case-insensitive.
     */
    private static synchronized Map<Class, Map<String, ValueFormatter>> loadFormatters() {
        if (null == formatters) {
            formatters = new HashMap<>();
            SPIUtils.foreachRemaining(ValueFormatter.class, formatter -> {
                Class dataType = formatter.getDataType();
                String contextFormat = formatter.getContextFormat().toLowerCase();
                if (!formatters.containsKey(dataType)) {
                    formatters.put(dataType, new HashMap<>());
                }
                Map map = formatters.get(dataType);
                // When two formatters share a type and format name, the one the SPI loop visits
                // first is kept and later ones only produce a warning.
                if (map.containsKey(contextFormat)) {
                    logger.warn(MessageFormat.format("The transformer for data type {0} and string representation format {1} already exists.Only the first one will be retained.", dataType.getName(), formatter.getContextFormat()));
                } else {
                    map.put(contextFormat, formatter);
                }
            });
        }
        return formatters;
    }

    @Override
    public final Class<String> getTargetType() {
        return String.class;
    }

    @Override
    public final String valueTo(T value) {
        return internalValueTo(value);
    }

    /**
     * Falls back to internalValueTo when the format is null or empty, when no formatter is
     * registered for getSourceType(), or when none matches the lower-cased format; "Fmt" and "fmt"
     * find the same formatter.
     */
    public String valueTo(T value, String expectedFormat) {
        if (StringUtils.isNullOrEmpty(expectedFormat)) {
            return internalValueTo(value);
        }
        Map<Class, Map<String, ValueFormatter>> allFormatters = loadFormatters();
        String format = expectedFormat.toLowerCase();
        Class sourceType = getSourceType();
        if (!allFormatters.containsKey(sourceType)) {
            return internalValueTo(value);
        }
        Map<String, ValueFormatter> formatterMap = allFormatters.get(sourceType);
        if (!formatterMap.containsKey(format)) {
            return internalValueTo(value);
        }
        ValueFormatter valueFormatter = formatterMap.get(format);
        return valueFormatter.encode(value);
    }

    protected abstract String internalValueTo(T value);

    protected abstract T internalValueOf(String text);

    /**
     * Splits off a leading format word and decodes the rest with that format. If that yields null,
     * it decodes the whole original text instead: "1 000" first tries format "1" on "000" and,
     * finding no such formatter, then decodes "1 000". Any exception is logged and null is
     * returned.
     */
    @Override
    public final T valueOf(String text) {
        Object source = null;
        try {
            ConvertRequest request = parseInput(text);
            source = valueOf(request.text, request.format);
            if (null == source) {
                source = decodeValue(text);
            }
        } catch (Throwable t) {
            logger.warn(t.getMessage(), t);
        }
        return (T) source;
    }

    /**
     * Returns null for null or empty text. Otherwise the subclass parser goes first; if it gives
     * null or throws, each formatter of the source type is tried in map order and the first
     * non-null result wins. Every failure ends in a localized warning and a null result.
     */
    private T decodeValue(String text) {
        Object source = null;
        try {
            if (StringUtils.isNullOrEmpty(text)) {
                return null;
            }
            // Kept so that a parser failure is rethrown and reported only if the formatter
            // fallback also finds nothing.
            Throwable internalError = null;
            try {
                source = internalValueOf(text);
            } catch (Throwable e) {
                internalError = e;
            }
            if (null == source) {
                Map<String, ValueFormatter> formatterMap = getSourceFormatters();
                if (formatterMap != null) {
                    for (ValueFormatter formatter : formatterMap.values()) {
                        Object value = formatter.decode(text);
                        if (null != value) {
                            source = value;
                            break;
                        }
                    }
                }
            }
            if (null == source && null != internalError) {
                throw internalError;
            }
        } catch (Throwable t) {
            // The input is passed through EncryptionUtil.encryptValue before it is written to the
            // log.
            logger.warn(MessageFormat.format(CommonProperties.getString("String_ConvertError"), EncryptionUtil.encryptValue(text, getSourceType()),
                    text.getClass().getSimpleName(), getSourceType().getSimpleName(), t.getMessage()));
        }
        return (T) source;
    }

    /**
     * Treats the first word of the trimmed input as a format when a space follows it: "fmt  12.5"
     * gives format "fmt" and text "12.5". After trimming, the space index is either -1 or
     * positive, and with no space the text is the untrimmed original. A null input fails at trim,
     * which valueOf catches.
     */
    private TargetStringConvertor<T>.ConvertRequest parseInput(String value) {
        ConvertRequest request = new ConvertRequest();
        String target = value.trim();
        int index = target.indexOf(" ");
        if (index > 0) {
            String formatstr = target.substring(0, index);
            if (!StringUtils.isNullOrEmpty(formatstr)) {
                request.format = formatstr;
            }
            request.text = target.substring(index + 1).trim();
        } else {
            request.text = value;
        }
        return request;
    }

    /**
     * Returns null for an empty format or when the source type has no formatter under the
     * lower-cased name, so valueOf(text, format) then yields null.
     */
    private ValueFormatter findFormatter(String format) {
        if (StringUtils.isNullOrEmpty(format)) {
            return null;
        }
        Map<String, ValueFormatter> formatterMap = getSourceFormatters();
        if (null == formatterMap) {
            return null;
        }
        format = format.toLowerCase();
        if (!formatterMap.containsKey(format)) {
            return null;
        }
        return formatterMap.get(format);
    }

    /**
     * Null, not an empty map, when no formatter is registered for the source type; callers check
     * for it.
     */
    private Map<String, ValueFormatter> getSourceFormatters() {
        Map<Class, Map<String, ValueFormatter>> allFormatters = loadFormatters();
        Class sourceType = getSourceType();
        if (!allFormatters.containsKey(sourceType)) {
            return null;
        }
        return allFormatters.get(sourceType);
    }

    /**
     * With an empty format this is decodeValue. With a format, only the named formatter is used,
     * with no fallback to the subclass parser, and a missing formatter or a null decode gives
     * null.
     */
    public T valueOf(String text, String format) {
        Object source = null;
        try {
            if (StringUtils.isNullOrEmpty(format)) {
                source =  decodeValue(text);
            } else {
                ValueFormatter formatter = findFormatter(format);
                if (null != formatter) {
                    Object parsed = formatter.decode(text);
                    if (null != parsed) {
                        source = parsed;
                    }
                }
            }
        } catch (Throwable t) {
            logger.warn(t.getMessage(), t);
        }
        return (T) source;
    }

    /**
     * Holder for parseInput's result; format stays null when the input has no leading format word.
     */
    private class ConvertRequest {
        String format;
        String text;
    }
}
