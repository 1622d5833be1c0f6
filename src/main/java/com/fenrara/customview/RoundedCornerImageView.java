package com.fenrara.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips bitmap drawables to rounded corners 3dp in radius, using an offscreen
 * layer. It also stores real-name, voice-signature and phone-auth flags through plain getters and
 * setters.
 */
public class RoundedCornerImageView extends ImageView {
    private boolean isRealName = false; // 是否实名认证
    private boolean isHasAudio = false; // 是否有语音签名
    private boolean isPhoneAuth = false; // 是否手机认证
    private static Bitmap phoneBitmap;
    private static Bitmap kankanBitmap;

    public boolean isPhoneAuth() {
        return isPhoneAuth;
    }

    public void setPhoneAuth(boolean isPhoneAuth) {
        this.isPhoneAuth = isPhoneAuth;
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRealName() {
        return isRealName;
    }

    public void setRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public boolean isHasAudio() {
        return isHasAudio;
    }

    public void setHasAudio(boolean isHasAudio) {
        this.isHasAudio = isHasAudio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        Resources r = getContext().getResources();
        // The radius is 3dp turned into pixels, so a display density of 2.0 gives a radius of 6px.
        float mCornerRadius = 3 * r.getDisplayMetrics().density;
        // Only BitmapDrawable exposes a paint that can be given a transfer mode, so any other
        // drawable is drawn as usual.
        if (drawable instanceof BitmapDrawable && mCornerRadius > 0) {
            Paint paint = ((BitmapDrawable) drawable).getPaint();
            final int color = 0xff000000;
            final RectF rect = new RectF(0, 0, getWidth(), getHeight());

            // An offscreen layer is needed so that SRC_IN blends only with the rounded rect drawn
            // here, not with what is already on the screen.
            final int saveCount = canvas.saveLayer(rect, null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            // The drawable's own paint draws the opaque rounded-rect mask.
            canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, paint);

            // 只保留圆角矩形内的图片部分
            Xfermode xfermode = paint.getXfermode();
            // With SRC_IN, super.onDraw keeps the bitmap's pixels only where the mask is opaque,
            // which cuts away the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            super.onDraw(canvas);

            // The paint belongs to the drawable and is used again later, so its old mode is
            // restored before the layer is merged back.
            paint.setXfermode(xfermode);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

}
