package com.torrerio.services.licenses;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * MobileLicenseHandler 转发移动许可（mobileLicenses）请求所用的 JAX-RS servlet，使用默认的 application 配置
 */
public class MobileLicenseJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = 1L;
}
