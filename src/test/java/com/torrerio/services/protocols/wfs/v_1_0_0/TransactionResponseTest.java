/*
 * Serializes a WFS 1.0.0 TransactionResponse with Java object streams and reads it back. Every
 * object reachable from it, including the result status and the insert results with their feature
 * IDs, must be Serializable, or writeObject throws NotSerializableException.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TransactionResponseTest {

    @Test
    public void aResponseWithAnInsertResultSurvivesSerialization() throws Exception {
        TransactionResponse response = new TransactionResponse();
        // transactionResult, insertResult and featureID are used without being assigned, so the
        // constructors must create them.
        response.transactionResult.stauts = TransactionStatus.SUCCESS;
        InsertResult insertResult = new InsertResult();
        insertResult.featureID.add("roads.1");
        response.insertResult.add(insertResult);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(response);
        }
        TransactionResponse copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (TransactionResponse) in.readObject();
        }
        assertEquals(TransactionStatus.SUCCESS, copy.transactionResult.stauts);
        assertEquals("roads.1", copy.insertResult.get(0).featureID.get(0));
    }
}
