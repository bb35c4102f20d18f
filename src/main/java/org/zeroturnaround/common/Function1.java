/*
 * A function from one value of type T to a result of type R.
 */
package org.zeroturnaround.common;

public interface Function1<T, R> {

	R apply(T value);

}
