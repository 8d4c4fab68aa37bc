package com.torrerio.iobjects.processes.utils;

import com.torrerio.iobjects.processes.MosaicExecuteHistoryContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录日志的工具类
 * <p>
 * 该工具类的日志会保存到GPA
 */
public class CustomLog2GPAUtils {
	/**
	 * Each method writes to the process history first and then to the slf4j log. A null context
	 * throws before anything is logged.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CustomLog2GPAUtils.class);

	/**
	 * 输出INFO信息
	 *
	 * @param context 上下文数据
	 * @param message 日志信息
	 */
	public static void INFO(AnnotatedStaticMethodProcessContext context, String message) {
		recordHistory(context, message, Level.INFO);
		logger.info(message);
	}

	/**
	 * 输出WARN信息
	 *
	 * @param context 上下文数据
	 * @param message 日志信息
	 */
	public static void WARN(AnnotatedStaticMethodProcessContext context, String message) {
		recordHistory(context, message, Level.WARN);
		logger.warn(message);
	}

	/**
	 * 输出ERROR信息
	 *
	 * @param context 上下文数据
	 * @param message 日志信息
	 */
	public static void ERROR(AnnotatedStaticMethodProcessContext context, String message) {
		recordHistory(context, message, Level.ERROR);
		logger.error(message);
	}

	/**
	 * 输出ERROR信息
	 *
	 * @param context 上下文数据
	 * @param message 日志信息
	 * @param e       异常
	 */
	public static void ERROR(AnnotatedStaticMethodProcessContext context, String message, Exception e) {
		// Only the message goes into the history; the exception and its stack trace reach only the
		// slf4j log.
		recordHistory(context, message, Level.ERROR);
		logger.error(message, e);
	}

	private static void recordHistory(AnnotatedStaticMethodProcessContext context, String message, Level level) {
		context.getHistoryHelper().addHistoryContent(new MosaicExecuteHistoryContent(message), level);
	}

}
