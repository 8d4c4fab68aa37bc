/*
 * fastjson deserializer that parses the JSON value as an int and maps it to a LicenseInfo.Status
 * through Status.valueOf(int), so a status travels as a number.
 */
package com.torrerio.cloudlicense.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.torrerio.cloudlicense.commontypes.LicenseInfo;

import java.lang.reflect.Type;

class StatusDeserializer implements ObjectDeserializer {

  @Override
  public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
    
    int value = parser.parseObject(int.class);
    
    return (T) LicenseInfo.Status.valueOf(value);
  }

  @Override
  public int getFastMatchToken() {
    return 0;
  }

}
