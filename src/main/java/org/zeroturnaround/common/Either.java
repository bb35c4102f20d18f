/*
 * Holds exactly one of two values, chosen by the left or right factory. The getter for the other
 * side throws IllegalStateException, so callers check isLeft first. Null is accepted as the value
 * on either side.
 */
package org.zeroturnaround.common;

/**
 * Either a left value (usually an error) or a right value.
 */
public final class Either<L, R> {

	/**
	 * Decides which field holds the value; the other field is always null.
	 */
	private final boolean isLeft;
	private final L left;
	private final R right;

	private Either(boolean isLeft, L left, R right) {
		this.isLeft = isLeft;
		this.left = left;
		this.right = right;
	}

	public static <L, R> Either<L, R> left(L value) {
		return new Either<L, R>(true, value, null);
	}

	public static <L, R> Either<L, R> right(R value) {
		return new Either<L, R>(false, null, value);
	}

	public boolean isLeft() {
		return isLeft;
	}

	public L getLeft() {
		if (!isLeft) {
			throw new IllegalStateException("Cannot get left value from Right");
		}
		return left;
	}

	public R getRight() {
		if (isLeft) {
			throw new IllegalStateException("Cannot get right value from Left");
		}
		return right;
	}
}
