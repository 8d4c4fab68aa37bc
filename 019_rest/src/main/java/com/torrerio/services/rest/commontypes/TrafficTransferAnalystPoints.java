package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.util.JsonConverter;

import org.json.JSONException;

/**
 * Parses a request string into either a Point2D array or an ID array, and records in the public
 * flags which one it got, or whether the value was absent or unreadable.
 */
public class TrafficTransferAnalystPoints{
    /** 表示点列表是否存在 */
    public boolean isExist = true;
    /** 指定描述的点是否非法 */
	public boolean isInvalidValue = false;
	/** 指定描述类型是否为id */
	public boolean isID = false;
	/** 指定描述类型是否为点 */
	public boolean isPoints = false;
	public Point2D[] points;
	public long[] ids;
	public static final String DEFAULT_VALUE = "TrafficTransferAnalystPointsnotexist";
	public TrafficTransferAnalystPoints (String pJsonString) {
		if (null != pJsonString) {
			// Every space is removed, including spaces inside the JSON, so "[ {" still reads as
			// "[{".
			pJsonString = pJsonString.trim().replace(" ", "");
			// The sentinel means no points were supplied, so isExist goes false and no parsing
			// happens.
			if (DEFAULT_VALUE.equals(pJsonString)) {
				this.isExist = false;
				return;
			}
			JsonConverter jsonConverter = new JsonConverter();
			try {
				// "[{" 开头为点对象数组，否则 "[" 开头为 ID 数组
				if (pJsonString.startsWith("[{")) {
					points = jsonConverter.to(pJsonString, Point2D[].class);
					isPoints = true;
				}else if (pJsonString.startsWith("[")) {
					ids = jsonConverter.to(pJsonString, long[].class);
					isID = true;
				}else {
					this.isInvalidValue = true;
				}
			}catch (JSONException e) {
				this.isInvalidValue = true;
			}		
		}else{
			this.isExist = false;
		}
	}
}
