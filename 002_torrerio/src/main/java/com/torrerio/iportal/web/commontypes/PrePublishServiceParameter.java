/*
 * Publish parameter that adds a query string and an untyped result slot. The second constructor
 * first copies an existing parameter through the parent's copy constructor.
 */
package com.torrerio.iportal.web.commontypes;

public class PrePublishServiceParameter extends PublishServiceParameter{
    public String queryString;
    public Object result;

    public PrePublishServiceParameter(String queryString){
        this.queryString=queryString;
    }

    public PrePublishServiceParameter(PublishServiceParameter parameter,String queryString){
        super(parameter);
        this.queryString = queryString;
    }
}
