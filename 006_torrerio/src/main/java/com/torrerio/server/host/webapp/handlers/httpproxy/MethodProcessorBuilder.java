/*
 * Chooses a processor by HTTP method name, ignoring case: POST, DELETE and PUT get their own, and
 * any other value, null included, gets GetProcessor. build returns that processor and also keeps
 * it, so doRequest on the builder delegates to the last one built.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import javax.servlet.ServletRequest;

import org.apache.http.client.methods.HttpRequestBase;

public class MethodProcessorBuilder extends MethodProcessor {
    private MethodProcessor processor = null;
    @Override
    public HttpRequestBase doRequest(ServletRequest request) {
        return processor.doRequest(request);
    }

    public MethodProcessor build(String method) {
        if("POST".equalsIgnoreCase(method)){
            processor = new PostProcessor();
        }else if("DELETE".equalsIgnoreCase(method)){ //处理DELETE方法请求
            processor =new DeleteProcessor();
        }else if("PUT".equalsIgnoreCase(method)){
            processor =new PutProcessor();
        }else{
            processor = new GetProcessor();
        }
        return processor;
    }
}
