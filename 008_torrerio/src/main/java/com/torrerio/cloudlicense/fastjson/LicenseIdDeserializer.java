/*
 * fastjson deserializer that reads the JSON value as a string and wraps it in a LicenseId, so a
 * license id arrives as a plain string, not an object.
 */
package com.torrerio.cloudlicense.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.torrerio.cloudlicense.commontypes.LicenseId;

import java.lang.reflect.Type;

class LicenseIdDeserializer implements ObjectDeserializer {

	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		String id = parser.parseObject(String.class);
		return (T) new LicenseId(id);
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}

}
