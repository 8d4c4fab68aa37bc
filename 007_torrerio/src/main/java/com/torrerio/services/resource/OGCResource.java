/*
 * Message keys for OGC service errors, resolved by cal10n from the UTF-8 bundle
 * com.torrerio.services.OGCResource, with zh_CN as the only declared locale.
 */
package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.OGCResource")
public enum OGCResource {
    // cal10n looks keys up by constant name, so renaming a constant means renaming its bundle
    // entry too.
    CONFIGPATHERROR, ERRORSLDVERSION, EXCEPTION_CLOSEPRINTWRITER, INVALIDBBOX, INVALIDFEATUREID, INVALIDFILTER, INVALIDMAXFEATURES_NEGATIVE, INVALIDOUTPUTFORMAT, INVALIDPROPERTYNAME, INVALIDREQUEST, GETFEATURE_INVALIDOUTPUTFORMAT, INVALIDTYPENAME, IOEXCEPTION, IVALIDPOINTS, UNKNOWNSERVICE, UNSUPPORTEDOPERATION, UNSUPPORTNNOW, WMSLayerStyleHelper_getStyleDefined_notExist, WMSLayerStyleHelper_getStylePreDefined_notExist;
}
