/*
 * Marks a public command field that CommandExecutor fills, just before the command runs, from the
 * runtime context entry named by value. A missing entry fails the run.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于在{@link CommandExecutor}对命令的字段进行数据输入。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Input {
	public String value();
}
