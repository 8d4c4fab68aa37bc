/*
 * Holds a NamespaceMsg as three mutable strings and converts it to and from a complete FlatBuffers
 * byte array by calling NamespaceMsg.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class NamespaceMsgT {
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getNamespaceTitle() {
    return namespaceTitle;
  }

  public void setNamespaceTitle(String namespaceTitle) {
    this.namespaceTitle = namespaceTitle;
  }

  public String getNamespaceDescription() {
    return namespaceDescription;
  }

  public void setNamespaceDescription(String namespaceDescription) {
    this.namespaceDescription = namespaceDescription;
  }

  public NamespaceMsgT(){

  }
  /** Namespace */
  private  String namespace = null;
  /** Namespace 标题 */
  private  String namespaceTitle = null;
  /** Namespace 描述 */
  private  String namespaceDescription = null;

  /**
   * ByteBuffer.wrap shares the array without copying and starts at position 0, so the root offset
   * comes from the first four bytes. unpack decodes every string at once, so the result does not
   * depend on the array afterwards.
   */
  public  static  NamespaceMsgT deserializeFromBinary(byte[] fbBuffer) {
    return NamespaceMsg.getRootAsNamespaceMsg(ByteBuffer.wrap(fbBuffer)).unpack();
  }
  public  byte[] serializeToBinary() {
    FlatBufferBuilder builder = new FlatBufferBuilder();
    // pack must run before finish, because finish records the offset that pack returns as the
    // root.
    NamespaceMsg.finishNamespaceMsgBuffer(builder,NamespaceMsg.pack(builder,this));
    // The builder fills its space from the end, so sizedByteArray copies out only the bytes in
    // use.
    return builder.sizedByteArray();
  }
}
