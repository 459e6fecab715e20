/*
 * Draws the text of an AppCompatTextView with a two-color linear gradient instead of a flat color,
 * and rebuilds the shader on every layout pass so the gradient always spans the view's current
 * size.
 */
package com.IxmeRex.UICustom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after super.onLayout so getWidth and getHeight hold the final bounds; the gradient goes
     * diagonally from (0,0) to (width,height), and CLAMP repeats the end colors beyond those
     * points.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Defines the color gradient here
        LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                new int[]{Color.parseColor("#5C3202"), Color.parseColor("#D87700")},
                null, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }
}
