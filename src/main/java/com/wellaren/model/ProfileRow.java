/*
 * A label with its value; forum profiles hold their custom fields as these.
 */
package com.wellaren.model;

public final class ProfileRow {
	public String label;
	public String value;
}
