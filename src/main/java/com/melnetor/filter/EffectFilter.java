/*
 * Wraps the adjust filter from FilterFactory as a GpuFilter, with setters for its bright, blur and
 * vignette float uniforms.
 */
package com.melnetor.filter;

public class EffectFilter extends GpuFilter {

	public EffectFilter() {
		super(FilterFactory.getAdjustFilter());
	}
	
	public void setBrightness(float brightness) {
		setUniform1f("bright", brightness);
	}

	public void setBlur(float blur) {
		setUniform1f("blur", blur);
	}
	
	public void setVignette(float vignette) {
		setUniform1f("vignette", vignette);
	}
}
