package com.torrerio.services.util;

public class IserverFeaturesPackageTypeUtil {
}
