/*
 * Command-line entry that prints a greeting and then requests the push manager singleton with no
 * Android context.
 */
package com.ixdelor.pushclient;

public class Main {

	public static void main(String[] args) throws  Exception {

		System.out.println("hello");

		GPushManager.getInstance(null);

	}

}
