/*
 * Static helpers for the history subsystem. They filter entries by level, turn an entry into the
 * text segment written to a history file, and write and parse the "started at:" / "finished at:"
 * time lines. They also gather a process item's inputs and outputs into content objects and log
 * inline-variable substitutions. entryToSegment consults the manager's enabled levels, and the
 * text built by createStartTimeContent and createFinishTimeContent is what tryResolveTimeContent
 * parses back.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.executor.TaskFailed;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.history.impl.InputContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.history.impl.SubResultContent;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.ValueProviderUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 工具类
 */
public class Utils {

	public static final String DAILY_DIR_NAME_FORMATTER = "yyyy-MM-dd";
	/**
	 * Second precision: a time written with this pattern loses its milliseconds, so parsing it
	 * back gives the time truncated to the second.
	 */
	public static final String DATE_FORMATTER = "yyyy-MM-dd HH:mm:ss";

	public static final String HISTORY_DIR_NAME = "history";
	public static final String CONTENT_TAG_TEMPLATE = "[{}]";

	public static final String NAME = "name";
	public static final String ID = "id";

	public static final String HISTORY_FILE_SUFFIX = ".log";
	public static final String INDEX_FILE_SUFFIX = ".index";

	public static final String HISTORY_FILE_SUFFIX_NAME = "log";
	public static final String INDEX_FILE_SUFFIX_NAME = "index";

	/**
	 * First element of the tuple returned by tryResolveTimeContent, telling a start line from a
	 * finish line.
	 */
	public static final int STATUS_START = 1;
	public static final int STATUS_FINISH = 2;

	/**
	 * These prefixes are written by the create*TimeContent methods and matched by
	 * tryResolveTimeContent; changing them means lines in existing files are no longer recognized.
	 */
	public static final String START = "started at:";
	public static final String FINISH = "finished at:";

	public static final String SUCCEEDED = "succeeded";
	public static final String FAILED = "failed";

	/**
	 * Content tags whose tag and text always go on separate lines in entryToSegment, even when the
	 * text is a single line.
	 */
	private static final List<String> sectionTags = Stream
			.of("header", "inputs", "result", "exception", "executionTags")
			.collect(Collectors.toList());

	private Utils() {
		// 工具类
	}

	/**
	 * <pre>
	 * 	根据传入的日志等级，筛选出需要展示的日志条目。
	 * 	返回数组由 arrayBuilder 创建。
	 * </pre>
	 *
	 * @param allEntries     所有条目
	 * @param levelProvider  日志条目日志等级提供方法
	 * @param arrayBuilder   数组初始化方法
	 * @param enabledLevels  启用的日志等级
	 * @param <T>            日志条目类型
	 * @return 筛选后可用的日志条目列表
	 */
	public static <T extends IHistoryEntry> T[] getEnabledEntries(T[] allEntries,
																  Function<T, Level> levelProvider,
																  IntFunction<T[]> arrayBuilder,
																  Level... enabledLevels) {
		// A null or empty level list means no filtering, and the given array itself is returned.
		if (ArrayUtil.isEmpty(enabledLevels)) {
			return allEntries;
		}
		// An entry is kept when its level equals any of the enabled levels; levelProvider is
		// called once per enabled level until one matches.
		return Stream.of(allEntries)
				.filter(entry -> {
					for (Level enabledLevel : enabledLevels) {
						if (enabledLevel.equals(levelProvider.apply(entry))) {
							return true;
						}
					}
					return false;
				}).toArray(arrayBuilder);
	}

