/*
 * Rebuilds a workflow history from a log file split into segments, each opening with a line whose
 * bracketed text parses as a date. read takes the header and model segments through readHeader,
 * then hands each later segment to resolveSegment until none remain. currentLine carries the line
 * that ended one segment into the next, so one instance must read one file at a time.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.date.DateException;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.AbstractWorkflowHistoryReader;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.Tuple4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作流历史信息，文件读取类
 */
public class HistoryFileReader extends AbstractWorkflowHistoryReader {

    // 当前读取到的行
    private String currentLine;

    /**
     * 构造函数
     */
    public HistoryFileReader() {
        currentLine = null;
    }

    public IWorkflowHistory read(File file) {
        BufferedReader reader = null;
        try {
            if (!FileUtil.exist(file)) {
                return null;
            }
            reader = new BufferedReader(new FileReader(file));

            currentLine = reader.readLine();
            // Cleared first because readHeader returns at once when a history is already set,
            // which would otherwise reuse one from an earlier file.
            this.workflowHistory = null;
            this.readHeader(reader);

            if (this.workflowHistory == null) {
                return null;
            }

            while (true) {
                String[] segment = readSegment(reader);
                // An empty segment, which is what end of file yields, ends the loop.
                if (ArrayUtil.isEmpty(segment)) {
                    break;
                }
                this.resolveSegment(segment);
            }
            return this.workflowHistory;

        } catch (Exception e) {
            LoggerUtils.error(HistoryFileReader.class, e);
            return null;

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LoggerUtils.error(HistoryFileReader.class, e);
                }
            }
            // finally runs on every path, including the early null returns, so any created history
            // is locked against edits and currentLine is reset.
            if (this.workflowHistory != null) {
                this.workflowHistory.setEditable(false);
            }
            currentLine = null;
        }
    }

    public IWorkflowHistory read(String filePath) {
        return this.read(new File(filePath));
    }

    /**
     * 读取一段
     * @return 是时间戳行为开始，且时间戳行不读入
     */
    private String[] readSegment(BufferedReader reader) {
        // The segment starts with the line left pending from the previous call. For lines [T1] a,
        // b, [T2] c, the first call returns [T1] a and b, keeping [T2] c pending, and the next
        // returns [T2] c.
        List<String> tempSegment = new ArrayList<>();
        if (currentLine != null) {
            tempSegment.add(currentLine);
        }

        String line;
        while (true) {
            try {
                line = reader.readLine();
                currentLine = line;
                if (line == null || this.isTimestampLine(line)) {
                    break;
                }
                tempSegment.add(line);

            } catch (IOException e) {
                LoggerUtils.error(HistoryFileReader.class, e);
                currentLine = null;
                break;
            }
        }
        return tempSegment.toArray(new String[0]);
    }

    /**
     * 读取首部
     *
     * @param reader
     */
    private void readHeader(BufferedReader reader) {
        if (this.workflowHistory != null) {
            return;
        }

        String[] segment = readSegment(reader);
        this.workflowHistory = this.createWorkflowHistory(segment);

        if (this.workflowHistory != null) {
            String[] models = readSegment(reader);
            // 解析模型
            Tuple4<Long, Level, Level, WorkflowModelContent> wfModel = this.readModel(models);
            // Without a model the history is kept without one, and read still goes on to the
            // remaining segments.
            if (wfModel == null) {
                return;
            }
            this.workflowHistory.setModel(wfModel.o4().getModel());
            this.workflowHistory.addContent((IHistoryContent) wfModel.o4(), wfModel.o2(), wfModel.o3(), wfModel.o1());
        }
    }

    /**
     * 判断是否是时间戳行
     *
     * @return 是否是时间戳行
     */
    private boolean isTimestampLine(String line) {
        if (StringUtils.isNullOrEmpty(line)) {
            return false;
        }

        // Only the text between the first [ and the next ] is tried as a date; a DateException
        // counts as not a timestamp.
        String time = CharSequenceUtil.subBetween(line, "[", "]");
        try {
            return DateUtil.parse(time) != null;
        } catch (DateException e) {
            return false;
        }
    }
}
