/*
 * Reads and writes a table pairing a nested ConfigBaseMsg with a required flag and an origin id.
 * base() follows a stored offset to the child table. Writing therefore has to finish the child
 * before this table opens, as pack does by calling ConfigBaseMsg.pack first. unpack converts the
 * nested base recursively into a ConfigDataItemMsgT.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class ConfigDataItemMsg extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static ConfigDataItemMsg getRootAsConfigDataItemMsg(ByteBuffer _bb) { return getRootAsConfigDataItemMsg(_bb, new ConfigDataItemMsg()); }
  public static ConfigDataItemMsg getRootAsConfigDataItemMsg(ByteBuffer _bb, ConfigDataItemMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ConfigDataItemMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public ConfigBaseMsg base() { return base(new ConfigBaseMsg()); }
  /**
   * The slot holds a relative offset that __indirect turns into the child table's position;
   * passing obj lets callers reuse one accessor.
   */
  public ConfigBaseMsg base(ConfigBaseMsg obj) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public boolean isRequired() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean mutateIsRequired(boolean is_required) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, (byte)(is_required ? 1 : 0)); return true; } else { return false; } }
  public String originId() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer originIdAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer originIdInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }

  public static int createConfigDataItemMsg(FlatBufferBuilder builder,
      int baseOffset,
      boolean isRequired,
      int originIdOffset) {
    // The two 4-byte offsets go in before the boolean, largest first, to keep padding small.
    builder.startTable(3);
    ConfigDataItemMsg.addOriginId(builder, originIdOffset);
    ConfigDataItemMsg.addBase(builder, baseOffset);
    ConfigDataItemMsg.addIsRequired(builder, isRequired);
    return ConfigDataItemMsg.endConfigDataItemMsg(builder);
  }

  public static void startConfigDataItemMsg(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addBase(FlatBufferBuilder builder, int baseOffset) { builder.addOffset(0, baseOffset, 0); }
  public static void addIsRequired(FlatBufferBuilder builder, boolean isRequired) { builder.addBoolean(1, isRequired, false); }
  public static void addOriginId(FlatBufferBuilder builder, int originIdOffset) { builder.addOffset(2, originIdOffset, 0); }
  public static int endConfigDataItemMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public ConfigDataItemMsgT unpack() {
    ConfigDataItemMsgT _o = new ConfigDataItemMsgT();
    unpackTo(_o);
    return _o;
  }
  public void unpackTo(ConfigDataItemMsgT _o) {
    // base() is evaluated twice, each time with a fresh accessor; a missing base stays null on the
    // object.
    if (base() != null) {_o.setBase(base().unpack());} else {_o.setBase(null);}
    _o.setIsRequired(isRequired());
    _o.setOriginId(originId());
  }
  public static int pack(FlatBufferBuilder builder, ConfigDataItemMsgT _o) {
    if (_o == null) return 0;
    // The child table is packed before this table opens; a null base gives offset 0, so the field
    // is left out.
    int _base = _o.getBase() == null ? 0 : ConfigBaseMsg.pack(builder, _o.getBase());
    int _originId = _o.getOriginId() == null ? 0 : builder.createString(_o.getOriginId());
    return createConfigDataItemMsg(
      builder,
      _base,
      _o.getIsRequired(),
      _originId);
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ConfigDataItemMsg get(int j) { return get(new ConfigDataItemMsg(), j); }
    /**
     * Each element stores an offset, so __indirect resolves it to the element's table before
     * wrapping it.
     */
    public ConfigDataItemMsg get(ConfigDataItemMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
