/*
 * Holds an optional value: either a Some wrapping it or the one shared None instance. Callers
 * check isDefined before get, because get on None throws IllegalStateException. orElse, getOrElse
 * and map do that check themselves, and their Function0 overloads call the supplier only when the
 * value is absent.
 */
package org.zeroturnaround.common;

public abstract class Maybe<T> {
	
	public static final class Some<T> extends Maybe<T> {
		
		private final T value;

		private Some(T value) {
			this.value = value;
		}
		
		@Override
		public boolean isDefined() {
			return true;
		}

		@Override
		public T get() {
			return value;
		}
	}
	
	private static final class None<T> extends Maybe<T> {

		@Override
		public boolean isDefined() {
			return false;
		}

		@Override
		public T get() {
			throw new IllegalStateException("Cannot get value from None");
		}
	}
	
	/**
	 * None holds no value, so this single instance is cast to None<T> for every T in none() and
	 * never hands out a wrongly typed element.
	 */
	private static final None<?> NONE = new None<Object>();
	
	public static <T> Maybe<T> nullable(T value) { 
		// some wraps any value, null included; only this factory turns null into none.
		return value != null ? some(value) : Maybe.<T>none();
	}

	public static <T> Maybe<T> some(T value) {
		return new Some<T>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> None<T> none() {
		return (None<T>) NONE;
	}
	
	
	public Maybe<T> orElse(Maybe<T> that) {
		return this.isDefined() ? this : that;
	}

	public Maybe<T> orElse(final Function0<Maybe<T>> that) { 
		return this.isDefined() ? this : that.apply();
	}

	public T getOrElse(T fallback) {
		return this.isDefined() ? this.get() : fallback;
	}

	public T getOrElse(final Function0<T> fallback) { 
		return this.isDefined() ? this.get() : fallback.apply();
	}

	public abstract boolean isDefined();

	public abstract T get();

	@SuppressWarnings("unchecked")
	public <U> Maybe<U> map(Function1<T, U> f) {
		// f runs only when a value is defined, and its result is wrapped with some, so a null
		// result still gives a defined Maybe.
		return isDefined() ? some(f.apply(get())) : (Maybe<U>)none();
	}
}
