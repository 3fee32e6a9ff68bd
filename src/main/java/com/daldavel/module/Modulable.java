package com.daldavel.module;

/**
 * A module that ModuleManager loads beside the game.
 */
public interface Modulable {
	String getName();
	String getVersion();
	void setLogged(boolean enabled);
	void setAppIdForIdentity(String appid);
	void destroy();
	String[] getPermission();
}
