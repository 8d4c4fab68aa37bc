/*
 * Converts an OrderByField, a field name plus a sort direction, to and from a JSON string with the
 * keys field and seq. The direction is delegated to the shared OrderBySeqEnum-to-String convertor.
 * The constructor also registers both properties, with localized captions, with the bean-to-JSON
 * base class.
 */
package com.torrerio.iobjects.processes.data.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.data.datasetprocess.OrderByField;
import com.torrerio.iobjects.processes.data.datasetprocess.OrderBySeqEnum;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.sps.core.utils.beans.BeanToJsonStringConvertor;

import java.util.HashMap;
import java.util.Map;

public class OrderByFieldConvertor extends BeanToJsonStringConvertor<OrderByField> {
    /**
     * Looked up once when the class loads and shared by every instance; both directions go through
     * it, so the stored seq text is whatever that convertor writes.
     */
    private static IConvertor<OrderBySeqEnum,String> seqConvertor = Convertors.instance().find(OrderBySeqEnum.class,String.class);
    public OrderByFieldConvertor(){
        addProperty("field", InternalResource.getString("Caption_OrderByFileds"),"", String.class);
        addProperty("seq", InternalResource.getString("Caption_OrderByFiledsSeq"),"", OrderBySeqEnum.class);
    }

    @Override
    public Class<OrderByField> getSourceType() {
        return OrderByField.class;
    }

    @Override
    protected String internalValueTo(OrderByField orderByField) {
        if (orderByField == null) {
            return "";
        }
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("field", orderByField.getField());
        objectMap.put("seq", seqConvertor.valueTo(orderByField.getSeq()));

        return JSONObject.toJSONString(objectMap);
    }

    @Override
    protected OrderByField internalValueOf(String s) {
        // Unlike writing, a null or empty string reads back as a fresh OrderByField with its
        // default values rather than null.
        OrderByField orderByField = new OrderByField();
        if (StringUtils.isNullOrEmpty(s)) {
            return orderByField;
        }
        JSONObject jsonObject = JSONObject.parseObject(s);
        orderByField.setField(jsonObject.getString("field"));
        orderByField.setSeq(seqConvertor.valueOf(jsonObject.getString("seq")));
        return orderByField;
    }
}
