/*
 * Reads and writes a FlatBuffers table of four strings: a process factory, a process name, an id
 * and a name. Reading starts from getRootAsOriginMsg or from a parent's accessor, and a field is
 * decoded only when its accessor is called. unpack copies all four strings into an OriginMsgT.
 * pack creates the four strings first and then the table through createOriginMsg.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 溯源对象 */
@SuppressWarnings("unused")
public final class OriginMsg extends Table {
  /**
   * Calls a constant method of the FlatBuffers runtime, so a runtime that lacks it fails here with
   * a linkage error.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }

  public static OriginMsg getRootAsOriginMsg(ByteBuffer _bb) { return getRootAsOriginMsg(_bb, new OriginMsg()); }
  /**
   * Sets little-endian order on the caller's buffer. The table then lies at the buffer's position
   * plus the int stored there: position 8 holding 16 gives byte 24.
   */
  public static OriginMsg getRootAsOriginMsg(ByteBuffer _bb, OriginMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public OriginMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** 过程工厂 */
  public String processFactory() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns a view of field 0's UTF-8 bytes with element size 1, or no buffer when the field is
   * absent.
   */
  public ByteBuffer processFactoryAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  /**
   * Moves the passed buffer's position and limit onto the string's bytes instead of making a new
   * view, so the passed buffer must hold the same data.
   */
  public ByteBuffer processFactoryInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /** 过程名称 */
  public String processName() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer processNameAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public ByteBuffer processNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
  /** 溯源 id */
  public String id() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer idAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer idInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }
  /** 溯源节点名 */
  public String name() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 10, 1); }

  public static int createOriginMsg(FlatBufferBuilder builder,
      int processFactoryOffset,
      int processNameOffset,
      int idOffset,
      int nameOffset) {
    // Opens a table with four field slots; all four string offsets must have been created before
    // this call.
    builder.startTable(4);
    // Adding from the last field to the first leaves the layout unchanged, because each add names
    // its field id.
    OriginMsg.addName(builder, nameOffset);
    OriginMsg.addId(builder, idOffset);
    OriginMsg.addProcessName(builder, processNameOffset);
    OriginMsg.addProcessFactory(builder, processFactoryOffset);
    return OriginMsg.endOriginMsg(builder);
  }

  public static void startOriginMsg(FlatBufferBuilder builder) { builder.startTable(4); }
  /**
   * An offset of 0 equals the default and is not written, so the reader returns null for that
   * field.
   */
  public static void addProcessFactory(FlatBufferBuilder builder, int processFactoryOffset) { builder.addOffset(0, processFactoryOffset, 0); }
  public static void addProcessName(FlatBufferBuilder builder, int processNameOffset) { builder.addOffset(1, processNameOffset, 0); }
  public static void addId(FlatBufferBuilder builder, int idOffset) { builder.addOffset(2, idOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(3, nameOffset, 0); }
  /**
   * Closes the open table and returns its offset for a parent table or vector to store.
   */
  public static int endOriginMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public OriginMsg get(int j) { return get(new OriginMsg(), j); }
    /**
     * Resolves the offset stored in element j to its table and points obj at it.
     */
    public OriginMsg get(OriginMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
  public OriginMsgT unpack() {
    OriginMsgT _o = new OriginMsgT();
    unpackTo(_o);
    return _o;
  }
  /**
   * Any string missing from the table is set as null on the target.
   */
  public void unpackTo(OriginMsgT _o) {
    _o.setProcessFactory(processFactory());
    _o.setProcessName(processName());
    _o.setId(id());
    _o.setName(name());
  }
  public static int pack(FlatBufferBuilder builder, OriginMsgT _o) {
    // A null object gives offset 0, which a parent table stores as an absent field.
    if (_o == null) return 0;
    // The strings are created before the table is opened. A null field passes 0 and is omitted,
    // while an empty string is still stored and reads back as empty.
    return createOriginMsg(
      builder,
      _o.getProcessFactory() == null ? 0 : builder.createString(_o.getProcessFactory()),
      _o.getProcessName() == null ? 0 : builder.createString(_o.getProcessName()),
      _o.getId() == null ? 0 : builder.createString(_o.getId()),
      _o.getName() == null ? 0 : builder.createString(_o.getName())
    );
  }
}
