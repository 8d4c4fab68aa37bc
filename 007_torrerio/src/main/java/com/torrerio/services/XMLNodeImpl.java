/*
 * An in-memory XML tree that serializes itself. Each node holds a name, an optional text value,
 * and ordered lists of attribute nodes and child nodes. A node named "#document" (matched ignoring
 * case) acts as the root: it writes its value verbatim and then its children, and it can never be
 * appended to another node. Other nodes render as an element, as a "<?...?>" instruction when the
 * name starts with "?", or as a self-closing tag when they have neither children nor a value.
 * toString collects the text in a StringBuffer, while writeToStream walks the same tree straight
 * into a UTF-8 writer.
 */
package com.torrerio.services;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

class XMLNodeImpl implements Node{
    /***********************************************************************************************************
     * 声明XMLNodeImpl类的私有成员变量
     **********************************************************************************************************/
    /** 节点名 */
    private String name;
    /** 节点值 */
    private String value;
    /** 子节点集合 */
    private List<Node> children;
    /** 属性节点集合 */
    private List<Node> attributes;

    /***********************************************************************************************************
     * XMLNodeImpl构造方法
     * @param name 完整的节点名，即包含命名空间的名字。
     **********************************************************************************************************/
    public XMLNodeImpl(String name){
        // A null value means no text, so the node renders as a self-closing tag unless children
        // are added.
        this(name, null);
    }

