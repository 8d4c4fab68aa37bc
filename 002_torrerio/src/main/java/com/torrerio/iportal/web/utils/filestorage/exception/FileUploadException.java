/*
 * A checked wrapper that can only be built around a cause, whose toString becomes the message.
 */
package com.torrerio.iportal.web.utils.filestorage.exception;

/**
 * 表示文件上传时出现异常
 *
 */
public class FileUploadException extends Exception {

    private static final long serialVersionUID = 6985113700485935387L;
    
    public FileUploadException(Throwable cause) {
        super(cause);
    }

}
