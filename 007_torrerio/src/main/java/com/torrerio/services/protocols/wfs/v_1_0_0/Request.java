/*
 * Names an operation and lists the DCPType entries, each a method and URL pair, through which the
 * operation can be reached. The copy constructor copies every entry so the copy does not share
 * them.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: Request <br/> Function: to Describe API below the web server.
 * 
 */
public class Request {
    
    /**
     * 请求类型 操作名称
     */
    public String name;
    
    /**
     * DCPType 列表
     */
    public List<DCPType> dcpList = new ArrayList<DCPType>();
    
    public Request() {
        super();
    }
    
    /**
     * 产生一个比较完全深度拷贝的Request
     * 
     * @param request 请求对象
     */
    public Request(Request request) {
        // A null argument is rejected with IllegalArgumentException, whose message is looked up
        // from the common-types resource bundle.
        if (request == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "request"));
        }
        
        this.name = request.name;
        
        // A null source list leaves the copy with its empty list.
        if (request.dcpList != null) {
            for (int i = 0; i < request.dcpList.size(); i++) {
                DCPType dcpType = request.dcpList.get(i);
                // Null entries are dropped, so the copy's list can be shorter than the source's:
                // three entries with one null gives two copies.
                if (dcpType != null) {
                    this.dcpList.add(new DCPType(dcpType));
                }
            }
        }
    }
    
}
