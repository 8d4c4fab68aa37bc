package com.torrerio.services.rest.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * 修改 HttpServletRequest 内部存储的URL。
 * 通过修改 HttpServletRequest 内部存储的URL，使得
 * HttpServletRequest 获取请求URL操作得到设置的
 * URL。
 * 所有与URL相关的方法都会受该设置的影响，请求的scheme取自该URL的协议。
 * 
 *
 */
public class ModifyRequestProtocol extends ModifyRequestURL {
    protected String protocol;

    /**
     * 构造一个修改 HttpServletRequest 内部存储的URL的包裹类。
     * 
     * @param request HttpServletRequest 对象。
     * @param url     URL字符串。
     */
    public ModifyRequestProtocol(HttpServletRequest request, String url) {
        super(request, url);

        URL temp;
        try {
            temp = new URL(url);
        } catch (MalformedURLException e) {
            this.url = url;
            return;
        }

        this.protocol = temp.getProtocol();
    }

    @Override
    public String getScheme() {
        return protocol;
    }

}
