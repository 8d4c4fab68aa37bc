/*
 * Holder for an education licence reply. Only the message has a setter; data, validity and remark
 * are never assigned in this class.
 */
package com.torrerio.edu;

/**
 * 高校版许可申请结果
 */
public class EduLicenseResult {

	/**
	 * 结果信息，成功时为 {@link EduResultCode#SUCCESS}
	 */
	private String message;

	/**
	 * 许可内容
	 */
	private String data;

	/**
	 * 许可有效期，yyyy-MM-dd
	 */
	private String validity;

	/**
	 * 备注消息
	 */
	private String des;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public String getValidity() {
		return validity;
	}

	public String getDes() {
		return des;
	}
}
