/*
 * Handler of type replace that substitutes every occurrence of a source string with a target
 * string in history content, with both strings optionally given in Base64. It skips five content
 * types by exact class. It decodes the Base64 strings in place on the first handle call.
 */
package com.torrerio.sps.config;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.impl.ExecutionTagsContent;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.InputContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.history.impl.WorkflowModelContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplaceHistoryHandler implements IHistoryHandler {

	public static final String SOURCE = "source";
	public static final String TARGET = "target";
	public static final String IS_BASE64 = "isBase64";
	private List<Class<? extends IHistoryContent>> notHandleContentTypes = new ArrayList<>();
	private String sourceText;
	private String targetText;
	private boolean base64Enabled;
	private volatile boolean decoded;

	/**
	 * A subclass of a listed type is still handled, because needHandle compares exact classes.
	 */
	public ReplaceHistoryHandler() {
		notHandleContentTypes.add(WorkflowModelContent.class);
		notHandleContentTypes.add(HeaderContent.class);
		notHandleContentTypes.add(ExecutionTagsContent.class);
		notHandleContentTypes.add(InputContent.class);
		notHandleContentTypes.add(ResultContent.class);
	}

	public List<Class<? extends IHistoryContent>> getNotHandleContentTypes() {
		return new ArrayList<>(notHandleContentTypes);
	}

	public void serNotHandleContentTypes(List<Class<? extends IHistoryContent>> notHandleContentTypes) {
		this.notHandleContentTypes = notHandleContentTypes;
	}

	@Override
	public String type() {
		return "replace";
	}

	@Override
	public void setProperty(String name, Object value) {
		// Null values are ignored, so an earlier value stays; unknown names do nothing.
		if (value == null) {
			return;
		}
		if (SOURCE.equals(name)) {
			sourceText = Optional.of(value).orElse("").toString();
		} else if (TARGET.equals(name)) {
			targetText = Optional.of(value).orElse("").toString();
		} else if (IS_BASE64.equals(name)) {
			// Any text other than true, ignoring case, gives false.
			base64Enabled = Boolean.parseBoolean(Optional.of(value).orElse("false").toString());
		}
	}

	@Override
	public Map<String, Object> getProperties() {
		final Map<String, Object> map = new HashMap<>();
		map.put(SOURCE, sourceText);
		map.put(TARGET, targetText);
		map.put(IS_BASE64, base64Enabled);
		return map;
	}

	@Override
	public boolean needHandle(IHistoryContent historyContent) {
		return !notHandleContentTypes.contains(historyContent.getClass());
	}

	private void decodeBase64Fields() {
		this.sourceText = Base64.decodeStr(this.sourceText);
		this.targetText = Base64.decodeStr(this.targetText);
		decoded = true;
	}

	@Override
	public String handle(String content) {
		// Null or empty content comes back unchanged.
		if (StrUtil.isEmpty(content)) {
			return content;
		}
		//这是一个字段替换的实现
		if (base64Enabled && !decoded) {
			synchronized (ReplaceHistoryHandler.class) {
				if (!decoded) {
					this.decodeBase64Fields();
				}
			}
		}
		// Example: source "abc", target "x" and content "abcabc" give "xx".
		return StrUtil.replace(content, this.sourceText, this.targetText);
	}
}
