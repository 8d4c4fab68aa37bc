package com.torrerio.sps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.pack.ModelLibrary;
import com.torrerio.sps.pack.ModelLibraryPermission;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.pack.PwdPermission;
import com.torrerio.sps.processes.WorkflowProcess;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A model library packed with a password grants its permissions to that password only.
 */
public class ModelLibraryPasswordTest {

    @Test
    public void packedLibraryGrantsPermissionsOnlyToItsPassword() {
        IWorkflow workflow = new Workflow("greeting");
        IProcess greet = SpsTests.create("greet");
        new ParameterValueBuilder(greet).setValue("who", "library");
        workflow.addProcess(greet);

        ModelLibrary library = new ModelLibrary();
        library.setName("h6lib");
        library.setTitle("Test library");
        library.addWorkflowProcess(new WorkflowProcess(workflow, new NameImpl("models.h6lib.tools", "greeting")));
        PwdPermission permission = new PwdPermission();
        permission.setPassword("s3cret");
        permission.addLibraryPermission(ModelLibraryPermission.RUN);
        library.getModelLibrarySecurity().addPwdPermission(permission);

        byte[] packed = ModelLibraryUtil.serializeTo(library);
        assertFalse("the password is not stored as plain text",
                new String(packed, StandardCharsets.ISO_8859_1).contains("s3cret"));

        ModelLibraryMsg msg = ModelLibraryUtil.serializeMsgFrom(packed);
        assertEquals(1, ModelLibraryUtil.serializeFrom(msg).getWorkflowProcesses().size());
        assertArrayEquals(new String[]{"RUN"}, ModelLibraryUtil.getPermissions(msg, "s3cret", false));
        assertEquals(0, ModelLibraryUtil.getPermissions(msg, "wrong", false).length);
    }
}
