/*
 * Stand-in for the ShareSDK sharing SDK's Platform, which no registry serves: just the name of the
 * place a share went to, plus the action code for sharing.
 */
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}
}
