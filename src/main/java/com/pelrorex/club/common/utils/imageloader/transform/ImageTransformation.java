/*
 * Glide bitmap transformation that draws the source through a centre-cropping BitmapShader into a
 * fresh or pooled ARGB_8888 bitmap. The result is either a circle, optionally ringed by a border,
 * or a rounded rectangle inset by transparent margins. The public constructors take dp and convert
 * to px once, and radius -1 selects the circle mode. getId folds all five fields into Glide's
 * cache key, so instances with equal settings share cached results.
 */
package com.pelrorex.club.common.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片变换：圆形（可带描边），或圆角加边距
 */
public class ImageTransformation extends BitmapTransformation {

    /** 圆角半径（px），小于 0 表示圆形 */
    private final int radius;
    private final int leftRightMargin;
    private final int topBottomMargin;
    private final int borderColor;
    private final int borderWidth;

    /**
     * 圆形裁剪
     */
    public ImageTransformation(Context context) {
        this(context, -1, 0, 0, 0, 0);
    }

    /**
     * 圆形裁剪，外圈描边
     */
    public ImageTransformation(Context context, int borderColor, int borderWidthDp) {
        // The border width is stored in px. The fill circle shrinks by it so the ring fits inside
        // the bitmap.
        this(context, -1, 0, 0, borderColor, dpToPx(context, borderWidthDp));
    }

    /**
     * 圆角裁剪，图片四周留出透明边距
     */
    public ImageTransformation(Context context, int radiusDp, int leftRightMarginDp, int topBottomMarginDp) {
        this(context, dpToPx(context, radiusDp), dpToPx(context, leftRightMarginDp), dpToPx(context, topBottomMarginDp), 0, 0);
    }

    private ImageTransformation(Context context, int radius, int leftRightMargin, int topBottomMargin, int borderColor, int borderWidth) {
        super(context);
        this.radius = radius;
        this.leftRightMargin = leftRightMargin;
        this.topBottomMargin = topBottomMargin;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    private static int dpToPx(Context context, int dp) {
        // Rounds to the nearest px: 3 dp at density 2.75 is 8.25 + 0.5 = 8.75, which truncates to
        // 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        boolean circle = radius < 0;
        // In circle mode the output is a square of the smaller requested side, so 200x120 becomes
        // 120x120. Rounded mode keeps the requested size.
        int width = circle ? Math.min(outWidth, outHeight) : outWidth;
        int height = circle ? width : outHeight;

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            // A pooled bitmap may still hold old pixels, so it is cleared to transparent; this
            // keeps the margins and corners clear.
            result.eraseColor(0);
        }

        // 图片按 centerCrop 方式铺满去掉边距后的区域
        RectF dst = new RectF(leftRightMargin, topBottomMargin, width - leftRightMargin, height - topBottomMargin);
        // Taking the larger ratio makes the image cover dst fully. For example, a 100x50 source
        // into a 120x120 dst gives max(1.2, 2.4) = 2.4, which makes a 240x120 image; the translate
        // then shifts it left by (120 - 240) / 2 = -60 from dst.left to centre it.
        float scale = Math.max(dst.width() / toTransform.getWidth(), dst.height() / toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.left + (dst.width() - toTransform.getWidth() * scale) / 2,
                dst.top + (dst.height() - toTransform.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        if (circle) {
            float r = width / 2f;
            // The fill radius is r minus borderWidth. The stroke is centred on r - borderWidth/2,
            // so its width spans exactly from r - borderWidth out to r.
            canvas.drawCircle(r, r, r - borderWidth, paint);
            if (borderWidth > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(borderColor);
                canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
            }
        } else {
            canvas.drawRoundRect(dst, radius, radius, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "ImageTransformation(" + radius + "," + leftRightMargin + "," + topBottomMargin + "," + borderColor + "," + borderWidth + ")";
    }
}
