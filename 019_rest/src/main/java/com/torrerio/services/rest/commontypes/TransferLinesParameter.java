/*
 * Parses a JSON array string into TransferLine objects and converts them to the component type. A
 * null or malformed input only sets isInvalidValue and leaves lines null.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.rest.util.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;

  /**
	 * 
	 * <p>
 	 * 表示名称：TransferLinesParameter </p>
 	 * <p>
 	 * 表示描述：描述公交换乘方案，指定该方案涉及到的一系列换乘节点。
	*/
public class TransferLinesParameter{
	public boolean isInvalidValue = false;
	public TransferLine[] lines;
	public TransferLinesParameter(String lines){
		if(null!=lines){
			lines=lines.trim().replace(" ", "");
			JsonConverter jsonConverter = new JsonConverter();
			try{
				JSONArray array = new JSONArray(lines);
				// The constructor parameter shadows the field, so this.lines is needed to store
				// the result.
				this.lines = (TransferLine[]) jsonConverter.toArray(array, TransferLine.class);
			} catch (JSONException e) {
				this.isInvalidValue = true;
			}
		}else{
			this.isInvalidValue = true;
		}
	}
	public com.torrerio.services.components.commontypes.TransferLine[] toCommonType(){
		// Invalid input therefore yields null, not an empty array.
		if (null == this.lines) {
			return null;
		}
		com.torrerio.services.components.commontypes.TransferLine[] newLines = new com.torrerio.services.components.commontypes.TransferLine[this.lines.length];
		for (int i=0;i<newLines.length;i++) {
			// Each element is converted one at a time, so the array keeps its order and length.
			newLines[i] = this.lines[i].toCommonType();
		}
		return newLines;
	}
}
