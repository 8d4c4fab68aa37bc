/*
 * Serializable holder for a CacheType choice; cacheType has no default and starts null.
 */
package com.torrerio.services.security.captcha.commontypes;

import java.io.Serializable;

public class CacheConfig implements Serializable {

    private static final long serialVersionUID = 3873665982258658933L;
    public CacheType cacheType;

}
