/*
 * Holds a ModelMsg as plain mutable Java fields; ModelMsg.unpackTo fills them and ModelMsg.pack
 * reads them. Every field starts null, and pack writes a null field as absent, so an unset field
 * reads back as null.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

@SuppressWarnings("unused")
public class ModelMsgT {
  public WorkflowMsgT getWorkflow() {
    return workflow;
  }

  /**
   * Stores the reference as given, so later changes to the passed WorkflowMsgT show up here and in
   * any later pack.
   */
  public void setWorkflow(WorkflowMsgT workflow) {
    this.workflow = workflow;
  }

  public WorkflowProcessConfigMsgT getConfig() {
    return config;
  }

  public void setConfig(WorkflowProcessConfigMsgT config) {
    this.config = config;
  }

  public String getSimpleName() {
    return simpleName;
  }

  public void setSimpleName(String simpleName) {
    this.simpleName = simpleName;
  }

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

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ModelMsgT(){

  }
  private  WorkflowMsgT workflow = null;
  private  WorkflowProcessConfigMsgT config = null;
  private  String simpleName = null;
  private  String namespace = null;
  private  String namespaceTitle = null;
  private  String title = null;

}
