/*
 * Holds a model library as plain mutable fields and converts it to and from FlatBuffers bytes
 * through ModelLibraryMsg. Its pack reads these getters, and its unpackTo fills them through the
 * setters.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class ModelLibraryMsgT {
  /**
   * Getters and setters return and store array references directly, so changing an array after
   * setModels also changes what a later serializeToBinary writes.
   */
  public ModelMsgT[] getModels() { return models; }
  public void setModels(ModelMsgT[] models) { this.models = models; }
  public SecurityMsgT[] getSecurity() { return security; }
  public void setSecurity(SecurityMsgT[] security) { this.security = security; }
  public String getSecretKey() { return secretKey; }
  public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public PropertyMsgT[] getModelReferenceMap() { return modelReferenceMap; }
  public void setModelReferenceMap(PropertyMsgT[] modelReferenceMap) { this.modelReferenceMap = modelReferenceMap; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }
  public NamespaceMsgT[] getModelGroups() { return modelGroups; }
  public void setModelGroups(NamespaceMsgT[] modelGroups) { this.modelGroups = modelGroups; }
  public boolean getIsUnlimitedExecution() { return isUnlimitedExecution; }
  public void setIsUnlimitedExecution(boolean isUnlimitedExecution) { this.isUnlimitedExecution = isUnlimitedExecution; }
  public PropertyMsgT[] getModelLibraryProperties() { return modelLibraryProperties; }
  public void setModelLibraryProperties(PropertyMsgT[] modelLibraryProperties) { this.modelLibraryProperties = modelLibraryProperties; }

  private ModelMsgT[] models;
  private SecurityMsgT[] security;
  private String secretKey;
  private String name;
  private String description;
  private String id;
  private PropertyMsgT[] modelReferenceMap;
  private String title;
  private String version;
  private NamespaceMsgT[] modelGroups;
  private boolean isUnlimitedExecution;
  private PropertyMsgT[] modelLibraryProperties;

  /**
   * Null and false match the table's defaults for absent fields, so a new instance serializes to a
   * table with no fields written.
   */
  public ModelLibraryMsgT() {
    this.models = null;
    this.security = null;
    this.secretKey = null;
    this.name = null;
    this.description = null;
    this.id = null;
    this.modelReferenceMap = null;
    this.title = null;
    this.version = null;
    this.modelGroups = null;
    this.isUnlimitedExecution = false;
    this.modelLibraryProperties = null;
  }
  /**
   * ByteBuffer.wrap shares fbBuffer without copying, but unpack copies every value out, so the
   * returned object does not depend on the array afterwards. The bytes must begin with the root
   * offset, not a size prefix.
   */
  public static ModelLibraryMsgT deserializeFromBinary(byte[] fbBuffer) {
    return ModelLibraryMsg.getRootAsModelLibraryMsg(ByteBuffer.wrap(fbBuffer)).unpack();
  }
  public byte[] serializeToBinary() {
    FlatBufferBuilder fbb = new FlatBufferBuilder();
    ModelLibraryMsg.finishModelLibraryMsgBuffer(fbb, ModelLibraryMsg.pack(fbb, this));
    // The builder fills its buffer from the end, so sizedByteArray copies out only the finished
    // region, from its current position to the end.
    return fbb.sizedByteArray();
  }
}
