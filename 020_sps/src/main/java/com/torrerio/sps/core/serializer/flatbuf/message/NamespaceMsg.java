/*
 * Reads and writes a FlatBuffers table of three strings, and can also finish a buffer with this
 * table as its root. Writing runs pack, which creates the strings, then createNamespaceMsg, then
 * one of the finish methods. Reading starts at getRootAsNamespaceMsg, and unpack copies the fields
 * into a NamespaceMsgT. NamespaceMsgT wraps both directions as byte-array calls.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class NamespaceMsg extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static NamespaceMsg getRootAsNamespaceMsg(ByteBuffer _bb) { return getRootAsNamespaceMsg(_bb, new NamespaceMsg()); }
  /**
   * Makes the buffer little-endian, then finds the table at the buffer's position plus the root
   * offset stored there.
   */
  public static NamespaceMsg getRootAsNamespaceMsg(ByteBuffer _bb, NamespaceMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public NamespaceMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** Namespace */
  public String namespace() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives a view over the string's UTF-8 bytes at slot 4 without decoding them; the In variant
   * sets up the caller's buffer instead.
   */
  public ByteBuffer namespaceAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer namespaceInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /** Namespace 标题 */
  public String namespaceTitle() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namespaceTitleAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public ByteBuffer namespaceTitleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
  /** Namespace 描述 */
  public String namespaceDescription() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namespaceDescriptionAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer namespaceDescriptionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }

  public static int createNamespaceMsg(FlatBufferBuilder builder,
      int namespaceOffset,
      int namespaceTitleOffset,
      int namespaceDescriptionOffset) {
    // The three string offsets must already be in the builder, because nothing can be created
    // while this table is open.
    builder.startTable(3);
    // Fields are added last to first, but the field ids passed fix where each one is read from.
    NamespaceMsg.addNamespaceDescription(builder, namespaceDescriptionOffset);
    NamespaceMsg.addNamespaceTitle(builder, namespaceTitleOffset);
    NamespaceMsg.addNamespace(builder, namespaceOffset);
    return NamespaceMsg.endNamespaceMsg(builder);
  }

  public static void startNamespaceMsg(FlatBufferBuilder builder) { builder.startTable(3); }
  /**
   * An offset of 0 is the default and is not stored, so that field reads back as null.
   */
  public static void addNamespace(FlatBufferBuilder builder, int namespaceOffset) { builder.addOffset(0, namespaceOffset, 0); }
  public static void addNamespaceTitle(FlatBufferBuilder builder, int namespaceTitleOffset) { builder.addOffset(1, namespaceTitleOffset, 0); }
  public static void addNamespaceDescription(FlatBufferBuilder builder, int namespaceDescriptionOffset) { builder.addOffset(2, namespaceDescriptionOffset, 0); }
  public static int endNamespaceMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }
  /**
   * Writes the root offset in front of the data so that getRootAsNamespaceMsg can find the table
   * from the start of the finished bytes.
   */
  public static void finishNamespaceMsgBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * Also writes a 4-byte length in front of the root offset. getRootAsNamespaceMsg reads the root
   * offset at the buffer's position, so such a buffer needs its position moved past those 4 bytes
   * before reading.
   */
  public static void finishSizePrefixedNamespaceMsgBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public NamespaceMsg get(int j) { return get(new NamespaceMsg(), j); }
    /**
     * Follows the offset in element j to its table, reusing obj so that a loop over the vector
     * allocates once.
     */
    public NamespaceMsg get(NamespaceMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
  public NamespaceMsgT unpack() {
    NamespaceMsgT _o = new NamespaceMsgT();
    unpackTo(_o);
    return _o;
  }
  /**
   * Each absent string becomes null on the target.
   */
  public void unpackTo(NamespaceMsgT _o) {
    _o.setNamespace(namespace());
    _o.setNamespaceTitle(namespaceTitle());
    _o.setNamespaceDescription(namespaceDescription());
  }
  public static int pack(FlatBufferBuilder builder, NamespaceMsgT _o) {
    if (_o == null) return 0;
    // The strings are built before the table opens. A null field becomes 0 and is omitted, while
    // an empty string is kept as empty.
    return createNamespaceMsg(
      builder,
      _o.getNamespace() == null ? 0 : builder.createString(_o.getNamespace()),
      _o.getNamespaceTitle() == null ? 0 : builder.createString(_o.getNamespaceTitle()),
      _o.getNamespaceDescription() == null ? 0 : builder.createString(_o.getNamespaceDescription())
    );
  }
}
