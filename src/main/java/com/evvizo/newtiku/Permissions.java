/*
 * Declares the custom permission name used for push messages.
 */
package com.evvizo.newtiku;

public final class Permissions {
	public static final class JPushPermission {
		public static final String JPUSH_MESSAGE_PERMISSION = "com.evvizo.newtiku.permission.JPUSH_MESSAGE";
	}
}
