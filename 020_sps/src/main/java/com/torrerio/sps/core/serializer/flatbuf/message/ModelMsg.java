/*
 * Reads and writes one FlatBuffers table with six fields: a WorkflowMsg table, a
 * WorkflowProcessConfigMsg table and four strings. Reading begins at getRootAsModelMsg or at a
 * parent's accessor, which points this object at a position in a shared ByteBuffer. Each accessor
 * then looks up its slot in the table's vtable on every call, so nothing is decoded ahead of time.
 * unpack copies the whole tree into a ModelMsgT. pack goes the other way: it builds every child
 * first and then the table through createModelMsg.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class ModelMsg extends Table {
  /**
   * Calls a constant method of the FlatBuffers runtime. If the library on the classpath lacks that
   * method, the call fails with a linkage error, so calling this early exposes a mismatched
   * runtime.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static ModelMsg getRootAsModelMsg(ByteBuffer _bb) { return getRootAsModelMsg(_bb, new ModelMsg()); }
  /**
   * Sets the buffer to little-endian, which changes the caller's buffer as well. It then reads the
   * root offset at the current position and adds that position: position 0 holding 12 puts the
   * table at byte 12. Passing obj lets a caller reuse one accessor instead of allocating a new
   * one.
   */
  public static ModelMsg getRootAsModelMsg(ByteBuffer _bb, ModelMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ModelMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public WorkflowMsg workflow() { return workflow(new WorkflowMsg()); }
  /**
   * Slot 4 belongs to field 0, since vtable slots run 4 + 2 × field id. When __offset returns 0
   * the field was never written, and the result is null. __indirect turns the stored relative
   * offset into the absolute start of the child table in the same buffer.
   */
  public WorkflowMsg workflow(WorkflowMsg obj) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public WorkflowProcessConfigMsg config() { return config(new WorkflowProcessConfigMsg()); }
  public WorkflowProcessConfigMsg config(WorkflowProcessConfigMsg obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public String simpleName() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the string's raw UTF-8 bytes as a buffer view, with element size 1 and no decoding;
   * slot 8 is field 2.
   */
  public ByteBuffer simpleNameAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer simpleNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }
  public String namespace() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namespaceAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  public ByteBuffer namespaceInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 10, 1); }
  public String namespaceTitle() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namespaceTitleAsByteBuffer() { return __vector_as_bytebuffer(12, 1); }
  public ByteBuffer namespaceTitleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 12, 1); }
  public String title() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer titleAsByteBuffer() { return __vector_as_bytebuffer(14, 1); }
  public ByteBuffer titleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 14, 1); }

  public static int createModelMsg(FlatBufferBuilder builder,
      int workflowOffset,
      int configOffset,
      int simpleNameOffset,
      int namespaceOffset,
      int namespaceTitleOffset,
      int titleOffset) {
    // All six offsets must already exist in the builder. A string or child table cannot be started
    // while this table is open, which is why pack builds them in its argument list before this
    // runs.
    builder.startTable(6);
    // Fields are added from last to first, but each add call names its own field id, so the order
    // does not change where a reader finds them.
    ModelMsg.addTitle(builder, titleOffset);
    ModelMsg.addNamespaceTitle(builder, namespaceTitleOffset);
    ModelMsg.addNamespace(builder, namespaceOffset);
    ModelMsg.addSimpleName(builder, simpleNameOffset);
    ModelMsg.addConfig(builder, configOffset);
    ModelMsg.addWorkflow(builder, workflowOffset);
    return ModelMsg.endModelMsg(builder);
  }

  public static void startModelMsg(FlatBufferBuilder builder) { builder.startTable(6); }
  /**
   * An offset of 0 equals the default and is left out of the table, so a reader gets null for that
   * field. This is how pack encodes a null child or a null string.
   */
  public static void addWorkflow(FlatBufferBuilder builder, int workflowOffset) { builder.addOffset(0, workflowOffset, 0); }
  public static void addConfig(FlatBufferBuilder builder, int configOffset) { builder.addOffset(1, configOffset, 0); }
  public static void addSimpleName(FlatBufferBuilder builder, int simpleNameOffset) { builder.addOffset(2, simpleNameOffset, 0); }
  public static void addNamespace(FlatBufferBuilder builder, int namespaceOffset) { builder.addOffset(3, namespaceOffset, 0); }
  public static void addNamespaceTitle(FlatBufferBuilder builder, int namespaceTitleOffset) { builder.addOffset(4, namespaceTitleOffset, 0); }
  public static void addTitle(FlatBufferBuilder builder, int titleOffset) { builder.addOffset(5, titleOffset, 0); }
  /**
   * Closes the table opened by startTable and returns its offset, for a parent table or vector to
   * record or for builder.finish to make the root.
   */
  public static int endModelMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ModelMsg get(int j) { return get(new ModelMsg(), j); }
    /**
     * Reads the offset stored in element j and follows it to that child table; j should lie in the
     * range 0 to length() - 1.
     */
    public ModelMsg get(ModelMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
  public ModelMsgT unpack() {
    ModelMsgT _o = new ModelMsgT();
    unpackTo(_o);
    return _o;
  }
  /**
   * An absent nested table becomes null rather than an empty object, and a present one is unpacked
   * recursively. Strings are decoded into Java strings, so the target holds no view into the
   * buffer.
   */
  public void unpackTo(ModelMsgT _o) {
    if (workflow() != null) _o.setWorkflow(workflow().unpack());
    else _o.setWorkflow(null);
    if (config() != null) _o.setConfig(config().unpack());
    else _o.setConfig(null);
    _o.setSimpleName(simpleName());
    _o.setNamespace(namespace());
    _o.setNamespaceTitle(namespaceTitle());
    _o.setTitle(title());
  }
  public static int pack(FlatBufferBuilder builder, ModelMsgT _o) {
    // A null object yields offset 0, which a parent's add call treats as an absent field.
    if (_o == null) return 0;
    // Children are packed before createModelMsg opens the table. A null field becomes 0 and is
    // omitted, while an empty string still gets a string of its own and reads back as empty, not
    // null.
    return createModelMsg(
      builder,
      _o.getWorkflow() == null ? 0 : WorkflowMsg.pack(builder, _o.getWorkflow()),
      _o.getConfig() == null ? 0 : WorkflowProcessConfigMsg.pack(builder, _o.getConfig()),
      _o.getSimpleName() == null ? 0 : builder.createString(_o.getSimpleName()),
      _o.getNamespace() == null ? 0 : builder.createString(_o.getNamespace()),
      _o.getNamespaceTitle() == null ? 0 : builder.createString(_o.getNamespaceTitle()),
      _o.getTitle() == null ? 0 : builder.createString(_o.getTitle())
    );
  }
}
