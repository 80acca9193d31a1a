/*
 * Draws a rectangular outline over the whole view to mark a selected cell.
 */
package com.valvirex.vulture.activity.call.view.svc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn around the selected cell.
 */
public class CellRectView extends View {

    private final Paint paint = new Paint();

    public CellRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width of 4, so the stroke spans pixels 0 to 4 at each edge and
        // is not clipped.
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
    }
}
