package com.torrerio.services.rest.commontypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 资源
 *
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface Resource {
	/**
	 * 服务定义的url规则的标识
	 * @return 服务定义的url规则的标识
	 */
	public String configID();

	/**
	 * 资源定义的url模板。如：/tables/tableName/image.png
	 * @return 资源定义的url模板
	 */
	public String urlTemplate();

	/**
	 * 资源类型describe，formParameter
	 * @return 服务类型
	 */
	public String resourceType();

	/**
	 * 扩展编码器的spring 配置文件的bean name,多个用逗号分割
	 * @return 扩展编码器的spring 配置文件的bean name
	 */
	public String extensionEncoderBeanNames() default "";

	/**
	 * 扩展解码器的spring 配置文件的bean name,多个用逗号分割
	 * @return 扩展解码器的spring 配置文件的 bean name
	 */
	public String extensionDecoderBeanNames() default "";

	/**
	 * 扩展Http方法的spring 配置文件的bean name
	 * @return 扩展Http方法的spring 配置文件的bean name
	 */
	public String extensionHttpMethodBeanName() default "";

	/**
	 *
	 * get请求以表格方式来提交
	 * @return
	 */
	public boolean getMethodAsForm() default false;
}
