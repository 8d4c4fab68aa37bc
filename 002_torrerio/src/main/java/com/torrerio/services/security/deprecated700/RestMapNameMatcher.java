/*
 * Rewrites a permission string by putting the map name taken from the request path in place of the
 * {mapName} placeholder.
 */
package com.torrerio.services.security.deprecated700;

import javax.servlet.http.HttpServletRequest;

/**
 * 将权限配置中的map名称占位符替换为请求路径中真实的map名
 */
public class RestMapNameMatcher implements PermissionMatcher{

    private final static String mapNamePlaceholder = "{mapName}";

    private final static String servicesPath = "/services";

    @Override
    public String matchAndReplace(HttpServletRequest request ,String s) {
        String  permitted =s;
        String url = request.getContextPath() + servicesPath+ "/";
        // Counts the path segments after the context path and "/services/"; with fewer than two
        // segments the string is returned unchanged.
        int leftLenth = request.getRequestURI().substring(url.length()).split("/").length;
        if(leftLenth<2){
            return permitted;
        }
        String paramMapName= getMapName(request);
        if (paramMapName !=null){
            permitted = permitted.replace(mapNamePlaceholder,paramMapName);
        }
        return permitted;
    }
    /**
     * 获取请求路径中的mapName
     */
    private String getMapName(HttpServletRequest request){
        String url = request.getContextPath() + servicesPath+ "/";
        String[] splits = request.getRequestURI().substring(url.length()).split("/");
        // Segments 0 to 3 follow "/services/", so ".../services/a/rest/maps/World.json" gives
        // "World"; with two or three segments the placeholder becomes "*".
        if (splits.length>3){
            int pos = splits[3].lastIndexOf(".");
            //没有扩展名时按查询参数截取
            if(pos == -1){
                pos = splits[3].lastIndexOf("?");
            }
            return pos==-1?splits[3]:splits[3].substring(0,pos);
        }
        return "*";
    }
}
