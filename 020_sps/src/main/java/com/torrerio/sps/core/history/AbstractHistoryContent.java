/*
 * Builds the final text of history content: the subclass renders raw text, then every configured
 * history handler that accepts this content rewrites it in list order.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.config.GPAConfigManager;
import com.torrerio.sps.config.IHistoryHandler;

public abstract class AbstractHistoryContent implements IHistoryContent {
	/**
	 * 将当前日志内容对象转换到消息文本。
	 *
	 * @return 当前日志内容的文本表示
	 */
	protected abstract String internalContentToString();

	@Override
	public String contentToString() {
		String internalResult = internalContentToString();
		// Null or empty text skips the handlers and is returned as is.
		if (StrUtil.isEmpty(internalResult)) {
			return internalResult;
		}
		String result = internalResult;
		for (IHistoryHandler handler : GPAConfigManager.getInstance().getHistoryConfigurations().getHistoryHandlers()) {
			if (handler.needHandle(this)) {
				result = handler.handle(result);
			}
		}
		return result;
	}
}
