/*
 * Turns an integer slider position into the float a render parameter expects, with styleType
 * choosing the mapping. An unknown style type gives 0. Every mapping is linear except
 * sliderToKelvin, which is piecewise.
 */
package com.cydelor.render.util;

/**
 * Convert UI slider values to final render values.
 */
public final class SliderConverter {

	/**
	 * Worked with slider 50: style 0 gives 0.5, style 1 gives 1.0, and style 3 gives 6600.
	 */
	public static float convertSlider(int styleType, int uiValue) {
		if (styleType == 0) return sliderToUnit1(uiValue);
		if (1 == styleType) return sliderToHalf(uiValue);
		if (2 == styleType) return sliderToUnit2(uiValue);
		if (3 == styleType) return sliderToKelvin(uiValue);
		if (4 == styleType) return sliderToDouble(uiValue);
		if (5 == styleType) return sliderToSoftener(uiValue);
		if (6 == styleType) return sliderToFactor(uiValue);
		if (7 == styleType) return sliderToLarge(uiValue);
		if (8 == styleType) return sliderToDouble2(uiValue);
		if (9 == styleType) return sliderToUnit4(uiValue);
		if (10 == styleType) return sliderToUnit3(uiValue);
		if (11 == styleType) return sliderToUnit5(uiValue);
		return 0.0f;
	}

	public static float sliderToUnit1(int v) {
		return v / 50.0f - 0.5f;
	}

	public static float sliderToUnit2(int v) {
		return v / 50.0f;
	}

	public static float sliderToHalf(int v) {
		return 0.5f + (v / 100.0f) * (1.0f - 0.0f);
	}

	/**
	 * The slider runs backwards. v=0 gives t=100 and 6600+33400=40000. v=50 gives t=50 and takes
	 * the lower branch, 2000+4600=6600. v=100 gives 2000. Both halves meet at 6600.
	 */
	public static float sliderToKelvin(int v) {
		int t = 100 - v;
		float T0;
		float dT;
		float t1;
		if (t > 50) {
			T0 = 6600.0f;
			dT = 33400.0f;
			t1 = (t - 50) / 50.0f;
		} else {
			T0 = 2000.0f;
			dT = 4600.0f;
			t1 = t / 50.0f;
		}
		return T0 + t1 * dT;
	}

	public static float sliderToDouble(int v) {
		return 0.0f + (v / 100.0f) * (2.0f - 0.0f);
	}

	public static float sliderToUnit3(int v) {
		return v / 100.0f;
	}

	public static float sliderToUnit5(int v) {
		return v / 100.0f;
	}

	/**
	 * Slider 0 gives 0.25 and slider 100 gives 1.75.
	 */
	public static float sliderToSoftener(int v) {
		return 0.25f + v * 1.5f / 100.0f;
	}

	public static float sliderToFactor(int v) {
		return v / 100.0f;
	}

	/**
	 * Decreasing: slider 0 gives 1.25 and slider 100 gives 0.75.
	 */
	public static float sliderToLarge(int v) {
		return 1.25f - v / 200.0f;
	}

	public static float sliderToUnit4(int v) {
		return v / 100.0f - 0.5f;
	}

	public static float sliderToDouble2(int v) {
		return v / 50.0f;
	}
}
