/*
 * Serializable pairing of one chart acronym with the dataset types available under it, held in a
 * concrete ArrayList.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 海图缩略名及其数据集类型
 */
public class ChartAcronymInfo implements Serializable {
    private static final long serialVersionUID = -3857203514321549310L;

    /**
     * 对应缩略名下的可用数据集类型，不为空
     */
    public ArrayList<DatasetType> datasetTypes;

    /**
     * 对应缩略名
     */
    public String acronym;
}
