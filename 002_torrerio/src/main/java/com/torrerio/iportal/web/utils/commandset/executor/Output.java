/*
 * Marks a public command field whose non-null value CommandExecutor stores in the runtime context
 * under value after the command runs, for later @Input fields.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于从命令在{@link CommandExecutor}获取数据。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Output {
	public String value();
}
