/*
 * Gives the operations overridden here simple defaults: the resource exists, has null content, and
 * reports that it does not update or add content. Update, delete, create, child creation and
 * content adding are refused with 405 Method Not Allowed. A read-only subclass can therefore
 * override little more than getResourceContent.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * 资源基类的适配器：资源总是存在、没有内容，不支持修改、删除和创建子资源。子类只覆盖所需的方法。
 */
public class ResourceBaseAdapter extends ResourceBase {

    public ResourceBaseAdapter(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public boolean isResourceExist() {
        // Returns true whatever the request; a subclass whose target can be absent overrides this.
        return true;
    }

    @Override
    public Object getResourceContent() {
        // Null stands for a resource without content; subclasses that serve data override this.
        return null;
    }

    @Override
    public boolean isUpdate() {
        // False matches update below, which always fails.
        return false;
    }

    @Override
    public void update(Object resourceContent) throws HttpException {
        // 405 tells the client the HTTP method is valid but not served by this resource.
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "update is not supported");
    }

    @Override
    public void doDelete() throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "delete is not supported");
    }

    @Override
    public void create(Object resourceContent) throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "create is not supported");
    }

    @Override
    public PostResult createChild(Object childResourceContent) throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "creating a child is not supported");
    }

    @Override
    public void addResourceContent(Object resourceContent) {
        // This override declares no throws clause, so HttpException must be an unchecked
        // exception.
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "adding content is not supported");
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    @Override
    public Object getChildResourceStatus(String name) {
        // No child statuses are known, so every name gives null.
        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // Null means no request entity parameter description is offered for any method.
        return null;
    }
}
