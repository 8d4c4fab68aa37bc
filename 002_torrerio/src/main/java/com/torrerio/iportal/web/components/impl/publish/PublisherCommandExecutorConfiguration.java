/*
 * Plain property bean holding one CommandExecutorBuilderSetting for each publishing-related
 * operation, fourteen in all, each reachable only through its own getter and setter. It has no
 * constructor logic, defaults, validation or synchronization: a field stays null until its setter
 * is called, a setter stores the reference it is given, null included, and a getter hands back
 * that same reference. A caller that changes the returned object therefore changes what every
 * later caller sees.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.utils.commandset.executor.CommandExecutorBuilderSetting;

public class PublisherCommandExecutorConfiguration {

    /**
     * The accessors below appear in a different order from these fields, starting with the DB-data
     * setting, so find a setting by name rather than by position.
     */
    private CommandExecutorBuilderSetting publishCommandExecutorBuilderSetting;
    /**
     * Kept apart from publishCommandExecutorBuilderSetting, so relationship-based publishing can
     * be given its own executor setting without touching the general one.
     */
    private CommandExecutorBuilderSetting relationshipPublishCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting unpublishCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting updateDataCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting modifyCoordTypeCommandExecutorBuilderSetting;
    /**
     * Each setting here is independent; setting one never fills another, so a caller that needs
     * several must set each of them.
     */
    private CommandExecutorBuilderSetting dataCheckCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting detectTypesCanBePublishedCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting workspaceToolCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting publishImageServerCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting publishRestDataCommandExecutorBuilderSetting;
    private CommandExecutorBuilderSetting publishDBDataCommandExecutorBuilderSetting;
    /**
     * The DbWorkspace detect and tool settings that follow sit beside their plain counterparts
     * detectTypesCanBePublishedCommandExecutorBuilderSetting and
     * workspaceToolCommandExecutorBuilderSetting, and each pair is set separately.
     */
    private CommandExecutorBuilderSetting publishDBWorkspaceCommandExecutorBuilderSetting;
    /**
     * This name uses the shortened CmdExc form and its accessors follow it, so any code that finds
     * the property by name must spell it
     * detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting.
     */
    private CommandExecutorBuilderSetting detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting;
    private CommandExecutorBuilderSetting workspaceToolOfDbWorkspaceCommandExecutorBuilderSetting;

    /**
     * Returns null if setPublishDBDataCommandExecutorBuilderSetting has not been called.
     */
    public CommandExecutorBuilderSetting getPublishDBDataCommandExecutorBuilderSetting() {
        return publishDBDataCommandExecutorBuilderSetting;
    }

    /**
     * Replaces any earlier value; calling it again with null clears the setting.
     */
    public void setPublishDBDataCommandExecutorBuilderSetting(CommandExecutorBuilderSetting publishDBDataCommandExecutorBuilderSetting) {
        this.publishDBDataCommandExecutorBuilderSetting = publishDBDataCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getPublishImageServerCommandExecutorBuilderSetting() {
        return publishImageServerCommandExecutorBuilderSetting;
    }

    public void setPublishImageServerCommandExecutorBuilderSetting(CommandExecutorBuilderSetting publishImageServerCommandExecutorBuilderSetting) {
        this.publishImageServerCommandExecutorBuilderSetting = publishImageServerCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getPublishRestDataCommandExecutorBuilderSetting() {
        return publishRestDataCommandExecutorBuilderSetting;
    }

    public void setPublishRestDataCommandExecutorBuilderSetting(CommandExecutorBuilderSetting publishRestDataCommandExecutorBuilderSetting) {
        this.publishRestDataCommandExecutorBuilderSetting = publishRestDataCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getPublishCommandExecutorBuilderSetting() {
        return publishCommandExecutorBuilderSetting;
    }

    public void setPublishCommandExecutorBuilderSetting(CommandExecutorBuilderSetting publishCommandExecutorBuilderSetting) {
        this.publishCommandExecutorBuilderSetting = publishCommandExecutorBuilderSetting;
    }

    /**
     * Returns the same reference last passed to the matching setter, not a copy.
     */
    public CommandExecutorBuilderSetting getRelationshipPublishCommandExecutorBuilderSetting() {
        return relationshipPublishCommandExecutorBuilderSetting;
    }

    public void setRelationshipPublishCommandExecutorBuilderSetting(CommandExecutorBuilderSetting relationshipPublishCommandExecutorBuilderSetting) {
        this.relationshipPublishCommandExecutorBuilderSetting = relationshipPublishCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getUnpublishCommandExecutorBuilderSetting() {
        return unpublishCommandExecutorBuilderSetting;
    }

    public void setUnpublishCommandExecutorBuilderSetting(CommandExecutorBuilderSetting unpublishCommandExecutorBuilderSetting) {
        this.unpublishCommandExecutorBuilderSetting = unpublishCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getUpdateDataCommandExecutorBuilderSetting() {
        return updateDataCommandExecutorBuilderSetting;
    }

    public void setUpdateDataCommandExecutorBuilderSetting(CommandExecutorBuilderSetting updateDataCommandExecutorBuilderSetting) {
        this.updateDataCommandExecutorBuilderSetting = updateDataCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getModifyCoordTypeCommandExecutorBuilderSetting() {
        return modifyCoordTypeCommandExecutorBuilderSetting;
    }

    public void setModifyCoordTypeCommandExecutorBuilderSetting(CommandExecutorBuilderSetting modifyCoordTypeCommandExecutorBuilderSetting) {
        this.modifyCoordTypeCommandExecutorBuilderSetting = modifyCoordTypeCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getDataCheckCommandExecutorBuilderSetting() {
        return dataCheckCommandExecutorBuilderSetting;
    }

    public void setDataCheckCommandExecutorBuilderSetting(CommandExecutorBuilderSetting dataCheckCommandExecutorBuilderSetting) {
        this.dataCheckCommandExecutorBuilderSetting = dataCheckCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getDetectTypesCanBePublishedCommandExecutorBuilderSetting() {
        return detectTypesCanBePublishedCommandExecutorBuilderSetting;
    }

    public void setDetectTypesCanBePublishedCommandExecutorBuilderSetting(CommandExecutorBuilderSetting detectTypesCanBePublishedCommandExecutorBuilderSetting) {
        this.detectTypesCanBePublishedCommandExecutorBuilderSetting = detectTypesCanBePublishedCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getWorkspaceToolCommandExecutorBuilderSetting() {
        return workspaceToolCommandExecutorBuilderSetting;
    }

    public void setWorkspaceToolCommandExecutorBuilderSetting(CommandExecutorBuilderSetting workspaceToolCommandExecutorBuilderSetting) {
        this.workspaceToolCommandExecutorBuilderSetting = workspaceToolCommandExecutorBuilderSetting;
    }

    public CommandExecutorBuilderSetting getPublishDBWorkspaceCommandExecutorBuilderSetting() {
        return publishDBWorkspaceCommandExecutorBuilderSetting;
    }

    public void setPublishDBWorkspaceCommandExecutorBuilderSetting(CommandExecutorBuilderSetting publishDBWorkspaceCommandExecutorBuilderSetting) {
        this.publishDBWorkspaceCommandExecutorBuilderSetting = publishDBWorkspaceCommandExecutorBuilderSetting;
    }

    /**
     * Accessor names keep the shortened CmdExc spelling of the field.
     */
    public CommandExecutorBuilderSetting getDetectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting() {
        return detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting;
    }

    public void setDetectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting(CommandExecutorBuilderSetting detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting) {
        this.detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting = detectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting;
    }

    public CommandExecutorBuilderSetting getWorkspaceToolOfDbWorkspaceCommandExecutorBuilderSetting() {
        return workspaceToolOfDbWorkspaceCommandExecutorBuilderSetting;
    }

    public void setWorkspaceToolOfDbWorkspaceCommandExecutorBuilderSetting(CommandExecutorBuilderSetting workspaceToolOfDbWorkspaceCommandExecutorBuilderSetting) {
        this.workspaceToolOfDbWorkspaceCommandExecutorBuilderSetting = workspaceToolOfDbWorkspaceCommandExecutorBuilderSetting;
    }
}
