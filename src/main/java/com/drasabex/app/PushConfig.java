/*
 * Holds a single constant string that names the permission for the push service.
 */
package com.drasabex.app;

/**
 * 推送配置
 */
public final class PushConfig {
	public static final class PermissionConfig {
		public static final String getuiPermission = "getui.permission.GetuiService.com.zhuzhuqs.app";
	}
}
