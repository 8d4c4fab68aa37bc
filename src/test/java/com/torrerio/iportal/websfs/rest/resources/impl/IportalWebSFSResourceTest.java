/*
 * Runs IportalWebSFSResource.uploadFile with hand-built collaborators and checks that an upload
 * over the file-size quota is refused without leaving a file behind. The config returns a quota of
 * 1 and no upload setting. The personal component maps every path to one temporary root. The
 * current user is fixed by an override, and the servlet request is a proxy. The same config and
 * personal component are injected through the reflective set helper into both the resource and the
 * WebSFSComponentImpl placed in its webSFSComponent field, so both see one quota and one set of
 * folders.
 */
package com.torrerio.iportal.websfs.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.iportal.websfs.rest.components.IPersonalWebSFSComponent;
import com.torrerio.iportal.websfs.rest.components.IWebSFSConfigComponent;
import com.torrerio.iportal.websfs.rest.components.impl.WebSFSComponentImpl;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IportalWebSFSResourceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The upload quota is 1 MB; a 2 MB upload whose stream only reports its first 1 MB as available is refused. */
    @Test
    public void uploadLargerThanTheQuotaIsRefused() throws Exception {
        final File root = temp.newFolder("root");
        final File isolated = temp.newFolder("isolated");
        IWebSFSConfigComponent config = new IWebSFSConfigComponent() {
            @Override
            public ResourceQuota getLimitFileSize(String userName, QuotaType quotaType) {
                ResourceQuota quota = new ResourceQuota();
                // With maxQuota 1 read as 1 MB, or 1,048,576 bytes, the 2,097,152-byte upload
                // below is twice the limit.
                quota.maxQuota = 1L;
                return quota;
            }

            @Override
            public IportalUploadSetting getUploadSetting() {
                return null;
            }
        };
        IPersonalWebSFSComponent personal = new IPersonalWebSFSComponent() {
            @Override
            public String getRealPath(String virtualAbsPath) {
                // Every virtual path resolves to the same root, so the emptiness check on root at
                // the end covers wherever the upload could have been written.
                return root.getAbsolutePath();
            }

            @Override
            public String getPersonalRootDirPath(String userName) {
                return root.getAbsolutePath();
            }

            @Override
            public String getPersonalIsolatedDirPath() {
                return isolated.getAbsolutePath();
            }
        };
        WebSFSComponentImpl component = new WebSFSComponentImpl();
        set(component, WebSFSComponentImpl.class, "webSFSConfigComponent", config);
        set(component, WebSFSComponentImpl.class, "personalShareDirTreeComponent", personal);
        // An anonymous subclass overrides getCurrentUser so no security context is needed; the
        // config's quota lookup above ignores the user name in any case.
        IportalWebSFSResource resource = new IportalWebSFSResource() {
            @Override
            protected User getCurrentUser() {
                User user = new User();
                user.name = "alice";
                return user;
            }
        };
        set(resource, IportalWebSFSResource.class, "webSFSComponent", component);
        set(resource, IportalWebSFSResource.class, "personalShareDirTreeComponent", personal);
        set(resource, IportalWebSFSResource.class, "webSFSConfigComponent", config);
        // The dynamic proxy answers every HttpServletRequest method with null. A method with a
        // primitive return type called on it would throw NullPointerException on unboxing, so the
        // upload path may only call object-returning methods.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null);
        // Both streams wrap the same zero-filled array of 1024 * 1024 bytes, so the upload is 2 MB
        // in total. SequenceInputStream.available() reports only the stream it is currently
        // reading.
        byte[] mb = new byte[1024 * 1024];
        SequenceInputStream upload = new SequenceInputStream(Collections.enumeration(
                Arrays.asList(new ByteArrayInputStream(mb), new ByteArrayInputStream(mb))));

        try {
            // The target directory is passed Base64-encoded; here it encodes "/", which the
            // personal component maps to the temporary root.
            resource.uploadFile(request, Base64.encodeBase64String("/".getBytes(StandardCharsets.UTF_8)), upload,
                    FormDataContentDisposition.name("file").fileName("notes.txt").build());
            fail("an upload over the quota was taken");
        } catch (HttpException e) {
            // The refusal must be an HttpException with exactly this message; a refusal with any
            // other message still fails the test.
            assertEquals("The file is too large.", e.getMessage());
        }
        // The root must be empty after the refusal, with not even a partly written file left in
        // it.
        assertEquals(0, root.list().length);
    }

    /**
     * The class is passed explicitly because getDeclaredField does not search superclasses, and
     * the resource under test is an anonymous subclass whose own class declares none of these
     * fields.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
