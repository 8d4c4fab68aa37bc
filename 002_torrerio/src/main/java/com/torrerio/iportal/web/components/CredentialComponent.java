/*
 * Stores and queries credentials: add, read, update and delete. A credential can be looked up or
 * deleted either by a numeric id or by a string id paired with a model type. There is also paged
 * search and an existence check for a user with an encrypted password.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.services.components.commontypes.Page;

public interface CredentialComponent {
  /**
   * 添加授权信息
   */
  boolean addCredential(Credential credential);

  /**
   * 获取授权信息
   */
  Credential getCredential(Integer credentialID);

  Credential getCredential(String id, Integer modelType);

  /**
   * 删除授权信息
   *
   * @param id 授权ID
   */
  boolean deleteCredential(Integer id);

  boolean deleteCredential(String id, Integer modelType);


  /**
   * 更新授权信息
   *
   * @param credential 授权信息
   */
  boolean updateCredential(Credential credential);

  Page<Credential> getCredentials(CredentialSearchParameter searchParameter);

  boolean isCredentialExist(String user, String encryptedPWD);
}
