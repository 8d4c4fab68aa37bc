/*
 * Keeps one lazily created, process-wide map of remembered passwords keyed by model library ID,
 * mirrored to a FlatBuffers-encoded file in a configurable directory. Setting a non-empty
 * directory, which the private constructor also does, rebuilds the map from that directory's
 * files, first folding in a file with the older name if one exists. Each effective change through
 * setRememberPwd or removeRememberPwd rewrites the whole file, while reads come only from the
 * in-memory map.
 */
package com.torrerio.sps.pack;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;

import com.torrerio.sps.core.serializer.flatbuf.message.PwdSaveMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PwdSaveMsgT;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模型包工具配置
 */
public class ModelLibraryConfig {
    /**
     * 保存记住密码的文件名
     */
    public static final String PWD_SAVE_FILE_NAME = "security.gmds";

    /**
     * 新密码文件名
     */
    public static final String NEW_PWD_SAVE_FILE_NAME = "security.gpamls";

    /**
     * Used until setSaveDir is called with a non-empty path.
     */
    private static final String DEFAULT_SAVE_DIR = "/modelLibrary";

    /**
     * 保存记住密码的文件目录
     */
    private String saveDir;

    /**
     * 记住密码
     */
    private Map<String, String> rememberedPwds;

    /**
     * Going through setSaveDir instead of assigning the field also runs init, so the map exists
     * before any getter is called.
     */
    private ModelLibraryConfig() {
        setSaveDir(DEFAULT_SAVE_DIR);
    }

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ModelLibraryConfig instance;

    public static ModelLibraryConfig getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ModelLibraryConfig.class) {
                if (instance == null) {
                    instance = new ModelLibraryConfig();
                }
            }
        }
        return instance;
    }

    private void init() {
        // A fresh map replaces any earlier one, so switching directories drops the passwords
        // loaded from the previous directory instead of carrying them over.
        this.rememberedPwds = new ConcurrentHashMap<>();
        // The legacy file is merged with the new file, whose entries win, and written out under the
        // new file name.
        this.migrateLegacyPwdFile();
        this.loadPwdFile(getSaveDir() + FileUtil.FILE_SEPARATOR + NEW_PWD_SAVE_FILE_NAME);
    }

    /**
     * 迁移旧密码文件
     */
    private void migrateLegacyPwdFile() {
        String legacy = getSaveDir() + FileUtil.FILE_SEPARATOR + PWD_SAVE_FILE_NAME;
        if (FileUtil.exist(legacy)) {
            loadPwdFile(legacy);
            loadPwdFile(getSaveDir() + FileUtil.FILE_SEPARATOR + NEW_PWD_SAVE_FILE_NAME);
            savePwdFile();
            // Deletion comes only after savePwdFile returns, so if writing throws, the older file
            // stays on disk.
            FileUtil.del(legacy);
        }
    }

    /**
     * 从磁盘加载密码文件
     *
     * @param path 文件路径
     */
    private void loadPwdFile(String path) {
        // A missing file counts as empty and leaves the map unchanged.
        if (!FileUtil.exist(path)) {
            return;
        }
        PwdSaveMsgT temp = PwdSaveMsg.getRootAsPwdSaveMsg(ByteBuffer.wrap(FileUtil.readBytes(path))).unpack();
        String[] keys = temp.getKey();
        String[] pwds = temp.getPwd();
        // Entries pair up by index, key i with password i; a key repeated later in the arrays
        // overwrites the earlier one.
        for (int i = 0; i < keys.length; i++) {
            rememberedPwds.put(keys[i], pwds[i]);
        }
    }

    /**
     * 获取记住的密码
     *
     * @param modelLibraryId 模型库ID
     * @return 密码
     */
    public String getRememberPwd(String modelLibraryId) {
        // An empty or null ID yields "", while an unknown non-empty ID yields null from the map,
        // so callers see two different empty results.
        if (CharSequenceUtil.isEmpty(modelLibraryId)) {
            return "";
        }
        return this.rememberedPwds.get(modelLibraryId);
    }

    /**
     * 删除记住的密码
     *
     * @param modelLibraryId 模型库ID
     */
    public void removeRememberPwd(String modelLibraryId) {
        if (CharSequenceUtil.isNotEmpty(modelLibraryId)) {
            // remove returns the old value, so the file is rewritten only when an entry with a
            // non-empty password was actually removed; removing an unknown ID does no disk write.
            boolean flag = CharSequenceUtil.isNotEmpty(this.rememberedPwds.remove(modelLibraryId));
            if (flag) {
                savePwdFile();
            }
        }
    }

    /**
     * 记住密码
     *
     * @param modelLibraryId 模型库ID
     * @param rememberPwd    密码
     */
    public void setRememberPwd(String modelLibraryId, String rememberPwd) {
        // Writes only when both strings are non-empty and the password differs from the stored
        // one; setting "p1" twice for ID "a" saves once. An empty password never clears an entry.
        if (CharSequenceUtil.isNotEmpty(modelLibraryId) &&
                !CharSequenceUtil.equals(rememberPwd, this.rememberedPwds.get(modelLibraryId)) &&
                CharSequenceUtil.isNotEmpty(rememberPwd)) {
            this.rememberedPwds.put(modelLibraryId, rememberPwd);
            savePwdFile();
        }
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        // A null or empty directory is ignored and the current one kept; any other value reloads
        // everything from the new directory through init.
        if (CharSequenceUtil.isNotEmpty(saveDir)) {
            this.saveDir = saveDir;
            init();
        }
    }

    private void savePwdFile() {
        PwdSaveMsgT pwdSaveMsgT = new PwdSaveMsgT();
        // The file pairs key i with password i, so the key and value arrays must come from the map
        // in matching order; every save writes the whole map over the file.
        String[] keys = this.rememberedPwds.keySet().toArray(new String[]{});
        String[] pwds = this.rememberedPwds.values().toArray(new String[]{});
        pwdSaveMsgT.setKey(keys);
        pwdSaveMsgT.setPwd(pwds);
        FileUtil.writeBytes(pwdSaveMsgT.serializeToBinary(), getSaveDir() + FileUtil.FILE_SEPARATOR + NEW_PWD_SAVE_FILE_NAME);
    }

}
