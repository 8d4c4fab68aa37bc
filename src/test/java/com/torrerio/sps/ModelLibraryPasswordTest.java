/*
 * Packs a one-workflow model library with a password permission and checks four things: the
 * password does not appear as plain bytes, only that password unlocks the granted permission, and
 * a remembered password passes the authority check on a model loaded from a directory. It also
 * covers password files in both save formats, repeated permissions for one password, and group
 * namespaces of mixed-case library names. `ModelLibraryConfig` and the workflow factory are shared
 * singletons, so each test points them at its own temporary folders and unregisters what it
 * registers.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PwdSaveMsgT;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.pack.ModelLibrary;
import com.torrerio.sps.pack.ModelLibraryAuthorityAuthenticationAspect;
import com.torrerio.sps.pack.ModelLibraryConfig;
import com.torrerio.sps.pack.ModelLibraryPermission;
import com.torrerio.sps.pack.ModelLibrarySecurity;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.pack.PwdPermission;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A model library packed with a password grants its permissions to that password only; remembered
 * passwords and the library's model groups keep what they were given.
 */
public class ModelLibraryPasswordTest {

    /**
     * Each test gets fresh folders that JUnit deletes afterwards, so written libraries and
     * password files never reach another test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The library holds one workflow containing the "greet" tool with "who" already set. It is
     * named "greeting" under the "models.<name>.tools" namespace and carries the given password
     * permission.
     */
    private static ModelLibrary library(String name, PwdPermission permission) {
        IWorkflow workflow = new Workflow("greeting");
        IProcess greet = SpsTests.create("greet");
        new ParameterValueBuilder(greet).setValue("who", "library");
        workflow.addProcess(greet);

        ModelLibrary library = new ModelLibrary();
        library.setName(name);
        library.setTitle("Test library");
        library.addWorkflowProcess(new WorkflowProcess(workflow, new NameImpl("models." + name + ".tools", "greeting")));
        library.getModelLibrarySecurity().addPwdPermission(permission);
        return library;
    }

    /**
     * Builds one password entry that grants a single library permission, plus an optional list of
     * model ids.
     */
    private static PwdPermission permission(String password, ModelLibraryPermission granted, String... modelIds) {
        PwdPermission permission = new PwdPermission();
        permission.setPassword(password);
        permission.addLibraryPermission(granted);
        for (String modelId : modelIds) {
            permission.addModelId(modelId);
        }
        return permission;
    }

    /**
     * Writes a password file holding one library id and its password as parallel one-element
     * arrays, in the binary message form that the config reads.
     */
    private static void writePasswords(File file, String libraryId, String password) {
        PwdSaveMsgT msg = new PwdSaveMsgT();
        msg.setKey(new String[]{libraryId});
        msg.setPwd(new String[]{password});
        FileUtil.writeBytes(msg.serializeToBinary(), file);
    }

    @Test
    public void packedLibraryGrantsPermissionsOnlyToItsPassword() {
        ModelLibrary library = library("h6lib", permission("s3cret", ModelLibraryPermission.RUN));

        byte[] packed = ModelLibraryUtil.serializeTo(library);
        // ISO-8859-1 maps each byte to exactly one char, so a plain ASCII copy of the password
        // anywhere in the bytes would show up as a substring.
        assertFalse("the password is not stored as plain text",
                new String(packed, StandardCharsets.ISO_8859_1).contains("s3cret"));

        // The packed bytes are parsed back into a message, and both the workflows and the
        // permissions are read from that message. A wrong password yields an empty array rather
        // than null, which is why only the length is checked.
        ModelLibraryMsg msg = ModelLibraryUtil.serializeMsgFrom(packed);
        assertEquals(1, ModelLibraryUtil.serializeFrom(msg).getWorkflowProcesses().size());
        assertArrayEquals(new String[]{"RUN"}, ModelLibraryUtil.getPermissions(msg, "s3cret", false));
        assertEquals(0, ModelLibraryUtil.getPermissions(msg, "wrong", false).length);
    }

    @Test
    public void rememberedEditPasswordMayReadALoadedModel() throws Exception {
        ModelLibrary library = library("h6auth", permission("editor", ModelLibraryPermission.EDIT));
        File dir = temp.newFolder("models");
        // The library file is written before the directory is registered, so the factory can find
        // the "greeting" model when it scans.
        FileUtil.writeBytes(ModelLibraryUtil.serializeTo(library), new File(dir, "h6auth.gpaml"));
        WorkflowProcessFactory factory = (WorkflowProcessFactory) ProcessManager.instance()
                .getFactory(WorkflowProcessFactory.FACTORY_NAME);
        factory.registerDirectory(dir);
        // The password save directory is pointed at a fresh folder before the password is
        // remembered under the library's id.
        ModelLibraryConfig.getInstance().setSaveDir(temp.newFolder("pwds").getAbsolutePath());
        ModelLibraryConfig.getInstance().setRememberPwd(library.getId(), "editor");
        try {
            IProcess model = factory.createProcess(factory.findName("greeting", true).get(0));
            // Only EDIT was granted, yet reading metadata is expected to pass with the remembered
            // password.
            assertTrue(ModelLibraryAuthorityAuthenticationAspect.manualAuthentication(
                    model, ModelLibraryAuthorityAuthenticationAspect.OPERATION_GET_METADATA_METHOD, true));
        } finally {
            // The factory is shared across tests, so the directory is unregistered even when the
            // assertion fails.
            factory.unregisterDirectory(dir);
        }
    }

    @Test
    public void legacyPasswordFileMigrationKeepsThePasswordsOfTheNewFile() throws Exception {
        File dir = temp.newFolder("pwds");
        // Both the legacy and the new password files sit in the same folder before the config is
        // pointed at it. Each holds a different library id.
        writePasswords(new File(dir, ModelLibraryConfig.PWD_SAVE_FILE_NAME), "legacyLib", "old");
        writePasswords(new File(dir, ModelLibraryConfig.NEW_PWD_SAVE_FILE_NAME), "newLib", "new");

        ModelLibraryConfig config = ModelLibraryConfig.getInstance();
        // Switching the save directory is expected to merge the legacy file without dropping the
        // entries of the new one, so both ids still resolve.
        config.setSaveDir(dir.getAbsolutePath());
        assertEquals("old", config.getRememberPwd("legacyLib"));
        assertEquals("new", config.getRememberPwd("newLib"));
    }

    @Test
    public void passwordGrantedOnAnotherModelIsAddedOnce() {
        ModelLibrarySecurity security = new ModelLibrarySecurity();
        security.addPwdPermission(permission("pw", ModelLibraryPermission.READ, "lib.tools.a"));
        security.addPwdPermission(permission("pw", ModelLibraryPermission.READ, "lib.tools.b"));

        // The same password is added for a third model id. The add reports success, and the count
        // of 3 shows that each model id keeps its own entry.
        assertTrue(security.addPwdPermission(permission("pw", ModelLibraryPermission.READ, "lib.tools.c")));
        assertEquals(3, security.getPwdPermissions().size());
    }

    @Test
    public void groupOfALibraryWithAnUpperCaseNameKeepsItsName() {
        ModelLibrary library = new ModelLibrary();
        library.setName("MyLib");
        library.addModelGroup("MyLib.tools", "Tools");

        // The group namespace is taken from "MyLib.tools", lower-cased and prefixed with
        // "models.", giving "models.mylib.tools".
        assertEquals("models.mylib.tools", library.getModelGroupings().get(0).getNamespace());
    }
}
