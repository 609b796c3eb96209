package com.facebook.drawee.a.a;

/**
 * Stand-in for Fresco's entry point (shrunk name a_2): hands out controller builders.
 */
public final class a_2 {
	public static c a() {
		return new c();
	}
}
