/*
 * Rebuilds a workflow history from text segments, each an array of lines whose first line starts
 * with bracketed time, level and optional process type and name. createWorkflowHistory turns the
 * header segment into a new history, readModel extracts the model block, and resolveSegment adds
 * each later segment to the workflowHistory field, which the subclass must set before calling it.
 * Content text becomes typed content through HistoryContentFactory when it starts with a known
 * tag.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.history.impl.WorkflowHistoryImpl;
import com.torrerio.sps.core.history.impl.WorkflowModelContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.Tuple4;
import com.torrerio.sps.core.utils.Tuple6;

import java.util.Date;

public abstract class AbstractWorkflowHistoryReader {
	protected IWorkflowHistory workflowHistory;

	protected IWorkflowHistory createWorkflowHistory(String[] headerSegment) {
		if (ArrayUtil.isEmpty(headerSegment)) {
			return null;
		}
		Tuple6<Date, Level, Level, String, String, String[]> segmentHeader = parseSegmentHeader(headerSegment);
		if (segmentHeader == null) {
			return null;
		}
		// The local variable shadows the field; the caller gets the new history and decides
		// whether to store it in the field.
		IWorkflowHistory workflowHistory = new WorkflowHistoryImpl();
		workflowHistory.setEditable(true);
		IHistoryContent content = parseContent(segmentHeader.o6());
		// A header segment whose content is not HeaderContent yields no history; its name and id
		// values become the workflow name and id.
		if (!(content instanceof HeaderContent)) {
			return null;
		}
		workflowHistory.setWorkflowName(((HeaderContent) content).getValue("name"));
		workflowHistory.setId(((HeaderContent) content).getValue("id"));
		workflowHistory.addContent(content, segmentHeader.o2(), segmentHeader.o3(),
				segmentHeader.o1().getTime());
		return workflowHistory;
	}

	private String joinLines(String[] contentLines) {
		if (ArrayUtil.isEmpty(contentLines)) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		for (String contentLine : contentLines) {
			// Lines are joined with the platform separator, with none before the first or after
			// the last.
			if (result.length() > 0) {
				result.append(System.lineSeparator());
			}
			result.append(contentLine);
		}
		return result.toString();
	}

	protected Tuple4<Long, Level, Level, WorkflowModelContent> readModel(String[] segment) {
		if (ArrayUtil.isEmpty(segment)) {
			return null;
		}
		Tuple6<Date, Level, Level, String, String, String[]> segmentHeader = parseSegmentHeader(segment);
		if (segmentHeader == null || segmentHeader.o1() == null || segmentHeader.o2() == null) {
			return null;
		}
		WorkflowModelContent content = new WorkflowModelContent();
		String readModelContent = joinLines(segmentHeader.o6());
		// Only the text after the first "[model]" marker is read, trimmed; if the marker is
		// missing subAfter gives an empty string.
		content.readContent(StrUtil.subAfter(readModelContent, "[model]", false).trim());
		return new Tuple4<>(segmentHeader.o1().getTime(), segmentHeader.o2(),
				segmentHeader.o3(), content);
	}

	protected void resolveSegment(String[] segment) {
		if (ArrayUtil.isEmpty(segment)) {
			return;
		}
		Tuple6<Date, Level, Level, String, String, String[]> segmentHeader = parseSegmentHeader(segment);
		if (segmentHeader == null || segmentHeader.o1() == null || segmentHeader.o2() == null ||
				ArrayUtil.isEmpty(segmentHeader.o6())) {
			return;
		}
		// Without both a process type and name the segment is plain workflow content; with both
		// the factory builds an entry, and a process entry also receives the parsed content.
		if (StringUtils.isNullOrEmpty(segmentHeader.o4()) || StringUtils.isNullOrEmpty(segmentHeader.o5())) {
			addSegmentContent(segmentHeader.o6(), segmentHeader.o2(), segmentHeader.o3(),
					segmentHeader.o1());
		} else {
			IHistoryEntry entry = HistoryEntryFactory.instance().newEntry(segmentHeader.o1(), segmentHeader.o2(),
					segmentHeader.o3(), segmentHeader.o4(), segmentHeader.o5());
			if (entry == null) {
				return;
			}
			if (entry instanceof ProcessEntry) {
				resolveProcessEntry(segmentHeader.o6(), (ProcessEntry) entry);
			}
			this.workflowHistory.add(entry);
		}
	}

	private void addSegmentContent(String[] segment, Level level, Level displayLevel, Date date) {
		if (ArrayUtil.isEmpty(segment) || level == null || date == null) {
			return;
		}
		IHistoryContent content = parseContent(segment);
		if (content != null) {
			this.workflowHistory.addContent(content, level, displayLevel, date.getTime());
		}
	}

	private void resolveProcessEntry(String[] contentSegment, ProcessEntry entry) {
		if (ArrayUtil.isEmpty(contentSegment) || entry == null) {
			return;
		}
		IHistoryContent content = parseContent(contentSegment);
		if (content == null) {
			return;
		}
		String processId = entry.getId();
		IProcessHistory processHistory = this.workflowHistory.getProcessHistory(processId);
		// The first header content seen for a process id creates its process history; later
		// headers for the same id do not replace it.
		if (processHistory == null && content instanceof HeaderContent) {
			this.workflowHistory.newProcessHistory(processId, (HeaderContent) content);
		}
		entry.setContent(content);
	}

	private Tuple6<Date, Level, Level, String, String, String[]> parseSegmentHeader(String[] segment) {
		if (ArrayUtil.isEmpty(segment)) {
			return null;
		}
		String lineHeader = segment[0];
		// Every bracketed piece of the line is collected; for "[time] [INFO|WARN] [task] [p1]
		// done" splits are the time, INFO|WARN, task and p1, giving level INFO, display WARN, type
		// task and name p1.
		String[] splits = StrUtil.subBetweenAll(lineHeader, "[", "]");
		if (ArrayUtil.isEmpty(splits) || splits.length < 2) {
			return null;
		}
		DateTime date;
		try {
			date = DateUtil.parse(splits[0], "yyyy-MM-dd HH:mm:ss");
		} catch (Exception exp) {
			return null;
		}

		// 处理级别
		String[] levelSplits = splits[1].split("\\|");
		Level level = Level.INFO;
		Level displayLevel = Level.INFO;
		if (ArrayUtil.isNotEmpty(levelSplits)) {
			// Level.valueOf accepts only exact enum names; with a single name, both levels take
			// it.
			level = Level.valueOf(levelSplits[0]);
			if (levelSplits.length > 1) {
				displayLevel = Level.valueOf(levelSplits[1]);
			} else {
				displayLevel = level;
			}
		}

		// process type and process name
		String processType = null;
		String processName = null;
		if (splits.length >= 4) {
			processType = splits[2];
			processName = splits[3];
		}

		// 处理内容
		String firstSegment = splits[splits.length >= 4 ? 3 : 1];
		String contentLine = StrUtil.subAfter(lineHeader, "[" + firstSegment + "]", false);
		String[] contents;
		if (!StringUtils.isNullOrEmpty(contentLine)) {
			contents = new String[segment.length];
			contents[0] = contentLine;
			System.arraycopy(segment, 1, contents, 1, segment.length - 1);
		} else {
			// A header line with nothing after its brackets is dropped, so content is only the
			// following lines, possibly none.
			int contentLen = segment.length - 1;
			contents = new String[contentLen];
			System.arraycopy(segment, 1, contents, 0, segment.length - 1);
		}
		return new Tuple6<>(date, level, displayLevel, processType, processName, contents);
	}

	private IHistoryContent parseContent(String[] content) {
		if (ArrayUtil.isEmpty(content)) {
			return null;
		}
		String contentBody = this.joinLines(content);
		if (StringUtils.isNullOrEmpty(contentBody)) {
			return null;
		}
		contentBody = contentBody.trim();
		// The tag is the text inside the first bracket pair; unknown tags, or a known tag not at
		// the start, give DefaultHistoryContent holding the whole trimmed text.
		String tag = StrUtil.subBetween(contentBody, "[", "]");
		if (!HistoryContentFactory.instance().validateTag(tag)) {
			return new DefaultHistoryContent(contentBody);
		}

		if (StrUtil.startWith(contentBody, "[" + tag + "]")) {
			String innerContent = StrUtil.subAfter(contentBody, "[" + tag + "]", false);
			// A known tag with nothing after it yields no content at all.
			if (StringUtils.isNullOrEmpty(innerContent)) {
				return null;
			}
			return HistoryContentFactory.instance().createContent(tag, innerContent.trim());
		} else {
			return new DefaultHistoryContent(contentBody);
		}
	}
}
