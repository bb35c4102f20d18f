/*
 * A computation that takes no argument and returns a value of type R.
 */
package org.zeroturnaround.common;

public interface Function0<R> {

	R apply();

}
