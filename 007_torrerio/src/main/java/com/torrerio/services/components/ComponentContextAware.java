/*
 * Single-method callback through which an implementer is handed its ComponentContext.
 */
package com.torrerio.services.components;

/**
 * 需要获得组件上下文的服务组件实现此接口，组件创建后由容器设置上下文。
 */
public interface ComponentContextAware {

	void setComponentContext(ComponentContext componentContext);
}
