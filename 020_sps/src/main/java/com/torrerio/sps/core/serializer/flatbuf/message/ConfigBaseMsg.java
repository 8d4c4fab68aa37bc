/*
 * Reads and writes a four-field FlatBuffers table holding a name, a title, an exposure flag and a
 * description. Readers wrap a buffer position and look each field up through the vtable, returning
 * null or false when the field is absent. Writers either call createConfigBaseMsg with ready-made
 * string offsets or call start, the add methods and end, in that order. unpack and pack convert to
 * and from ConfigBaseMsgT, and Vector reads a vector of these tables.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class ConfigBaseMsg extends Table {
  /**
   * Touching the runtime constant makes a mismatched FlatBuffers library fail to link when this is
   * called.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static ConfigBaseMsg getRootAsConfigBaseMsg(ByteBuffer _bb) { return getRootAsConfigBaseMsg(_bb, new ConfigBaseMsg()); }
  /**
   * Switches the caller's buffer to little-endian and reads the first int as the root offset
   * relative to position; for example, position 0 holding 12 places the table at byte 12.
   */
  public static ConfigBaseMsg getRootAsConfigBaseMsg(ByteBuffer _bb, ConfigBaseMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ConfigBaseMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Vtable slots 4, 6, 8 and 10 match field indices 0 to 3 (slot = 4 + 2 × index), the same
   * indices used by addName through addDescription.
   */
  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public String title() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer titleAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public ByteBuffer titleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
  public boolean isExposed() { int o = __offset(8); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Only overwrites a stored byte; if the field was left out because it equalled its default, this
   * returns false and changes nothing.
   */
  public boolean mutateIsExposed(boolean is_exposed) { int o = __offset(8); if (o != 0) { bb.put(o + bb_pos, (byte)(is_exposed ? 1 : 0)); return true; } else { return false; } }
  public String description() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer descriptionAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  public ByteBuffer descriptionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 10, 1); }

  public static int createConfigBaseMsg(FlatBufferBuilder builder,
      int nameOffset,
      int titleOffset,
      boolean isExposed,
      int descriptionOffset) {
    // The three 4-byte offsets are added before the 1-byte boolean, largest first, to reduce
    // padding; field indices do not depend on this order.
    builder.startTable(4);
    ConfigBaseMsg.addDescription(builder, descriptionOffset);
    ConfigBaseMsg.addTitle(builder, titleOffset);
    ConfigBaseMsg.addName(builder, nameOffset);
    ConfigBaseMsg.addIsExposed(builder, isExposed);
    return ConfigBaseMsg.endConfigBaseMsg(builder);
  }

  public static void startConfigBaseMsg(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }
  public static void addTitle(FlatBufferBuilder builder, int titleOffset) { builder.addOffset(1, titleOffset, 0); }
  public static void addIsExposed(FlatBufferBuilder builder, boolean isExposed) { builder.addBoolean(2, isExposed, false); }
  public static void addDescription(FlatBufferBuilder builder, int descriptionOffset) { builder.addOffset(3, descriptionOffset, 0); }
  public static int endConfigBaseMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public ConfigBaseMsgT unpack() {
    ConfigBaseMsgT _o = new ConfigBaseMsgT();
    unpackTo(_o);
    return _o;
  }
  public void unpackTo(ConfigBaseMsgT _o) {
    _o.setName(name());
    _o.setTitle(title());
    _o.setIsExposed(isExposed());
    _o.setDescription(description());
  }
  /**
   * Strings are created before createConfigBaseMsg opens the table; a null string becomes offset
   * 0, which addOffset leaves out, so it reads back as null.
   */
  public static int pack(FlatBufferBuilder builder, ConfigBaseMsgT _o) {
    if (_o == null) return 0;
    int _name = _o.getName() == null ? 0 : builder.createString(_o.getName());
    int _title = _o.getTitle() == null ? 0 : builder.createString(_o.getTitle());
    int _description = _o.getDescription() == null ? 0 : builder.createString(_o.getDescription());
    return createConfigBaseMsg(
      builder,
      _name,
      _title,
      _o.getIsExposed(),
      _description);
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ConfigBaseMsg get(int j) { return get(new ConfigBaseMsg(), j); }
    public ConfigBaseMsg get(ConfigBaseMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
