/*
 * Declares building a command from a constructive argument context, with any failure reported as
 * CommandGenerateException.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.commandset.exception.CommandGenerateException;

/**
 * 命令构造器
 * 
 * @see Command
 * 
 *
 */
public interface CommandGenerator {
	
	Command generate(ConstructiveArgumentContext constructiveArgumentContext) throws CommandGenerateException;
	
}
