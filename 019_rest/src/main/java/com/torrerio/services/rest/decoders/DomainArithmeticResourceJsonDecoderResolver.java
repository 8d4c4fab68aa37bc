/*
 * Picks a concrete ResourceParameter3D subtype for a JSON payload from its resourceType field,
 * then converts the whole text into that subtype with a JsonConverter. canDecoder accepts only the
 * exact ResourceParameter3D class, while the two-argument toObject also accepts its subtypes; both
 * lead to decodeResourceParameter. That method parses the text once to read the discriminator,
 * then hands the original string to the converter again. The three-argument toObject returns null
 * for any input.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.ExternalResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.SymbolFill3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolLine3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolMarker3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolPipeNode3DResourceParameter;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainArithmeticResourceJsonDecoderResolver implements JsonDecoderResolver{
	private final JsonConverter converter = new JsonConverter();
	private static final String RESOURCE_TYPE_KEY = "resourceType";
	private static final String RESOURCE_TYPE_REQUIRED_MESSAGE = "resourceType field is necessary";
	private static final String RESOURCE_TYPE_UNSUPPORTED_MESSAGE = "resourceType not supported";

	@Override
	public boolean canDecoder(Class clz) {
		// Exact class equality, so a subtype class passed here is reported as not decodable even
		// though the two-argument toObject would accept it.
		if(ResourceParameter3D.class.equals(clz)){
			return true;
		}
		return false;
	}

	@Override
	public Object toObject(String jsonStr, Class targetClass) throws JSONException {
		if (ResourceParameter3D.class.isAssignableFrom(targetClass)){
			return decodeResourceParameter(jsonStr);
		}
		// Targets outside the ResourceParameter3D hierarchy yield null, not an error.
		return null;
	}

	private Object decodeResourceParameter(String jsonString){
		// Null or empty text returns null before parsing; a whitespace-only string is not empty,
		// so it reaches parseJsonObject and fails there.
		if(StringUtils.isEmpty(jsonString)){
			return null;
		}
		JSONObject object = parseJsonObject(jsonString);
		if(!object.has(RESOURCE_TYPE_KEY)){
			throw new IllegalArgumentException(RESOURCE_TYPE_REQUIRED_MESSAGE);
		}
		String string = object.getString(RESOURCE_TYPE_KEY);
		// Matching ignores case against the enum constant names. The converter gets the original
		// string rather than the parsed object, so the text is parsed a second time for the chosen
		// subtype.
		if (ResourceType.SYMBOLMARKER3D.name().equalsIgnoreCase(string)){
			return converter.to(jsonString, SymbolMarker3DResourceParameter.class);
		}else if (ResourceType.SYMBOLLINE3D.name().equalsIgnoreCase(string)){
			return converter.to(jsonString, SymbolLine3DResourceParameter.class);
		}else if (ResourceType.SYMBOLFILL3D.name().equalsIgnoreCase(string)){
			return converter.to(jsonString, SymbolFill3DResourceParameter.class);
		}else if (ResourceType.SYMBOLPIPENODE3D.name().equalsIgnoreCase(string)){
			return converter.to(jsonString, SymbolPipeNode3DResourceParameter.class);
		}else if (ResourceType.EXTERNALFILE.name().equalsIgnoreCase(string)){
			return converter.to(jsonString, ExternalResourceParameter.class);
		}
		// Any other value ends here, including ResourceType constants not listed in the chain
		// above.
		throw new IllegalArgumentException(RESOURCE_TYPE_UNSUPPORTED_MESSAGE);
	}

	private JSONObject parseJsonObject(String jsonString){
		JSONObject jsonObject = null;
		try{
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			// Wrapping the JSONException makes malformed text fail with IllegalArgumentException,
			// the same type used for a missing or unknown resourceType.
			throw new IllegalArgumentException("not valid json string ", e);
		}
		return jsonObject;
	}
	
	@Override
	public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting) throws JSONException {
		return null;
	}
}
