/*
 * Converts a model-library record between its FlatBuffers binary form and the mutable
 * ModelLibraryMsgT object. Reading starts from a root accessor placed over a ByteBuffer. Each
 * field getter looks up its vtable slot and decodes on demand, returning null, zero length or
 * false when the field was never written. Writing goes the other way: pack first serializes the
 * nested models, security entries, properties, groups and strings. It then opens a 12-field table,
 * adds their offsets and closes it, while unpack walks every getter to copy the whole tree into
 * ModelLibraryMsgT instances.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ModelLibraryMsg extends Table {
  /**
   * Calling this fails with a linkage error at run time if the FlatBuffers runtime on the
   * classpath lacks the matching Constants method, so it checks that this class and the library
   * agree.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_22_10_26(); }
  public static ModelLibraryMsg getRootAsModelLibraryMsg(ByteBuffer _bb) { return getRootAsModelLibraryMsg(_bb, new ModelLibraryMsg()); }
  /**
   * The first 4 bytes at the buffer's position hold an unsigned offset to the root table, relative
   * to that position, and adding the position gives the absolute table start. Little-endian order
   * is forced because FlatBuffers stores all scalars that way, and this also changes the order of
   * the caller's buffer. Passing an existing obj lets callers reuse one accessor across buffers.
   */
  public static ModelLibraryMsg getRootAsModelLibraryMsg(ByteBuffer _bb, ModelLibraryMsg obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ModelLibraryMsg __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public ModelMsg models(int j) { return models(new ModelMsg(), j); }
  /**
   * Vtable slot 4 is field id 0, following slot = 4 + 2 × id, so field 11 sits at slot 26. The
   * vector holds 4-byte offsets, so element j lies j * 4 bytes past the vector start, and
   * __indirect follows that offset to the child table. j is not checked against modelsLength(),
   * and an absent vector returns null for any j.
   */
  public ModelMsg models(ModelMsg obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * An absent field yields 0, so a loop bounded by this length does nothing instead of
   * dereferencing null.
   */
  public int modelsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public ModelMsg.Vector modelsVector() { return modelsVector(new ModelMsg.Vector()); }
  /**
   * Returns a view with a 4-byte element size over the same buffer, or null when the field is
   * absent.
   */
  public ModelMsg.Vector modelsVector(ModelMsg.Vector obj) { int o = __offset(4); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  public SecurityMsg security(int j) { return security(new SecurityMsg(), j); }
  public SecurityMsg security(SecurityMsg obj, int j) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int securityLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  public SecurityMsg.Vector securityVector() { return securityVector(new SecurityMsg.Vector()); }
  public SecurityMsg.Vector securityVector(SecurityMsg.Vector obj) { int o = __offset(6); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * The string sits behind an offset, and __string decodes its UTF-8 bytes on every call, so a
   * field read repeatedly is decoded each time. Null means the field was never written, which is
   * distinct from an empty string.
   */
  public String secretKey() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Exposes the string's UTF-8 bytes, with element size 1, without decoding them; the same pattern
   * repeats for name, description, id, title and version.
   */
  public ByteBuffer secretKeyAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public ByteBuffer secretKeyInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }
  public String name() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 10, 1); }
  public String description() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer descriptionAsByteBuffer() { return __vector_as_bytebuffer(12, 1); }
  public ByteBuffer descriptionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 12, 1); }
  public String id() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer idAsByteBuffer() { return __vector_as_bytebuffer(14, 1); }
  public ByteBuffer idInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 14, 1); }
  public PropertyMsg modelReferenceMap(int j) { return modelReferenceMap(new PropertyMsg(), j); }
  public PropertyMsg modelReferenceMap(PropertyMsg obj, int j) { int o = __offset(16); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int modelReferenceMapLength() { int o = __offset(16); return o != 0 ? __vector_len(o) : 0; }
  public PropertyMsg.Vector modelReferenceMapVector() { return modelReferenceMapVector(new PropertyMsg.Vector()); }
  public PropertyMsg.Vector modelReferenceMapVector(PropertyMsg.Vector obj) { int o = __offset(16); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  public String title() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer titleAsByteBuffer() { return __vector_as_bytebuffer(18, 1); }
  public ByteBuffer titleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 18, 1); }
  public String version() { int o = __offset(20); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer versionAsByteBuffer() { return __vector_as_bytebuffer(20, 1); }
  public ByteBuffer versionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 20, 1); }
  public NamespaceMsg modelGroups(int j) { return modelGroups(new NamespaceMsg(), j); }
  public NamespaceMsg modelGroups(NamespaceMsg obj, int j) { int o = __offset(22); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int modelGroupsLength() { int o = __offset(22); return o != 0 ? __vector_len(o) : 0; }
  public NamespaceMsg.Vector modelGroupsVector() { return modelGroupsVector(new NamespaceMsg.Vector()); }
  public NamespaceMsg.Vector modelGroupsVector(NamespaceMsg.Vector obj) { int o = __offset(22); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * The boolean is stored inline as one byte, and any non-zero value reads as true. An absent
   * field reads as false, matching the default given to addBoolean, so an unwritten false looks
   * the same as a written one.
   */
  public boolean isUnlimitedExecution() { int o = __offset(24); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public PropertyMsg modelLibraryProperties(int j) { return modelLibraryProperties(new PropertyMsg(), j); }
  public PropertyMsg modelLibraryProperties(PropertyMsg obj, int j) { int o = __offset(26); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int modelLibraryPropertiesLength() { int o = __offset(26); return o != 0 ? __vector_len(o) : 0; }
  public PropertyMsg.Vector modelLibraryPropertiesVector() { return modelLibraryPropertiesVector(new PropertyMsg.Vector()); }
  public PropertyMsg.Vector modelLibraryPropertiesVector(PropertyMsg.Vector obj) { int o = __offset(26); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }

  /**
   * Builds the whole table in one call. Every offset argument must already exist in this builder,
   * because FlatBuffers forbids building strings, vectors or child tables while a table is open;
   * pass 0 to leave a field out.
   */
  public static int createModelLibraryMsg(FlatBufferBuilder builder,
      int modelsOffset,
      int securityOffset,
      int secretKeyOffset,
      int nameOffset,
      int descriptionOffset,
      int idOffset,
      int modelReferenceMapOffset,
      int titleOffset,
      int versionOffset,
      int modelGroupsOffset,
      boolean isUnlimitedExecution,
      int modelLibraryPropertiesOffset) {
    // 12 is the number of field slots, ids 0 to 11, and it must agree with the slot numbers the
    // getters read.
    builder.startTable(12);
    // The order of the add calls does not change the field ids. The 4-byte offset fields are added
    // before the 1-byte boolean, which keeps alignment padding inside the table low.
    ModelLibraryMsg.addModelLibraryProperties(builder, modelLibraryPropertiesOffset);
    ModelLibraryMsg.addModelGroups(builder, modelGroupsOffset);
    ModelLibraryMsg.addVersion(builder, versionOffset);
    ModelLibraryMsg.addTitle(builder, titleOffset);
    ModelLibraryMsg.addModelReferenceMap(builder, modelReferenceMapOffset);
    ModelLibraryMsg.addId(builder, idOffset);
    ModelLibraryMsg.addDescription(builder, descriptionOffset);
    ModelLibraryMsg.addName(builder, nameOffset);
    ModelLibraryMsg.addSecretKey(builder, secretKeyOffset);
    ModelLibraryMsg.addSecurity(builder, securityOffset);
    ModelLibraryMsg.addModels(builder, modelsOffset);
    ModelLibraryMsg.addIsUnlimitedExecution(builder, isUnlimitedExecution);
    return ModelLibraryMsg.endModelLibraryMsg(builder);
  }

  public static void startModelLibraryMsg(FlatBufferBuilder builder) { builder.startTable(12); }
  /**
   * With a default of 0, addOffset skips the field when the offset is 0, which is how a null input
   * becomes an absent field.
   */
  public static void addModels(FlatBufferBuilder builder, int modelsOffset) { builder.addOffset(0, modelsOffset, 0); }
  /**
   * The builder writes back to front, so adding offsets from the last index down to 0 leaves
   * element 0 first in the finished vector. For data {a, b, c} the calls are addOffset(c),
   * addOffset(b), addOffset(a). startVector receives element size 4, the count and alignment 4.
   */
  public static int createModelsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * After calling this, the caller must add exactly numElems offsets in reverse order and then
   * call endVector on the builder.
   */
  public static void startModelsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addSecurity(FlatBufferBuilder builder, int securityOffset) { builder.addOffset(1, securityOffset, 0); }
  public static int createSecurityVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startSecurityVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addSecretKey(FlatBufferBuilder builder, int secretKeyOffset) { builder.addOffset(2, secretKeyOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(3, nameOffset, 0); }
  public static void addDescription(FlatBufferBuilder builder, int descriptionOffset) { builder.addOffset(4, descriptionOffset, 0); }
  public static void addId(FlatBufferBuilder builder, int idOffset) { builder.addOffset(5, idOffset, 0); }
  public static void addModelReferenceMap(FlatBufferBuilder builder, int modelReferenceMapOffset) { builder.addOffset(6, modelReferenceMapOffset, 0); }
  public static int createModelReferenceMapVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startModelReferenceMapVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addTitle(FlatBufferBuilder builder, int titleOffset) { builder.addOffset(7, titleOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(8, versionOffset, 0); }
  public static void addModelGroups(FlatBufferBuilder builder, int modelGroupsOffset) { builder.addOffset(9, modelGroupsOffset, 0); }
  public static int createModelGroupsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startModelGroupsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * This is field 10 with default false, so a false value is not stored at all.
   */
  public static void addIsUnlimitedExecution(FlatBufferBuilder builder, boolean isUnlimitedExecution) { builder.addBoolean(10, isUnlimitedExecution, false); }
  public static void addModelLibraryProperties(FlatBufferBuilder builder, int modelLibraryPropertiesOffset) { builder.addOffset(11, modelLibraryPropertiesOffset, 0); }
  public static int createModelLibraryPropertiesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startModelLibraryPropertiesVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * Closes the table opened by startModelLibraryMsg and returns its offset. That offset can serve
   * as a child offset elsewhere or be passed to one of the finish methods.
   */
  public static int endModelLibraryMsg(FlatBufferBuilder builder) {
    return builder.endTable();
  }
  /**
   * Writes the root offset in front of the data so that getRootAsModelLibraryMsg can read the
   * buffer back.
   */
  public static void finishModelLibraryMsgBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * Also prepends a 4-byte length. getRootAsModelLibraryMsg reads the root offset at the current
   * position, so with such a buffer the position must first be moved past the prefix.
   */
  public static void finishSizePrefixedModelLibraryMsgBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }

  /**
   * Typed view over a vector of ModelLibraryMsg tables, for when another table holds a list of
   * them.
   */
  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ModelLibraryMsg get(int j) { return get(new ModelLibraryMsg(), j); }
    /**
     * __element(j) finds the j-th 4-byte slot, and __indirect adds the relative offset stored
     * there to reach the table.
     */
    public ModelLibraryMsg get(ModelLibraryMsg obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
  /**
   * Produces a new object tree that no longer depends on the buffer, at the cost of decoding every
   * field and nested table.
   */
  public ModelLibraryMsgT unpack() {
    ModelLibraryMsgT _o = new ModelLibraryMsgT();
    unpackTo(_o);
    return _o;
  }
  public void unpackTo(ModelLibraryMsgT _o) {
    // Arrays are sized from the stored length, so an absent vector becomes an empty array rather
    // than null. Passing a ModelLibraryMsgT with null models through pack and then unpack
    // therefore yields a zero-length array.
    ModelMsgT[] _oModels = new ModelMsgT[modelsLength()];
    // Each ModelMsg is unpacked recursively, so nested tables are fully copied out as well.
    for (int _j = 0; _j < modelsLength(); ++_j) {_oModels[_j] = (models(_j) != null ? models(_j).unpack() : null);}
    _o.setModels(_oModels);
    SecurityMsgT[] _oSecurity = new SecurityMsgT[securityLength()];
    for (int _j = 0; _j < securityLength(); ++_j) {_oSecurity[_j] = (security(_j) != null ? security(_j).unpack() : null);}
    _o.setSecurity(_oSecurity);
    // Unlike the arrays above, strings stay null when the field is absent.
    _o.setSecretKey(secretKey());
    _o.setName(name());
    _o.setDescription(description());
    _o.setId(id());
    PropertyMsgT[] _oModelReferenceMap = new PropertyMsgT[modelReferenceMapLength()];
    for (int _j = 0; _j < modelReferenceMapLength(); ++_j) {_oModelReferenceMap[_j] = (modelReferenceMap(_j) != null ? modelReferenceMap(_j).unpack() : null);}
    _o.setModelReferenceMap(_oModelReferenceMap);
    _o.setTitle(title());
    _o.setVersion(version());
    NamespaceMsgT[] _oModelGroups = new NamespaceMsgT[modelGroupsLength()];
    for (int _j = 0; _j < modelGroupsLength(); ++_j) {_oModelGroups[_j] = (modelGroups(_j) != null ? modelGroups(_j).unpack() : null);}
    _o.setModelGroups(_oModelGroups);
    _o.setIsUnlimitedExecution(isUnlimitedExecution());
    PropertyMsgT[] _oModelLibraryProperties = new PropertyMsgT[modelLibraryPropertiesLength()];
    for (int _j = 0; _j < modelLibraryPropertiesLength(); ++_j) {_oModelLibraryProperties[_j] = (modelLibraryProperties(_j) != null ? modelLibraryProperties(_j).unpack() : null);}
    _o.setModelLibraryProperties(_oModelLibraryProperties);
  }
  /**
   * Serializes an object tree into builder and returns the root table offset, or 0 for a null
   * input, which a parent treats as an absent field. Children are packed first, and the table is
   * opened only inside createModelLibraryMsg, because nothing else may be built while a table is
   * in progress.
   */
  public static int pack(FlatBufferBuilder builder, ModelLibraryMsgT _o) {
    if (_o == null) return 0;
    int _models = 0;
    // A null array leaves the offset at 0, so the field is omitted. An empty array still writes a
    // zero-length vector, which reads back with length 0.
    if (_o.getModels() != null) {
      int[] _oModels = new int[_o.getModels().length];
      int _k = 0;
      // The loop visits elements in array order, so _oModels[k] lines up with getModels()[k], and
      // each child is fully built before the vector that points to it.
      for (ModelMsgT _j : _o.getModels()) { _oModels[_k] = ModelMsg.pack(builder, _j); _k++; }
      _models = createModelsVector(builder, _oModels);
    }
    int _security = 0;
    if (_o.getSecurity() != null) {
      int[] _oSecurity = new int[_o.getSecurity().length];
      int _k = 0;
      for (SecurityMsgT _j : _o.getSecurity()) { _oSecurity[_k] = SecurityMsg.pack(builder, _j); _k++; }
      _security = createSecurityVector(builder, _oSecurity);
    }
    // createString writes the UTF-8 bytes and returns their offset. A null string becomes 0 and is
    // left out of the table, while an empty string is stored and reads back as empty.
    int _secretKey = _o.getSecretKey() == null ? 0 : builder.createString(_o.getSecretKey());
    int _name = _o.getName() == null ? 0 : builder.createString(_o.getName());
    int _description = _o.getDescription() == null ? 0 : builder.createString(_o.getDescription());
    int _id = _o.getId() == null ? 0 : builder.createString(_o.getId());
    int _modelReferenceMap = 0;
    if (_o.getModelReferenceMap() != null) {
      int[] _oModelReferenceMap = new int[_o.getModelReferenceMap().length];
      int _k = 0;
      for (PropertyMsgT _j : _o.getModelReferenceMap()) { _oModelReferenceMap[_k] = PropertyMsg.pack(builder, _j); _k++; }
      _modelReferenceMap = createModelReferenceMapVector(builder, _oModelReferenceMap);
    }
    int _title = _o.getTitle() == null ? 0 : builder.createString(_o.getTitle());
    int _version = _o.getVersion() == null ? 0 : builder.createString(_o.getVersion());
    int _modelGroups = 0;
    if (_o.getModelGroups() != null) {
      int[] _oModelGroups = new int[_o.getModelGroups().length];
      int _k = 0;
      for (NamespaceMsgT _j : _o.getModelGroups()) { _oModelGroups[_k] = NamespaceMsg.pack(builder, _j); _k++; }
      _modelGroups = createModelGroupsVector(builder, _oModelGroups);
    }
    int _modelLibraryProperties = 0;
    if (_o.getModelLibraryProperties() != null) {
      int[] _oModelLibraryProperties = new int[_o.getModelLibraryProperties().length];
      int _k = 0;
      for (PropertyMsgT _j : _o.getModelLibraryProperties()) { _oModelLibraryProperties[_k] = PropertyMsg.pack(builder, _j); _k++; }
      _modelLibraryProperties = createModelLibraryPropertiesVector(builder, _oModelLibraryProperties);
    }
    // The arguments follow the parameter order of createModelLibraryMsg, not the order in which
    // the offsets were produced. Swapping two offset arguments would silently write one field's
    // data under another field's id.
    return createModelLibraryMsg(
      builder,
      _models,
      _security,
      _secretKey,
      _name,
      _description,
      _id,
      _modelReferenceMap,
      _title,
      _version,
      _modelGroups,
      _o.getIsUnlimitedExecution(),
      _modelLibraryProperties);
  }
}