	/**
	 * <pre>
	 * 	将待记录的日志条目组装成日志历史片段文本。将日志条目内容放在记录时间后面，并为其添加内容标记
	 * 例如:
	 *       [inputs]
	 * </pre>
	 *
	 * @param entry 待格式化的日志条目
	 * @return 维护至日志文件中的日志条目文本
	 */
	public static String entryToSegment(IHistoryEntry entry) {
		String timeLeadingLine = entry.getTimeLeadingLine();
		IHistoryContent content = entry.getContent();

		//检查日志等级是否可用
		boolean contentEnabled = Arrays.stream(ProcessManager.getHistoryManager().getEnabledLevels())
				.anyMatch(level -> entry.getLevel() == level);

		//不启用返回空文本
		if (!contentEnabled) {
			return "";
		}

		String contentText = content.contentToString();

		// Plain text content gets no tag and is written on the same line as the time, separated by
		// one space.
		if (content instanceof DefaultHistoryContent) {
			//将日志内容直接拼接在记录时间后
			return timeLeadingLine + " " + contentText;
		}

		//将日志内容拼接在记录时间后，并为其添加对应的内容标记
		StringBuilder sb = new StringBuilder(String.valueOf(timeLeadingLine));
		// The tag is looked up by the content's class; if there is none, only the time line is
		// written and the content text is dropped.
		String contentTag = HistoryContentFactory.instance().getContentTag(content.getClass());
		if (StringUtils.isNullOrEmpty(contentTag)) {
			return timeLeadingLine;
		}
		String separator = " ";
		// For example, an "inputs" tag gives time, line break, "[inputs]", line break, text. A tag
		// outside sectionTags with single-line text gives "time [tag] text". Any text holding a
		// line break also switches to the line-break layout.
		if (sectionTags.contains(contentTag)
				|| StrUtil.contains(contentText, System.lineSeparator())
				|| StrUtil.contains(contentText, "\n")) {
			separator = System.lineSeparator();
		}
		return sb.append(separator).append(StrUtil.format(CONTENT_TAG_TEMPLATE, contentTag)).append(separator).append(contentText).toString();
	}

	/**
	 * 解析日志内容中的表示流程开始或者结束的消息
	 *
	 * @param content 需解析的日志内容
	 * @return 使用二元组记录日志内容的标识（开始或者结束）与对应的日期
	 */
	public static Tuple2<Integer, Date> tryResolveTimeContent(IHistoryContent content) {
		// Any exception, for example an unparseable date, is logged, and null is returned, as it
		// is for non-plain content, empty text, or text starting with neither prefix.
		try {
			if (!(content instanceof DefaultHistoryContent)) {
				return null;
			}
			String text = ((DefaultHistoryContent) content).getContent();

			if (StringUtils.isNullOrEmpty(text)) {
				return null;
			}
			// The prefix is matched after trimming, and the text after its first occurrence is
			// trimmed and handed to DateUtil.parse.
			if (text.trim().startsWith(START)) {
				text = StrUtil.subAfter(text, START, false);
				text = text.trim();
				return new Tuple2<>(STATUS_START, DateUtil.parse(text));
			} else if (text.trim().startsWith(FINISH)) {
				text = StrUtil.subAfter(text, FINISH, false);
				text = text.trim();
				return new Tuple2<>(STATUS_FINISH, DateUtil.parse(text));
			}
		} catch (Exception e) {
			LoggerUtils.error(Utils.class, e);
		}
		return null;
	}

	/**
	 * 根据时间的毫秒值创建记录流程开始的内容体
	 *
	 * @param timeMills 对应的时间毫秒值
	 * @return 记录的内容对象
	 */
	public static DefaultHistoryContent createStartTimeContent(long timeMills) {
		// Produces START, a space and the time formatted with DATE_FORMATTER, which
		// tryResolveTimeContent reads back as STATUS_START.
		String timeMsg = START + " " + DateUtil.format(new Date(timeMills), DATE_FORMATTER);
		return new DefaultHistoryContent(timeMsg);
	}

	/**
	 * 根据时间的毫秒值创建记录流程结束的内容体
	 *
	 * @param timeMills 对应的时间毫秒值
	 * @return 记录的内容对象
	 */
	public static DefaultHistoryContent createFinishTimeContent(long timeMills) {
		String timeMsg = FINISH + " " + DateUtil.format(new Date(timeMills), DATE_FORMATTER);
		return new DefaultHistoryContent(timeMsg);
	}

	/**
	 * 获取指定流程节点的输入项的日志内容
	 *
	 * @param processItem 流程节点
	 * @return 日志内容
	 */
	public static InputContent getInputContent(IProcessItem processItem) {
		InputContent inputContent = new InputContent();

		// One item per input, in the order getInputs yields them; each value is summarized by
		// ValueProviderUtils as a string or array.
		for (IInput input : processItem.getProcess().getInputs()) {
			inputContent.addItem(
					input.getDataDefinition().getType(),
					input.getName(),
					input.getTitle(),
					// 输入值摘要
					ValueProviderUtils.valueToStringOrArray(processItem, input.getValueProvider(), input.getDataDefinition().getDataProperty())
			);
		}

		return inputContent;
	}

