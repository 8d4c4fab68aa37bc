/*
 * Holds the server-list reply that EduLicenseService decodes with Gson: a message, a note and the
 * candidate server addresses. Gson fills the fields directly, so ips stays null when the reply has
 * no list.
 */
package com.torrerio.edu;

import java.util.ArrayList;

/**
 * 高校版服务器ip返回结果
 */
public class EduIpsResult {
	
	/**
	 * 高校版服务器返回信息
	 */
    private String message;

	/**
     * 高校版服务器获取到的可用ip
     */
    private ArrayList<String> ips;

    /**
	 * 高校版服务器备注消息
	 */
    private String des;

	/**
	 * 基础获取信息
	 */
	public EduIpsResult() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getIps() {
        // 返回结果中可能没有ip列表
        if (ips == null) {
            return null;
        }
        // Returns a fresh copy, so a caller that changes the list leaves the stored addresses
        // untouched.
        ArrayList<String> ipsCopy = new ArrayList<String>();
        for (int i = 0; i < ips.size(); i++) {
            ipsCopy.add(ips.get(i));
        }
        return ipsCopy;
    }

    public void setIps(ArrayList<String> ips) {
        ArrayList<String> ipsCopy = new ArrayList<String>();
        for (int i = 0; i < ips.size(); i++) {
            ipsCopy.add(ips.get(i));
        }
        this.ips = ipsCopy;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
