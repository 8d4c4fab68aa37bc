package com.torrerio.iportal.web.utils.commandset.argument;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标明命令构造器所使用{@link ConstructiveArgument}。
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Constructure {

	/**
	 * 可构造的类
	 */
	Class<? extends ConstructiveArgument> constructiveClass() default ConstructiveArgument.class;
}
