package com.torrerio.iportal.web.utils.filestorage;

import static org.junit.Assert.fail;

import com.torrerio.iportal.web.utils.filestorage.exception.StoredItemStatusException;
import com.torrerio.server.config.DataStorageSetting;

import java.io.IOException;

import org.junit.Test;

public class OSSStorageImplTest {

    @Test
    public void unreachableServerIsReportedAsIOException() {
        DataStorageSetting setting = new DataStorageSetting();
        setting.endPoint = "http://127.0.0.1:1";
        setting.bucketName = "bucket";
        setting.keyId = "key";
        setting.keySecure = "secret";
        OSSStorageImpl storage = new OSSStorageImpl(setting);
        try {
            storage.delete("a_b_c");
            fail("delete succeeded without a server");
        } catch (StoredItemStatusException e) {
            fail("the connection failure was reported as " + e);
        } catch (IOException expected) {
            // the declared exception reaches the caller
        }
    }
}
