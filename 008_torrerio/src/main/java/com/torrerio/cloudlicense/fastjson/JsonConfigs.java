/*
 * Holds one shared fastjson parser configuration and one serializer configuration, both filled
 * once in the static initializer. LicenseServiceImpl passes them to each JSON call. On the way in,
 * registered deserializers turn plain values into license ids, return ids, module arrays, statuses
 * and product ids. On the way out, the two id types are written through their toString.
 */
package com.torrerio.cloudlicense.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.ToStringSerializer;
import com.torrerio.cloudlicense.commontypes.LicenseId;
import com.torrerio.cloudlicense.commontypes.LicenseInfo;
import com.torrerio.cloudlicense.commontypes.ReturnId;
import com.torrerio.license.commontypes.Module;
import com.torrerio.license.commontypes.ProductId;

import java.lang.reflect.Type;

/**
 * fastjson settings for the license server's JSON: ids, modules, products and statuses travel as
 * plain strings or numbers.
 */
public final class JsonConfigs {

	/**
	 * A single shared instance: a registration made here applies to every parse that is given this
	 * config.
	 */
	public static final ParserConfig PARSER_CONFIG = new ParserConfig();

	public static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig();

	static {
		PARSER_CONFIG.putDeserializer(LicenseId.class, new LicenseIdDeserializer());
		PARSER_CONFIG.putDeserializer(ReturnId.class, new ReturnIdDeserializer());
		PARSER_CONFIG.putDeserializer(Module[].class, new ModuleDeserializer());
		PARSER_CONFIG.putDeserializer(LicenseInfo.Status.class, new StatusDeserializer());
		PARSER_CONFIG.putDeserializer(ProductId.class, new ProductIdDeserializer());
		// ToStringSerializer writes the id's toString() as a JSON string instead of an object with
		// fields.
		SERIALIZE_CONFIG.put(LicenseId.class, ToStringSerializer.instance);
		SERIALIZE_CONFIG.put(ReturnId.class, ToStringSerializer.instance);
	}

	/**
	 * Never instantiated; the class only holds static configuration.
	 */
	private JsonConfigs() {
	}

	private static class ProductIdDeserializer implements ObjectDeserializer {

		/**
		 * Reads the next value as a String and resolves it through ProductId.valueOf. The
		 * unchecked cast holds because this deserializer is registered only for ProductId.
		 */
		@Override
		public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
			// The product arrives as its code.
			return (T) ProductId.valueOf(parser.parseObject(String.class));
		}

		@Override
		public int getFastMatchToken() {
			return 0;
		}
	}

}
