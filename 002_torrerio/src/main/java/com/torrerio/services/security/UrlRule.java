/*
 * Links a URL rule ID and template to the permissions it requires; copying makes a new permissions
 * array so a copy's array is independent.
 */
package com.torrerio.services.security;

/**
 * <p>Url和权限对应关系实体类</p>
 *
 */
public class UrlRule {
	/**
	 * url上规则的标识
	 */
	public String id;
	/**
	 * 规则的模板
	 */
	public String template;
	/**
	 * 与该规则对应的多个权限
	 */
	public String[] permissions;

    public UrlRule() {
	}
    
    public UrlRule(UrlRule urlRule){
    	if(urlRule==null){
    		throw new IllegalArgumentException("urlRule null");
    	}
    	id=urlRule.id;
    	template=urlRule.template;
    	/**
    	 * array是按引用传递
    	 */
    	if(urlRule.permissions!=null){
    		// Copies the array but not its String elements, which are immutable; a null array
    		// stays null.
    		int length=urlRule.permissions.length;
    		permissions=new String[length];
        	System.arraycopy(urlRule.permissions, 0, permissions, 0, length);
    	}
    }
    public UrlRule copy(){
    	return  new UrlRule(this);
    }
}