	/**
	 * 处理记录流程节点中需替换的内联变量的替换值
	 *
	 * @param processItem 流程节点
	 */
	public static void loggingInlineProcess(IProcessItem processItem) {
		// A null item is ignored; otherwise each input's provider is checked for inline values.
		if (processItem == null) {
			return;
		}

		processItem.getProcess().getInputs().forEach(input -> {
			IValueProvider valueProvider = input.getValueProvider();

			// A single-value provider is checked once, a collection provider once per non-null
			// item, and any other provider type is skipped.
			if (valueProvider instanceof ISingleValueProvider) {//普通输入
				ISingleValueProvider singleValueProvider = (ISingleValueProvider) valueProvider;
				loggingInline(processItem, input.getTitle(),
						singleValueProvider.getTextValue(),
						singleValueProvider.getValue());
			} else if (valueProvider instanceof ICollectionValueProvider) {//集合输入
				ICollectionValueProvider collectionValueProvider = (ICollectionValueProvider) valueProvider;
				for (int i = 0; i < collectionValueProvider.size(); i++) {
					ISingleValueProvider tempProvider = collectionValueProvider.getItem(i);
					if (tempProvider != null) {
						loggingInline(processItem, input.getTitle(),
								tempProvider.getTextValue(),
								tempProvider.getValue());
					}
				}
			}
		});
	}

	/**
	 * 记录内联类型，记录其变量名称，以及替换值
	 *
	 * @param processItem  流程节点
	 * @param inputTitle   输入名称
	 * @param textValue    输入值(变量名)
	 * @param replaceValue 替换值
	 */
	public static void loggingInline(IProcessItem processItem, String inputTitle, String textValue,
									 Object replaceValue) {
		// Only inline values are logged. The history is looked up by the current thread's name,
		// and nothing is logged when no running history is found or it has no parent lazy
		// operation. The message is passed as a supplier, so it is formatted only when the lazy
		// operation uses it.
		if (InlineParameterResolver.isInlineValue(processItem, textValue)) {
			Optional.ofNullable(ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName()))
					.map(IProcessHistory::getParent)
					.map(IWorkflowHistory::getLazyOperation)
					.ifPresent(lazyOperation -> lazyOperation.info(() -> StrUtil.format(CoreProperties.getString("String_inlineValue"), inputTitle, textValue, replaceValue)));
		}
	}

	/**
	 * 获取历史记录文件夹
	 *
	 * @param saveDir 历史文件夹的父级目录
	 * @return 历史记录文件夹
	 */
	public static File getHistoryDir(String saveDir) {
		// The result is the "history" subfolder under the absolute form of saveDir.
		return FileUtil.file(FileUtil.getAbsolutePath(saveDir), HISTORY_DIR_NAME);
	}

	/**
	 * 创建指定任务的日志子过程结果项
	 *
	 * @param result     任务结果信息
	 * @param parentFrom 父任务的标题
	 * @return 子过程结果项的内容
	 */
	public static IHistoryContent createProcessSubResultContent(TaskResult result, String parentFrom) {
		// A null result gives null and no content.
		if (result == null) {
			return null;
		}
		IWorkflowItem workflowItem = result.getTaskNode().getWorkflowItem();
		SubResultContent subResultContent = new SubResultContent();
		subResultContent.setSubProcessId(workflowItem.getId());
		subResultContent.setSubProcessFrom(parentFrom);
		subResultContent.setStatus(TaskResult.getStatusText(result.getStatus()));
		// Error info is attached only for failed tasks; a missing process or missing error info
		// skips the step.
		if (result instanceof TaskFailed) {
			com.torrerio.sps.core.Optional.ofNullable((IProcessItem) workflowItem).map(IProcessItem::getProcess)
					.map(IProcess::getErrorInfo)
					.ifPresent(subResultContent::setErrorInfo);
		}
		// The task's workflow item is treated as a process item here, and its outputs are appended
		// to the same content object, which is returned.
		return getHistoryContent((IProcessItem) workflowItem, subResultContent);
	}

	/**
	 * 创建流程节点的输出内容
	 *
	 * @param workflowItem  流程节点
	 * @param resultContent 子过程结果输出项
	 * @return 流程的输出内容
	 */
	public static IHistoryContent getHistoryContent(IProcessItem workflowItem, ResultContent resultContent) {
		// Only outputs that are OutputReferenceDataItem are recorded, each under its output key;
		// resultContent is filled in place and returned.
		for (IDataItem item : workflowItem.getOutputDataItems()) {
			if (item instanceof OutputReferenceDataItem) {
				resultContent.addItem(
						item.getDataDefinition().getType(),
						((OutputReferenceDataItem) item).getOutputKey(),
						item.getTitle(),
						ValueProviderUtils.valueToStringOrArray(item.getValueProvider(), item.getDataDefinition().getDataProperty())
				);
			}
		}
		return resultContent;
	}
}
