/*
 * Carries the options for publishing a service as public mutable fields: workspace connection
 * text, target service types and three flags. equals and hashCode compare instances by value over
 * all five fields using the commons-lang builders.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PublishServiceParameter {
  
  public String workspaceConnectionInfo;
  
  /**
   * 要发布的服务所对应的数据类型
   * */
  public TargetServiceType[] servicesTypes;
  
  /*
   * 是否支持编辑数据
   * */
  public boolean isDataEditable = false;
  
  /*
   * 是否检查数据集
   * */
  public boolean isDatasetsCheck = false;
  
  /*
   * 是否禁用多线程
   * */
  public boolean disableMultiThread;
  
  public PublishServiceParameter() {
	  
  }
  
  /**
   * Null and non-PublishServiceParameter arguments are unequal. EqualsBuilder compares
   * servicesTypes element by element, so two distinct arrays with the same contents still match.
   */
  @Override
  public final boolean equals(Object obj) {
      if (obj == null) {
          return false;
      } else if (!(obj instanceof PublishServiceParameter)) {
          return false;
      }

      PublishServiceParameter css = (PublishServiceParameter) obj;
      return new EqualsBuilder()
         .append(workspaceConnectionInfo, css.workspaceConnectionInfo)
         .append(servicesTypes, css.servicesTypes)
         .append(isDataEditable, css.isDataEditable)
         .append(isDatasetsCheck, css.isDatasetsCheck)
         .append(disableMultiThread, css.disableMultiThread)
         .isEquals();
  }

  @Override
  public final int hashCode() {
      // Hashes the same five fields as equals, so equal instances hash alike. Both methods are
      // final, so a subclass cannot override one and leave the other out of step.
      return new HashCodeBuilder(97, 99)
              .append(workspaceConnectionInfo)
              .append(servicesTypes)
              .append(isDataEditable)
              .append(isDatasetsCheck)
              .append(disableMultiThread)
              .toHashCode();
  }
}
