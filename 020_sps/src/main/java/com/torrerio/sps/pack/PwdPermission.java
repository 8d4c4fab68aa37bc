/*
 * Describes one password's access: the password, whether it is the owner's, a set of permissions
 * and the model IDs it applies to. Model IDs are normalized on insert and kept free of duplicates;
 * once "all" is present, further IDs are ignored. equals and hashCode use only the password and
 * the sorted permission names, so entries differing in model IDs or owner flag compare equal,
 * which is how ModelLibrarySecurity finds entries to merge.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class PwdPermission {
    private boolean isOwnerPassword;
    private String password;
    /**
     * setModelLibraryPermissions assigns the caller's set directly, so that set is shared with
     * this object afterwards.
     */
    private Set<ModelLibraryPermission> modelLibraryPermissions = new HashSet<>();
    /**
     * Changed here only through setModelIds and addModelId, which normalize every ID; getModelIds
     * returns this same list, so edits made on it skip normalization.
     */
    private final List<String> modelIds = new ArrayList<>();
    /**
     * Once this value is in the list, addModelId ignores every further ID; IDs added before it
     * stay.
     */
    public static final String ALL_MODEL_IDS = "all";

    public boolean getIsOwnerPassword() {
        return isOwnerPassword;
    }

    public void setIsOwnerPassword(boolean isOwnerPassword) {
        this.isOwnerPassword = isOwnerPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<ModelLibraryPermission> getModelLibraryPermissions() {
        return modelLibraryPermissions;
    }

    public void setModelLibraryPermissions(Set<ModelLibraryPermission> modelLibraryPermissions) {
        this.modelLibraryPermissions = modelLibraryPermissions;
    }

    public void addLibraryPermission(ModelLibraryPermission modelLibraryPermission) {
        this.modelLibraryPermissions.add(modelLibraryPermission);
    }

    public void addLibraryPermissionStrings(Set<String> modelLibraryPermissionStrings) {
        // A null or empty set does nothing; a null result from ConvertorUtils.tryConvert is
        // skipped, so only converted values are added.
        if (CollUtil.isNotEmpty(modelLibraryPermissionStrings)) {
            modelLibraryPermissionStrings.forEach(s -> {
                Optional
                        .ofNullable(ConvertorUtils.tryConvert(s, ModelLibraryPermission.class))
                        .ifPresent(this::addLibraryPermission);
            });
        }
    }

    public List<String> convertModelLibraryPermissionsToString() {
        List<String> strings = new ArrayList<>();
        this.modelLibraryPermissions.forEach(t -> strings.add(t.name()));
        // Sorting makes equals and hashCode independent of HashSet iteration order, so two sets
        // with the same constants give the same list.
        return CollUtil.sortByPinyin(strings);
    }

    public List<String> getModelIds() {
        return this.modelIds;
    }

    public void setModelIds(List<String> modelIds) {
        // Clears first, so passing null leaves the list empty.
        this.modelIds.clear();
        Optional.ofNullable(modelIds).ifPresent(this::addModelIds);
    }

    public void addModelId(String modelId) {
        if (CharSequenceUtil.isNotEmpty(modelId)) {
            // For example, "A:B" is stored as the lower-cased form of the cleaned "A.B".
            modelId = CharSequenceUtil.replace(modelId, ":", ".");
            modelId = ModelLibraryUtil.cleanModelPrefix(modelId);
            // The duplicate check uses the lower-cased form, so "X" and "x" are stored once.
            if (!this.modelIds.contains(modelId.toLowerCase()) && !this.modelIds.contains(ALL_MODEL_IDS)) {
                this.modelIds.add(modelId.toLowerCase());
            }
        }
    }

    public void addModelIds(List<String> modelIds) {
        for (String modelId : modelIds) {
            addModelId(modelId);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PwdPermission) {
            PwdPermission other = (PwdPermission) obj;
            // isOwnerPassword and modelIds take no part in the comparison.
            return CharSequenceUtil.equals(this.password, other.getPassword()) &&
                    CollUtil.isEqualList(
                            this.convertModelLibraryPermissionsToString(),
                            other.convertModelLibraryPermissionsToString()
                    );
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        StringBuilder content = new StringBuilder();
        // Built from the same fields as equals, so equal objects get equal hash codes; a null
        // password adds the text "null".
        content.append(this.password);
        this.convertModelLibraryPermissionsToString().forEach(content::append);
        return content.toString().hashCode();
    }

    /**
     * The copy gets its own permission set holding the same constants, so later changes to either
     * set don't affect the other; its model ID list starts empty.
     */
    public final PwdPermission cloneWithoutModelIds() {
        PwdPermission pwdPermission = new PwdPermission();
        pwdPermission.setPassword(this.password);
        pwdPermission.setIsOwnerPassword(this.isOwnerPassword);
        this.modelLibraryPermissions.forEach(pwdPermission::addLibraryPermission);
        return pwdPermission;
    }

}
