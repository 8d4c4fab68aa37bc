/*
 * Checked exception for a service capability the provider lacks; callers must catch or declare it,
 * and each constructor passes its arguments straight to Exception.
 */
package com.torrerio.services.components;

/**
 * @category Component
 * 服务的某项能力未被组件提供者支持<br/>
 */
public class CapabilityNotSupportedException extends Exception {

	private static final long serialVersionUID = 7607928142761189198L;
	public CapabilityNotSupportedException(){super();}
	public CapabilityNotSupportedException(String message){super(message);}
	public CapabilityNotSupportedException(String message,Throwable cause){super(message,cause);}

}
