package com.torrerio.iportal.gpa.component.impl;

import static org.junit.Assert.fail;

import com.torrerio.services.rest.HttpException;

import org.junit.Test;

/**
 * Paths in tool parameters that point into the shared directory must lie inside the current user's personal
 * directory.
 */
public class GPAComponentImplTest {

    @Test
    public void sharedPathsOnlyInsideTheUsersOwnPersonalDirectory() {
        GPAComponentImpl component = new GPAComponentImpl();
        String ownDir = GPAComponentImpl.SHARED_DIR + "/personalDir/1";
        component.checkPathPermissionInParams(ownDir + "/roads.udbx", ownDir);
        try {
            // User 12's directory shares the prefix "personalDir/1" with user 1's.
            component.checkPathPermissionInParams(GPAComponentImpl.SHARED_DIR + "/personalDir/12/roads.udbx", ownDir);
            fail("a path in another user's personal directory was accepted");
        } catch (HttpException expected) {
        }
    }
}
