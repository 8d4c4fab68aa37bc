/*
 * Holds a model library's security settings: a generated secret key, a list of password-permission
 * entries and an unlimited-execution flag. Passwords are found by a linear scan of the list,
 * optionally limited to entries that list a given model ID. New entries are appended or merged
 * using PwdPermission equality, which compares only the password and the permission set.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.RandomUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class ModelLibrarySecurity {
    /**
     * Set at construction to 16 random letters and digits unless replaced through setSecretKey.
     */
    private String secretKey;

    private List<PwdPermission> pwdPermissions = new ArrayList<>();

    private boolean unlimitedExecution;

    public ModelLibrarySecurity() {
        this.secretKey = randomSecretKey(16);
    }

    /**
     * 使用安全随机数生成密钥
     */
    private static String randomSecretKey(int length) {
        // Each character is drawn uniformly from RandomUtil.BASE_CHAR_NUMBER with SecureRandom, a
        // cryptographic random source, so a length of 16 gives a 16-character key.
        SecureRandom random = new SecureRandom();
        String chars = RandomUtil.BASE_CHAR_NUMBER;
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public List<PwdPermission> getPwdPermissions() {
        return pwdPermissions;
    }

    public void setPwdPermissions(List<PwdPermission> pwdPermissions) {
        this.pwdPermissions = pwdPermissions;
    }

    public PwdPermission getPwdPermission(String pwd) {
        // Returns the first entry whose password matches, whatever its model IDs, or null when
        // none does.
        return this.pwdPermissions.stream().filter(perm -> StringUtils.stringEquals(pwd, perm.getPassword())).findFirst().orElse(null);
    }

    public PwdPermission getPwdPermission(String pwd, String modelId) {
        // Model IDs match by exact list containment, and PwdPermission stores them lower-cased
        // with ':' turned into '.', so modelId must already be in that form; an entry holding only
        // "all" matches only the literal "all".
        return this.pwdPermissions.stream().filter(perm -> StringUtils.stringEquals(pwd, perm.getPassword()) && perm.getModelIds().contains(modelId)).findFirst().orElse(null);
    }

    public boolean addPwdPermission(PwdPermission pwdPermission) {
        // contains uses PwdPermission.equals, so an entry with the same password and permissions
        // but other model IDs counts as present and goes to the merge.
        if (this.pwdPermissions.contains(pwdPermission)) {
            return mergePermission(pwdPermission);
        } else {
            this.pwdPermissions.add(pwdPermission);
            return true;
        }
    }

    /**
     * Returns false if any equal entry that lacks "all" already shares a model ID with temp;
     * otherwise temp is appended once if such an entry exists, and true is returned. For an
     * existing entry ("x", READ, [a]), a new ("x", READ, [b]) is appended, and ("x", READ, [a, b])
     * returns false.
     */
    private boolean mergePermission(PwdPermission temp) {
        // Checks every equal entry on a copy first, then appends at most once.
        List<PwdPermission> pwdPermissionList = new ArrayList<>(this.pwdPermissions);
        boolean append = false;
        for (PwdPermission permission : pwdPermissionList) {
            if (!permission.equals(temp)) {
                continue;
            }
            // An equal entry covering "all" is skipped. If every equal entry covers "all", temp is
            // not added, yet true is still returned.
            if (permission.getModelIds().contains(PwdPermission.ALL_MODEL_IDS)) {
                continue;
            }
            List<String> intersection = (List<String>) CollUtil.intersection(permission.getModelIds(), temp.getModelIds());
            if (intersection.size() > 0) {
                return false;
            }
            append = true;
        }
        if (append) {
            this.pwdPermissions.add(temp);
        }
        return true;
    }

    public boolean getIsUnlimitedExecution() {
        return unlimitedExecution;
    }

    public void setIsUnlimitedExecution(boolean unlimitedExecution) {
        this.unlimitedExecution = unlimitedExecution;
    }

}
