/*
 * Shapes a blend weight before preset interpolation. Each mode clamps t to [0, 1] and maps 0 to 0
 * and 1 to 1.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Interpolation modes for smooth transitions between presets.
 */
public enum InterpolationMode
{
	/** Linear interpolation (constant rate) */
	LINEAR,

	/** Smoothstep: 3t² - 2t³ (smooth acceleration/deceleration) */
	SMOOTHSTEP,

	/** Ease-in: t² (slow start, fast end) */
	EASE_IN,

	/** Ease-out: 1 - (1-t)² (fast start, slow end) */
	EASE_OUT;

	/**
	 * Applies the interpolation function to a linear value t ∈ [0, 1].
	 * @return interpolated value in [0, 1]
	 */
	public double apply(double t)
	{
		// Clamp t to [0, 1]
		t = Math.max(0, Math.min(1, t));

		// At t = 0.5, SMOOTHSTEP gives 0.5, EASE_IN gives 0.25 and EASE_OUT gives 0.75.
		switch (this)
		{
			case SMOOTHSTEP:
				return t * t * (3 - 2 * t);  // 3t² - 2t³

			case EASE_IN:
				return t * t;  // t²

			case EASE_OUT:
				return 1 - (1 - t) * (1 - t);  // 1 - (1-t)²

			default:  // LINEAR
				return t;
		}
	}

	@Override
	public String toString()
	{
		// Display labels; LINEAR falls to the default branch.
		switch (this)
		{
			case SMOOTHSTEP:
				return "Smoothstep";
			case EASE_IN:
				return "Ease In";
			case EASE_OUT:
				return "Ease Out";
			default:
				return "Linear";
		}
	}
}
