package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.util.ArrayList;

/**
 * Queries over the records of vector datasets.
 */
public class SqlUtilities {

    private SqlUtilities() {
    }

    /**
     * Returns each distinct value of the field once, in the order the grouped query gives them. A
     * null value is returned as the empty string.
     */
    public static ArrayList<Object> getAllValue(DatasetVector dataset, String fieldName) {
        ArrayList<Object> values = new ArrayList<>();
        QueryParameter parameter = new QueryParameter();
        parameter.setCursorType(CursorType.STATIC);
        parameter.setHasGeometry(false);
        parameter.setResultFields(new String[]{fieldName});
        parameter.setGroupBy(new String[]{fieldName});
        Recordset recordset = dataset.query(parameter);
        try {
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                Object value = recordset.getFieldValue(fieldName);
                values.add(value == null ? "" : value);
                recordset.moveNext();
            }
        } finally {
            recordset.dispose();
        }
        return values;
    }
}
