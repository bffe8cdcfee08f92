package com.veldetro.myq.features.login.auth;

/**
 * Callback for code waiting on a successful authorization. It reports success only.
 */
public interface AuthorizedListener {
	
	/**
	 * Called when authorization has succeeded.
	 */
	public void onAuthorized();

}
