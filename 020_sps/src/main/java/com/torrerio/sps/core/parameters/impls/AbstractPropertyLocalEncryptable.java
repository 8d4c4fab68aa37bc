/*
 * Wraps the inherited encode and decode. Strings that parse as connection parameters are processed
 * only in part through EncryptionUtil, and other strings go through the superclass codec whole.
 * Both steps are skipped when needEncrypt() is false or the string is empty.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.EncryptionUtil;

/**
 * 特殊处理了可解析为连接参数的值的加密
 */
public abstract class AbstractPropertyLocalEncryptable extends AbstractPropertyEncryptable {

    @Override
    public String encode(String sourceString) {
        String result = sourceString;
        if (needEncrypt() && StrUtil.isNotEmpty(sourceString)) {
            // A null result from createInputParams means the string is not read as connection
            // parameters, so the whole string is encoded.
            if (InputParamsTools.createInputParams(sourceString) == null) {
                result = super.encode(sourceString);
            } else {
                // The superclass encoder is passed as a callback, so the same cipher is applied
                // only to the parts EncryptionUtil picks.
                result = EncryptionUtil.encryptPartConnection(sourceString, AbstractPropertyLocalEncryptable.super::encode);
            }
        }
        return result;

    }


    @Override
    public String decode(String codeString) {
        String result = codeString;
        if (needEncrypt() && StrUtil.isNotEmpty(codeString)) {
            if (InputParamsTools.createInputParams(codeString) == null) {
                result = super.decode(codeString);
            } else {
                // Mirrors encode: the superclass decoder is handed in for the parts EncryptionUtil
                // selects.
                result = EncryptionUtil.decryptPartConnection(codeString, AbstractPropertyLocalEncryptable.super::decode);
            }
        }
        return result;

    }
}
