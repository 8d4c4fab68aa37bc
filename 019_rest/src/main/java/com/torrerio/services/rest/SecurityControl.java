/*
 * Restlet authenticator that admits a request at once when its session ID is registered in
 * UserIdContainer. Otherwise it tries the added verifiers in insertion order until one returns
 * RESULT_VALID. With no verifiers registered, every request passes. Adding, removing and
 * authenticating all synchronize on the instance, while getVerifiers hands out the live list
 * itself.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.security.Authenticator;
import org.restlet.security.Verifier;

/**
 * 用户安全验证控制器.
 * <p>
 * 已登记会话 ID 的请求直接通过，否则依次使用已添加的验证器进行验证。
 * </p>
 *
 */
public class SecurityControl extends Authenticator {

    private List<Verifier> verifiers = new ArrayList<Verifier>();

    /**
     * 添加验证器.
     *
     * @param verifier
     *            用户验证器
     */
    public synchronized void addVerifier(Verifier verifier) {
        // Null verifiers are skipped without notice, so the list never holds null.
        if (verifier != null) {
            verifiers.add(verifier);
        }
    }

    /**
     * Constructor.
     *
     * @param context
     *            restlet 的 Context
     */
    public SecurityControl(final Context context) {
        super(context);
    }

    /**
     * @param request
     *            请求
     * @param response
     *            响应
     * @return 验证通过或没有验证器时返回 true
     */
    @Override
    protected synchronized boolean authenticate(Request request, Response response) {
        boolean isVerified = false;
        String jsessionID = HttpUtil.getJessionID(request);
        // The null check matters because UserIdContainer.contains throws IllegalArgumentException
        // on null.
        if (jsessionID != null && UserIdContainer.contains(jsessionID)) {
            return true;
        }
        // An empty list means no verification is configured, so the request is accepted.
        if (verifiers.size() > 0) {
            for (Verifier verifier : verifiers) {
                int result = verifier.verify(request, response);
                if (result == Verifier.RESULT_VALID) {
                    isVerified = true;
                    break;
                }
            }
        } else {
            isVerified = true;
        }
        return isVerified;
    }

    /**
     * 移除指定类型的验证器。
     *
     * @param verifierClz 验证器类型。
     */
    public synchronized void removeVerifier(Class verifierClz) {
        if (verifiers.size() == 0) {
            return;
        }
        // 待删除的元素列表
        List<Verifier> delVerifierList = new ArrayList<Verifier>();
        for (Verifier verifier : verifiers) {
            // Subtypes match too, so passing Verifier.class would remove every verifier.
            if (verifierClz.isAssignableFrom(verifier.getClass())) {
                delVerifierList.add(verifier);
            }
        }
        // Matches are collected first because removing inside the for-each over verifiers would
        // throw ConcurrentModificationException.
        for (Verifier v : delVerifierList) {
            verifiers.remove(v);
        }
    }

    public List<Verifier> getVerifiers() {
        return verifiers;
    }
}
