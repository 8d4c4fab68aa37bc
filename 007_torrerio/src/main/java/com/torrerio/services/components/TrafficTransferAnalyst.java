/*
 * Declares public transit transfer analysis over named transit network datasets, where each query
 * takes the dataset name first. Transfer solutions and single paths can be requested from start
 * and end coordinates or from stop IDs, and stops can be looked up by keyword.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;

import java.util.List;

public interface TrafficTransferAnalyst {

    /**
     * @return 返回公交换乘分析服务作用的公交网络数据集名称列表
     */
    public List<String> getNames();

    public TransferSolutions findTransferSolutions(String name, Point2D start, Point2D end,
            TrafficTransferAnalystParameter parameter);

    public TransferSolutions findTransferSolutions(String name, long startStopID,
            long endStopID, TrafficTransferAnalystParameter parameter);

    /**
     * Unlike findTransferSolutions, the caller supplies the lines to ride and gets back a single
     * guide rather than a set of solutions.
     */
    public TransferGuide findTransferPath(String name, Point2D start, Point2D end, TransferLine[] specifiedTransferLines);

    public TransferGuide findTransferPath(String name, long startStopID,
            long endStopID, TransferLine[] specifiedTransferLines);

    public TransferStopInfo[] findStopsByKeyWord(String name, String keyword,
            boolean isFilterPTOD);

}
