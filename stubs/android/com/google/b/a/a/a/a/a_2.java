package com.google.b.a.a.a.a;

/**
 * Stand-in for the stack-trace helper (shrunk name a_2): prints a throwable's stack trace.
 */
public final class a_2 {
	public static void a(Throwable throwable) {
		throwable.printStackTrace();
	}
}
