package com.torrerio.services.security;

public class LoginResult{
	// 驗證結果
	public boolean succeed;
	// 來源網址
	public String referer;
	// 驗證失敗原因
	public String reason;
	// 是否異地登入
	public boolean anotherPlaceLogin;
	// 是否必須修改密碼
	public boolean pwdMustModify;
}