    /***********************************************************************************************************
     * @param name 完整的节点名，即包含命名空间的名字。
     * @param  value  节点值
     **********************************************************************************************************/
    public XMLNodeImpl(String name, String value){
        // Names made only of whitespace are rejected too, but an accepted name is stored
        // untrimmed.
        if(name == null || name.trim().length() == 0){
            throw new IllegalArgumentException("Node name must not be null");
        }

        if(value != null){
            // Escaping happens only here, and & must be replaced first so the entities added
            // afterwards are not escaped again. For example, "a<b" becomes "a&lt;b", but replacing
            // & last would turn it into "a&amp;lt;b". Attributes are written inside double quotes,
            // so escaping the double quote keeps an attribute value enclosed.
            this.value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        this.name = name;
        this.children = new LinkedList<Node>();
        this.attributes = new LinkedList<Node>();
    }

    /***********************************************************************************************************
     * 为属性结点做为叶子结点添加进去。
     **********************************************************************************************************/
    public void appendAttribute(Node node){
        if(node == null){
            throw new IllegalArgumentException("Attribute must not be null");
        }

        // The root check ignores case, so "#Document" is refused as well.
        if(node.getName().equalsIgnoreCase("#document")){
            throw new IllegalArgumentException("Root node can not be appended");
        }

        // Only the name and value of an attribute node are rendered, and its own children and
        // attributes are ignored.
        this.attributes.add(node);
    }

    /***********************************************************************************************************
     * 返回节点名，即包含命名空间名字
     **********************************************************************************************************/
    public String getName(){
        return this.name;
    }

    /***********************************************************************************************************
     * 功能描述：设置节点名
     **********************************************************************************************************/
    public void setName(String name){
        // Unlike the constructor, this setter does not check for a blank name.
        this.name = name;
    }

    /***********************************************************************************************************
     * 功能描述：返回节点值
     **********************************************************************************************************/
    public String getValue(){
        return this.value;
    }

    /***********************************************************************************************************
     * 功能描述：设置节点值 
     **********************************************************************************************************/
    public void setValue(String value){
        // Stored as given, without escaping. createDocument relies on this to keep the quotes and
        // angle brackets of the XML declaration.
        this.value = value;
    }

    /***********************************************************************************************************
     * 功能描述：按照节点的顺序，转换成String类型的节点
     **********************************************************************************************************/
    private void appendToBuffer(StringBuffer sb){
        if(this.name.equalsIgnoreCase("#document")){
            sb.append(getValue());
            for(int i = 0;i < this.children.size();i++){
                // The cast requires every child to be an XMLNodeImpl, and appending any other Node
                // implementation leads to ClassCastException here.
                XMLNodeImpl childNode = (XMLNodeImpl)this.children.get(i);
                childNode.appendToBuffer(sb);
            }
        }else{
            sb.append("<").append(this.name);
            for(int i = 0;i < this.attributes.size();i++){
                Node attribute = this.attributes.get(i);
                sb.append(" ");
                sb.append(attribute.getName());
                sb.append("=\"");
                sb.append(attribute.getValue());
                sb.append("\"");
            }

            // A processing instruction keeps only its name and attributes. For example, the name
            // "?xml-stylesheet" with attribute href="a.xsl" gives <?xml-stylesheet href="a.xsl"?>,
            // and its value and children are never written.
            if(this.name.startsWith("?")){
                sb.append("?>");
            }else if((this.children.size() == 0) && (this.value == null)){
                sb.append(" />");
            }else{
                sb.append(">");

                // Text is written before the children. For example, name "p" with value "hi" and a
                // child "b" gives <p>hi<b /></p>.
                if(this.value != null){
                    sb.append(this.value);
                }

                for(int i = 0;i < this.children.size();i++){
                    XMLNodeImpl childNode = (XMLNodeImpl)this.children.get(i);
                    childNode.appendToBuffer(sb);
                }
                sb.append("</").append(this.name).append(">");
            }
        } 
    }
    
    public Node getNode(int index){
        // An out-of-range index throws IndexOutOfBoundsException from the list.
        return this.children.get(index);
    }

    public Node appendChild(Node node){
        if(node == null){
            throw new IllegalArgumentException("Node must not be null");
        }

        if(node.getName().equalsIgnoreCase("#document")){
            throw new IllegalArgumentException("Root node can not be appended");
        }

        this.children.add(node);

        // Returns the argument so that callers can keep building on the child.
        return node;
    }

    public Node getAttribute(int index){
        return this.attributes.get(index);
    }

    public int getAttributeCount(){
        return this.attributes.size();
    }

    public int getNodeCount(){
        return this.children.size();
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        // Recursion depth equals the depth of the tree.
        appendToBuffer(sb);
        return sb.toString();
    }

    /***********************************************************************************************************
     * 功能描述：按照节点的顺序，将当前节点及其子节点写入字符流
     **********************************************************************************************************/
    private void writeToWriter(OutputStreamWriter writer) throws IOException{
        if(this.name.equalsIgnoreCase("#document")){
            writer.write(getValue());
            for(int i = 0;i < this.children.size();i++){
                XMLNodeImpl childNode = (XMLNodeImpl)this.children.get(i);
                childNode.writeToWriter(writer);
            } 
        }else{
            writer.write("<" + this.name);
            for(int i = 0;i < this.attributes.size();i++){
                Node attribute = this.attributes.get(i);
                writer.write(" ");
                writer.write(" ");
                writer.write(attribute.getName());
                writer.write("=\"");
                writer.write(attribute.getValue());
                writer.write("\"");
            }
            
            if(this.name.startsWith("?")){
                writer.write("?>");
            }else if((this.children.size() == 0) && (this.value == null)){
                writer.write(" />");
            }else{
                writer.write(">");

                if(this.value != null){
                    writer.write(this.value);
                }

                for(int i = 0;i < this.children.size();i++){
                    XMLNodeImpl childNode = (XMLNodeImpl)this.children.get(i);
                    childNode.writeToWriter(writer);
                }
                writer.write("</");
                writer.write(this.name);
                writer.write(">");
            }
        } 
    }

    public void writeToStream(OutputStream stream) throws IOException{
        // Always encodes as UTF-8, whatever encoding the root's declaration names.
        OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
        writeToWriter(writer);

        // Flushes but does not close the writer, so the caller's stream stays open and remains
        // owned by the caller.
        writer.flush();
    }
}
