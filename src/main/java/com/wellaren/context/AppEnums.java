/*
 * Each mode's name() is sent as the mode of a user-topics request.
 */
package com.wellaren.context;

public final class AppEnums {
	public enum ProfileDisplayMode {
		StartedBy, RepliedBy
	}
}
