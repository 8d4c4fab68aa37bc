/*
 * Defines the fixed set of authentication failure codes, each pairing an integer code with a
 * message looked up through CoreProperties.getString. The message for each constant is read once,
 * when the enum class is first initialized, and stored in a final field.
 */
package com.torrerio.sps.pack;

import com.torrerio.sps.core.CoreProperties;

/**
 * 解密认证异常码
 *
 */
public enum AuthenticationErrorCode {
    /**
     * AuthenticationException.getMessage compares its code with this constant's code to decide
     * whether to return the operation text unchanged.
     */
    AUTHENTICATION_ERROR(1010100, CoreProperties.getString("String_PermissionAuthenticationFailure")),
    RUN_EXECUTE_ERROR(1010111,CoreProperties.getString("String_OperationRunModelTool")),
    EDIT_EXPORT_MODEL_ERROR(1010121, CoreProperties.getString("String_OperationExportModel")),
    READ_MODEL_ERROR(1010122, CoreProperties.getString("String_OperationShowModel")),
    READ_SERIALIZE_ERROR(1010123, CoreProperties.getString("String_OperationSerializeToModel")),
    READ_METADATA_ERROR(1010124, CoreProperties.getString("String_OperationShowMetaInfo")),
    EDIT_DELETE_MODEL_ERROR(1010131, CoreProperties.getString("String_OperationDeleteModel")),
    EDIT_METADATA_ERROR(1010132, CoreProperties.getString("String_OperationEditMetaInfo")),
    EDIT_MODEL_CONFIG_ERROR(1010133, CoreProperties.getString("String_OperationEditModelConfig")),
    EDIT_PUBLISH_MODEL_ERROR(1010134, CoreProperties.getString("String_OperationEditPublishModel"));

    /**
     * Nothing checks that codes are unique; callers match on the integer alone, so two constants
     * sharing a code could not be told apart.
     */
    private final int code;
    /**
     * Fixed at enum initialization, so later changes to the properties source are not seen here.
     */
    private final String message;

    AuthenticationErrorCode(int code, String message){

        this.code = code;
        this.message = message;

    }

    /**
     * 获取当前异常错误对应的错误码。
     * @return 错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取当前异常错误对应的错误信息。
     * @return 错误码对应的解释信息
     */
    public String getMessage() {
        return message;
    }
}
