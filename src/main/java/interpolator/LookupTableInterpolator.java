package interpolator;

import android.view.animation.Interpolator;


/**
 * An {@link Interpolator} which perform the linear interpolation to the right value in the table
 * and return an interpolation result.
 */
public abstract class LookupTableInterpolator implements Interpolator {

    /**
     * The computed table
     */
    public final float[] table;

    /**
     * The input interval which has an unique output value
     */
    public final float step;

    /**
     * Creates a new interpolator with the lookup table
     *
     * @param table The lookup table for the graph
     */
    public LookupTableInterpolator (float[] table) {
        // The table needs at least two entries: step is the input width between neighbours, e.g. 5
        // entries give 1 / 4 = 0.25.
        this.table = table;
        step = 1.0f / (table.length - 1);
    }

    /**
     * Interpolates the lookup table (does the linear interpolation)
     */
    @Override
    public final float getInterpolation(float input) {

        // Clamp inputs outside of the table range
        if (input >= 1.0f) return 1.0f;
        // Inputs at or beyond the ends return exactly 0 or 1, whatever the first and last table
        // values are.
        if (input <= 0.0f) return 0.0f;

        // Search table pos
        int position = Math.min((int)((table.length - 1) * input), table.length - 2);

        // Compute the weight between the two table entries
        float quantized = position * step;
        // Worked example with 5 entries and input 0.6: position is min(2, 3) = 2, quantized is
        // 0.5, diff is 0.1 and weight is 0.4.
        float diff = input - quantized;
        float weight = diff / step;

        // Linear interpolate the value
        return (table[position + 1] - table[position]) * weight + table[position];
    }

}
