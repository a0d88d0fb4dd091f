/*
 * Holds one shared limit: a slide duration of five seconds.
 */
package it.nbf.applibrary;

public final class Constants
{
	public static final class Limits
	{
		public static final Integer slideDurationSeconds = 5;
	}
}
