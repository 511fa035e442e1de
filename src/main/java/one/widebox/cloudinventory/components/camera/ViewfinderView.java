/*
 * Draws a centred green outline, 4 pixels thick, that is three quarters of the view's width and
 * half its height; drawViewfinder only asks for a redraw.
 */
package one.widebox.cloudinventory.components.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a centred rectangle outline marking where to hold the barcode.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives an 810 by 960 frame at left 135 and top 480.
        int frameWidth = width * 3 / 4;
        int frameHeight = height / 2;
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        canvas.drawRect(left, top, left + frameWidth, top + frameHeight, paint);
    }

    /**
     * invalidate makes the view draw again through onDraw on the UI thread.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
