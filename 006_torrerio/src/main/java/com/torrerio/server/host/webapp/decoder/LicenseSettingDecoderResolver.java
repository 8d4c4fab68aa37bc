/*
 * Turns a JSON string into a LicenseSetting whose concrete class is chosen from the string's
 * licenseMode value. Both toObject overloads accept LicenseSetting or any subtype as the target
 * and hand off to decodeLicenseSetting. That method parses the text with org.json only to read the
 * mode, then passes the whole original string to JsonConverter for the chosen class.
 */
package com.torrerio.server.host.webapp.decoder;

import com.torrerio.services.components.commontypes.ActiveCloudLicenseParameter;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.LicenseSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 许可设置参数信息Json解析器，可根据不同的许可模式的结构，将json解析为不同的对象
 * @see LicenseSetting
 * @see com.torrerio.services.components.commontypes.EduLicenseSetting
 * @see com.torrerio.services.components.commontypes.ActiveCloudLicenseParameter
 * @see com.torrerio.services.components.commontypes.WebLicenseSetting
 */
public class LicenseSettingDecoderResolver implements JsonDecoderResolver {

    private JsonConverter jsonConverter = new JsonConverter();
    private static final String licenseModeKey = "licenseMode";

    @Override
    public boolean canDecoder(Class clz) {
        // Matches only the exact LicenseSetting class, while toObject also accepts subclasses, so
        // a subclass target still decodes when toObject is called directly.
        if (LicenseSetting.class.equals(clz)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object toObject(String jsonStr, Class targetClass) throws JSONException {
        // The concrete type returned comes from licenseMode, not from targetClass: a target of
        // WebLicenseSetting with licenseMode "EduLicense" yields an EduLicenseSetting.
        if (LicenseSetting.class.isAssignableFrom(targetClass)) {
            return decodeLicenseSetting(jsonStr);
        }
        return null;
    }

    private Object decodeLicenseSetting(String json) {
        // Null or empty input gives null rather than an exception.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = parseJson(json);
        // The mode drives the class choice below, so JSON without it is rejected rather than
        // decoded as some default type.
        if (!object.has(licenseModeKey)) {
            throw new IllegalArgumentException("licenseMode field is neccessary");
        }
        String licenseMode = object.getString(licenseModeKey);
        // Stays null, and null is returned, for any mode text other than the four LicenseMode
        // names checked; the comparison is case-sensitive against name().
        LicenseSetting licenseSetting = null;
        if (LicenseMode.CloudLicense.name().equals(licenseMode)) {
            licenseSetting = (LicenseSetting) jsonConverter.to(json, ActiveCloudLicenseParameter.class);
        } else if (LicenseMode.DefaultLicense.name().equals(licenseMode)) {
            licenseSetting = (LicenseSetting) jsonConverter.to(json, ClassicLicenseSetting.class);
        } else if (LicenseMode.WebLicense.name().equals(licenseMode)) {
            licenseSetting = (LicenseSetting) jsonConverter.to(json, WebLicenseSetting.class);
        } else if (LicenseMode.EduLicense.name().equals(licenseMode)) {
            licenseSetting = (LicenseSetting) jsonConverter.to(json, EduLicenseSetting.class);
        }
        return licenseSetting;
    }

    /**
     * Rethrows JSONException as IllegalArgumentException, so malformed text fails the same way as
     * a missing mode.
     */
    private JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not valid json string ", e);
        }
    }

    /**
     * 提供接口，但是对于JSON解析器，目前不使用 DecoderSetting 参数
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting) throws JSONException {
        if (LicenseSetting.class.isAssignableFrom(targetClass)) {
            return decodeLicenseSetting(jsonStr);
        }
        return null;
    }

}
