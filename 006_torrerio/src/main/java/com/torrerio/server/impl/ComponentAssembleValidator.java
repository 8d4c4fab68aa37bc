/*
 * Decides whether a component class may be instantiated, given the providers in its
 * ComponentContext and the optional flag and providerTypes of its Component annotation.
 * validateComponent rejects null arguments, lets classes without the annotation pass, and
 * otherwise hands the flag and types to validateProviders. validateProviders then chooses between
 * the all-providers check and the per-type check. Every path returns true or throws, and each
 * broken rule surfaces as ComponentAssembleException with a localized message.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.List;

/**
 * bean是否可用的验证，所使用的验证规则如下：
 * 1.没有标记Component注解的组件不需要验证；
 * 2.没有providers时，只有未定义providerTypes的组件才能被实例化；
 * 3.optional为true时，至少要有一个provider匹配providerTypes，且所有providers都必须匹配providerTypes；
 * 4.optional为false时，providerTypes中的每一种类型都必须至少有一个匹配的provider。
 *
 */
final class ComponentAssembleValidator {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

    //验证组件是否合规
    boolean validateComponent(ComponentContext context,
                              Class componentClz) throws ComponentAssembleException {
        if (context == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "context"));
        }
        if (componentClz == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), "componentClz"));
        }
        Component component = Tool.getAnnotation(componentClz, Component.class);
        //没有标记component注解，不需要验证
        if (component == null) {
            return true;
        }
        boolean optional = component.optional();
        Class[] providerTypes = component.providerTypes();
        return validateProviders(context, optional, providerTypes);
    }

    //验证组件提供者类型是否合规
    private boolean validateProviders(ComponentContext context,
                                      boolean optional,
                                      Class[] providerTypes) throws ComponentAssembleException {
        // Asking for Object.class returns every provider, whatever its type.
        List<Object> providers = context.getProviders(Object.class);
        //没有插件的情况下，没有可绑定的服务类型则可以实例化
        if (providers == null || providers.size() == 0) {
            // With no providers, an empty providerTypes array gives true, while providerTypes
            // {Foo} throws.
            if (providerTypes == null || providerTypes.length == 0) {
                return true;
            }
            //有可绑定的服务类型，不能被实例化
            throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoProvider.name()));
        }

        //有插件的情况下，区分可选或者不可选
        if (optional) {
            //可选，需要至少有一个可绑定的插件，且所有插件都可绑定
            return matchAllProviders(providerTypes, providers);
        }
        return matchAnyProvider(providerTypes, providers);
    }

    /**
     * With types [A] and providers [a, b], where b is not an A, the count is 1, which is less than
     * 2, so the call fails as an invalid provider. A null provider never counts, so it fails the
     * same way. Empty providerTypes leaves the count at 0 and fails as no match.
     */
    private boolean matchAllProviders(Class[] providerTypes, List<Object> providers) throws ComponentAssembleException {
        //确保绑定的服务提供者match providerTypes中的任一类型
        int totalMatchedCount = 0;
        // Each provider is counted once, however many types it matches.
        for (Object provider : providers) {
            for (Class type : providerTypes) {
                if (provider != null && isProviderType(type, provider.getClass())) {
                    totalMatchedCount++;
                    break;
                }
            }
        }
        if (totalMatchedCount == 0) {
            throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoMatchedProvider.name(), (Object[]) providerTypes));
        }
        if (totalMatchedCount < providers.size()) {
            throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextContainsInvalidProvider.name(), (Object[]) providerTypes));
        }
        return true;
    }

    //每一个mandatoryType都必须至少有一个match的provider，否则不可以被实例化
    private boolean matchAnyProvider(Class[] mandatoryTypes, List<Object> providers) throws ComponentAssembleException {
        for (Class mandatoryType : mandatoryTypes) {
            if (countMatchingProviders(mandatoryType, providers) == 0) {
                throw new ComponentAssembleException(resourceManager.getMessage(Resource.ComponentContextNoMatchedProvider.name(), mandatoryType.getSimpleName()));
            }
        }
        return true;
    }

    /**
     * The caller only compares this count with zero.
     */
    private int countMatchingProviders(Class providerType, List<Object> providers) {
        int count = 0;
        for (Object provider : providers) {
            if (provider != null && isProviderType(providerType, provider.getClass())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Matches subclasses and implementations, so an interface type accepts any provider that
     * implements it.
     */
    private boolean isProviderType(Class type, Class impl) {
        // impl必须是type本身或者它的子类型
        return type.isAssignableFrom(impl);
    }

}
