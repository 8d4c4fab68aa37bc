/*
 * Holds the outcome of checking a share request: the scope changes that can be applied, and
 * separately the resources whose scope cannot be updated. The accepted part uses the same type as
 * in ShareResParams.
 */
package com.torrerio.iportal.web.commontypes;

public class ShareValidationResult {

    //需要更新共享范围的资源
    private VariousResShareScopeChange needUpdateShareScopeOfRes;
    //无法更新共享范围的资源
    private VariousResSimpleInfo unableToUpdateShareScopeOfRes;

    public ShareValidationResult() {
    }

    /**
     * Assigns both parts directly; either may be null.
     */
    public ShareValidationResult(VariousResShareScopeChange needUpdateShareScopeOfRes, VariousResSimpleInfo unableToUpdateShareScopeOfRes) {
        this.needUpdateShareScopeOfRes = needUpdateShareScopeOfRes;
        this.unableToUpdateShareScopeOfRes = unableToUpdateShareScopeOfRes;
    }

    public VariousResShareScopeChange getNeedUpdateShareScopeOfRes() {
        return needUpdateShareScopeOfRes;
    }

    public void setNeedUpdateShareScopeOfRes(VariousResShareScopeChange needUpdateShareScopeOfRes) {
        this.needUpdateShareScopeOfRes = needUpdateShareScopeOfRes;
    }

    public VariousResSimpleInfo getUnableToUpdateShareScopeOfRes() {
        return unableToUpdateShareScopeOfRes;
    }

    public void setUnableToUpdateShareScopeOfRes(VariousResSimpleInfo unableToUpdateShareScopeOfRes) {
        this.unableToUpdateShareScopeOfRes = unableToUpdateShareScopeOfRes;
    }

}
