/*
 * Reads and writes a FlatBuffers table holding one string and two 32-bit ints. Accessors look each
 * field up in the table's vtable when they are called. unpack copies the three values into a
 * ModelPropertiesMsgT. pack first creates the string and then writes all three values through
 * createModelPropertiesMsg.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 服务模型属性对象 */
@SuppressWarnings("unused")
public final class ModelPropertiesMsg extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static ModelPropertiesMsg getRootAsModelPropertiesMsg(ByteBuffer _bb) { return getRootAsModelPropertiesMsg(_bb, new ModelPropertiesMsg()); }
  /**
   * Forces little-endian order on the passed buffer, then adds the root offset read at its
   * position to that position to find the table.
   */
  public static ModelPropertiesMsg getRootAsModelPropertiesMsg(ByteBuffer _bb, ModelPropertiesMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ModelPropertiesMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * This is field 0 at vtable slot 4; a string that was never written reads as null.
   */
  public String preconditionMode() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer preconditionModeAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer preconditionModeInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /** 更改进程的最大并发数 */
  public int maxConcurrencyNumber() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /** 更改进程的优先级 */
  public int priority() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createModelPropertiesMsg(FlatBufferBuilder builder,
      int preconditionModeOffset,
      int maxConcurrencyNumber,
      int priority) {
    // The string offset must be created before startTable opens this table, because the builder
    // does not allow one object to be started inside another.
    builder.startTable(3);
    // The two ints go in before the string offset. Each call names its field id, so a reader finds
    // every field in the same place whatever the order.
    ModelPropertiesMsg.addPriority(builder, priority);
    ModelPropertiesMsg.addMaxConcurrencyNumber(builder, maxConcurrencyNumber);
    ModelPropertiesMsg.addPreconditionMode(builder, preconditionModeOffset);
    return ModelPropertiesMsg.endModelPropertiesMsg(builder);
  }

  public static void startModelPropertiesMsg(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addPreconditionMode(FlatBufferBuilder builder, int preconditionModeOffset) { builder.addOffset(0, preconditionModeOffset, 0); }
  /**
   * A value equal to the default 0 is not written. A reader therefore cannot tell an explicit 0
   * from a missing field, and both read back as 0.
   */
  public static void addMaxConcurrencyNumber(FlatBufferBuilder builder, int maxConcurrencyNumber) { builder.addInt(1, maxConcurrencyNumber, 0); }
  public static void addPriority(FlatBufferBuilder builder, int priority) { builder.addInt(2, priority, 0); }
  public static int endModelPropertiesMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ModelPropertiesMsg get(int j) { return get(new ModelPropertiesMsg(), j); }
    /**
     * Follows the offset stored in element j to the table it points at, reusing obj as the
     * accessor.
     */
    public ModelPropertiesMsg get(ModelPropertiesMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
  public ModelPropertiesMsgT unpack() {
    ModelPropertiesMsgT _o = new ModelPropertiesMsgT();
    unpackTo(_o);
    return _o;
  }
  /**
   * The ints are copied as read, so an absent field sets 0 on the target.
   */
  public void unpackTo(ModelPropertiesMsgT _o) {
    _o.setPreconditionMode(preconditionMode());
    _o.setMaxConcurrencyNumber(maxConcurrencyNumber());
    _o.setPriority(priority());
  }
  public static int pack(FlatBufferBuilder builder, ModelPropertiesMsgT _o) {
    // A null object returns offset 0, the value that parent tables treat as an absent field.
    if (_o == null) return 0;
    return createModelPropertiesMsg(
      builder,
      _o.getPreconditionMode() == null ? 0 : builder.createString(_o.getPreconditionMode()),
      _o.getMaxConcurrencyNumber(),
      _o.getPriority()
    );
  }
}
