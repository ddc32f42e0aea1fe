/*
 * Pairs a value of any type with a text label for display.
 */
package com.melnetor.model;

public class LayerInfo<T>{
	private String label;
	private T value;
	public LayerInfo(T value, String label){
		this.label = label;
		this.value = value;
	}

	public String getLabel(){
		return label;
	}

	public T getValue(){
		return value;
	}

}
