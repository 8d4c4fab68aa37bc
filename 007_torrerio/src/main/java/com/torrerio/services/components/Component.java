package com.torrerio.services.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注册一个服务组件，服务组件是一个java interface,用来实现一个特定的服务。 注解中包含了服务组件的配置以及组件实现的描述。
 * <p>{@link com.torrerio.services.components.BatchConvertConfig}</p>
 * <p>{@link com.torrerio.services.components.RestMapConfig}</p>
 * <p>{@link com.torrerio.services.components.RestDatasetConfig}</p>
 * <p>{@link com.torrerio.services.components.RestDataConfig}</p>
 * <p>{@link com.torrerio.services.components.RestNetworkAnalystConfig}</p>
 * <p>{@link com.torrerio.services.components.CrossDomainConfig}</p>
 * <p>{@link com.torrerio.services.components.RestSpatialAnalystConfig}</p>
 * <p>{@link com.torrerio.services.components.ComponentShutdownConfig}</p>
 * <p>{@link com.torrerio.services.components.GeocodeConfig}</p>
 * <p>{@link com.torrerio.services.components.AddressMatchConfig}</p>
 * <p>{@link com.torrerio.services.components.TrackConfig}</p>
 * <p>{@link com.torrerio.services.components.CacheConfig}</p>
 * <p>{@link com.torrerio.services.components.CacheUpdateConfig}</p>
 * <p>{@link com.torrerio.services.components.GlobalCacheConfig}</p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Component {
        //这个变量注解组件可选的服务组件提供者的类型列表
        Class[] providerTypes() default {};
        //这个注解组件是否为可选的
        boolean optional() default false;
        //组件的类型
        String type();

        // The default mapping gives every component an empty name list. AddressMatch overrides it
        // with AddressMatchNameMapping.
        Class<? extends com.torrerio.services.components.NameMapping> nameMapping() default DefaultNameMapping.class;

        // The default digest mapping returns an empty string for any component.
        Class<? extends DigestMapping> digestMapping() default DefaultDigestMapping.class;
}
