package com.cydelor.advanceditor.editbase.util;

/**
 * 预测函数，条件是否成立
 * 
 */
public interface Predicate<T> {
	/**
	 * Evaluates this predicate on the given argument.
	 * 
	 * @param t
	 *            the input argument
	 * @return {@code true} if the input argument matches the predicate, otherwise {@code false}
	 */
	boolean test(T t);
}
