/*
 * Static helpers that build XMLNodeImpl trees. createDocument makes the "#document" root holding
 * the XML declaration, and the other methods create nodes and attach them to a given parent. Each
 * writeChildNode overload returns the new child so that callers can nest further calls on it.
 * Element and attribute values pass through the XMLNodeImpl constructor and are escaped there.
 */
package com.torrerio.services;

public class XMLWriter{
    /***********************************************************************************************************
     * 功能描述：将当前的父节点生成子节点，并把当前节点返回
     **********************************************************************************************************/

    public static Node writeChildNode(Node parent, String name, String value){
        // A null value yields an element with no text, which renders self-closing unless children
        // are added later.
        Node child = new XMLNodeImpl(name, value);
        parent.appendChild(child);
        return child;
    }

    /***********************************************************************************************************
     * 功能描述：用属性值列表组成属性子节点
     **********************************************************************************************************/
    public static void writeAttributes(Node node, String[] names, String[] value){
        if(names == null){
            throw new IllegalArgumentException("Attribute names must not be null");
        }

        // The value array may be null as a whole, in which case every attribute gets "". For
        // example, names {"id","type"} with a null value array give id="" type="".
        if((value != null) && (names.length != value.length)){
            throw new IllegalArgumentException("Length of attribute values not equals length of attribute names");
        }

        for(int i = 0;i < names.length;i++){
            String attributeValue = "";
            // A single null entry also becomes "", so no attribute is ever written without a
            // value.
            if((value != null) && (value[i] != null)){
                attributeValue = value[i];
            }

            node.appendAttribute(new XMLNodeImpl(names[i], attributeValue));
        }
    }

    /***********************************************************************************************************
     * 功能描述：将数组中的节点值组成子节点
     **********************************************************************************************************/
    public static void writeChildNodes(Node parent, String tagName, String[] values){
        if(values == null){
            throw new IllegalArgumentException("Node values for node " + tagName + "must not be null");
        }

        for(int i = 0;i < values.length;i++){
            // Creates one sibling per value, all with the same tag. For example, tag "li" with
            // values {"a","b"} gives <li>a</li><li>b</li>, and a null entry gives <li />.
            parent.appendChild(new XMLNodeImpl(tagName, values[i]));
        }
    }

    /***********************************************************************************************************
     * 功能描述：将当前的父节点生成子节点，并把当前节点返回
     **********************************************************************************************************/
    public static Node writeChildNode(Node parent, String tagName, String[] names, String[] value){
        Node child = new XMLNodeImpl(tagName);
        // Attributes are added before the child is attached, and they appear in the order of the
        // names array.
        writeAttributes(child, names, value);
        parent.appendChild(child);
        return child;
    }

    /***********************************************************************************************************
     * 功能描述：将当前的父节点生成子节点，并把当前节点返回
     **********************************************************************************************************/
    public static Node writeChildNode(Node parent, String tagName){
        Node child = new XMLNodeImpl(tagName);
        parent.appendChild(child);
        return child;
    }

    /***********************************************************************************************************
     * 功能描述：创建当前的document结点 
     ***********************************************************************************************************/
    public static Node createDocument(String version, String encoding){
        // The value is set with setValue, so the declaration is not escaped. For example, version
        // "1.0" and encoding "UTF-8" give <?xml version="1.0" encoding="UTF-8"?>.
        Node root = new XMLNodeImpl("#document");
        StringBuffer sb = new StringBuffer("<?xml version=\"");
        sb.append(version);
        sb.append("\" encoding=\"").append(encoding);
        sb.append("\"?>");
        root.setValue(sb.toString());
        return root;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private XMLWriter(){

    }
}
