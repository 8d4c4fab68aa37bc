/*
 * Mutable holder of four strings naming an interface type, its parameter type, its implementation
 * and an alias, with no validation or defaults.
 */
package com.torrerio.services.components.spi;

/**
 * 服务的接口实现对象，主要与对应的接口选择服务的实现。
 *
 */
public class InterfaceInfo {
		/**
		 *接口名称
		 * */
		private String interfaceType;
		/**
		 *接口参数名称
		 * */
		private String interfaceParamType;
		/**
		 *接口实现者名称
		 * */
		private String implementationName;
		/**
		 *接口别名
		 * */
		private String interfaceAlias;
		/**
		 * The accessor names are shorter than the field names: getType and setType read and write
		 * interfaceType, and likewise for ParamType, Implementation and Alias.
		 */
		public String getType() {
            return interfaceType;
        }
		public void setType(String type) {
            this.interfaceType = type;
        }
		public String getParamType() {
			return interfaceParamType;
		}
		public void setParamType(String paramType) {
			this.interfaceParamType=paramType;
		}
		public String getImplementation() {
            return implementationName;
        }
		public void setImplementation(String impl) {
            this.implementationName = impl;
        }
		public String getAlias() {
            return interfaceAlias;
        }
		public void setAlias(String alias) {
            this.interfaceAlias = alias;
        }

}
