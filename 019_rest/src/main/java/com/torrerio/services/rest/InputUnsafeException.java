/*
 * HttpException whose status is always 400 and whose message always comes from the shared
 * "unknownreason" entry, however it was constructed.
 */
package com.torrerio.services.rest;

import com.torrerio.services.util.ResourceManager;

import org.restlet.data.Status;

/**
 *  输入内容安全、非法
 *
 */
public class InputUnsafeException extends HttpException {

    private static final long serialVersionUID = 6143216470562881661L;
    private String invalidInputName;

    public InputUnsafeException() {
        super();
    }

    /**
     * Because this getter is overridden, the mapper sends 400 even though the inherited status
     * field stays null.
     */
    @Override
    public Status getErrorStatus() {
        return Status.CLIENT_ERROR_BAD_REQUEST;
    }

    @Override
    public final String getErrorMsg() {
        // Always the fixed message.
        return ResourceManager.getCommontypesResource().getMessage("unknownreason");
    }

}
