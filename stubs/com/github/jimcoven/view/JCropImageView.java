// Stand-in for JCropImageView (not served here): an ImageView that scales its image to the view's
// height and lines the image's right edge up with the view's right edge.
package com.github.jimcoven.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JCropImageView extends ImageView {

    public JCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicHeight() > 0) {
            float scale = (float) (b - t) / d.getIntrinsicHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((r - l) - d.getIntrinsicWidth() * scale, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
