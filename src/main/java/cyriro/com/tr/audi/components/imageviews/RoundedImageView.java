/*
 * Image view that draws its drawable clipped to a circle inside a border ring. onMeasure sizes the
 * view and sets contentWidth to the width minus twice borderWidth. onDraw reloads the bitmap on
 * every frame and scales it to the canvas. It then paints a border circle and a bitmap-shaded
 * circle over it, both centered at contentWidth / 2 + borderWidth. The circle's size comes from
 * the width alone; height does not affect it.
 */
package cyriro.com.tr.audi.components.imageviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedImageView extends AppCompatImageView {

    private int contentWidth;
    /**
     * Border thickness in pixels. It is separate from the fixed 4 px inset that onDraw subtracts
     * from both radii.
     */
    private int borderWidth = 4;

    private BitmapShader shader;
    private Bitmap bitmap;
    private Paint borderPaint;
    private Paint bitmapPaint;

    public RoundedImageView(Context context) {
        super(context);
        initPaints();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        // Any mode other than EXACTLY takes the drawable's own width, within an AT_MOST spec.
        int drawableWidth = getDrawable() == null ? 0 : Math.max(0, getDrawable().getIntrinsicWidth());
        // Example: for AT_MOST 200 and a 120 px intrinsic width, resolveSize gives 120; for
        // UNSPECIFIED it also gives 120.
        return specMode == MeasureSpec.EXACTLY ? specSize : resolveSize(drawableWidth, widthMeasureSpec);
    }

    private int measureHeight(int heightMeasureSpec, int measuredWidth) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than EXACTLY takes the width, within an AT_MOST spec, as the circle is
        // drawn from the width alone.
        return (specMode == MeasureSpec.EXACTLY) ? specSize : resolveSize(measuredWidth, heightMeasureSpec);
    }

    /*
     Load the bitmap from the drawable in the ImageView
    */
    private void loadBitmap() {
        // A BitmapDrawable gives its bitmap; any other drawable is drawn into a bitmap of the
        // view's size.
        Drawable drawable = this.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(new Canvas(bitmap));
        }
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        // borderPaint is already assigned, so this call sets its color. It also invalidates the
        // view.
        setBorderColor(Color.WHITE);
        borderPaint.setAntiAlias(true);

        // The view renders in a software layer, and borderPaint is used when that layer is
        // composited.
        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        loadBitmap();

        if (bitmap != null) {
            // The bitmap is stretched to the full canvas without filtering, so a drawable with
            // different proportions is distorted. A new bitmap is allocated on each draw.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false);

            // CLAMP repeats edge pixels if the circle reaches past the bitmap.
            shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
            // Integer division truncates, so an odd contentWidth loses half a pixel of center
            // offset.
            int circleCenter = contentWidth / 2;

            // Example: width 100 and border 4 give contentWidth 92, center 46 + 4 = 50, border
            // radius 46 + 4 - 4 = 46 and image radius 42. This leaves a 4 px ring and a 4 px
            // margin to the edge.
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((contentWidth) / 2) + borderWidth - 4.0f, borderPaint);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((contentWidth) / 2) - 4.0f, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // contentWidth is recomputed here; onDraw reads it.
        int measuredWidth = measureWidth(widthMeasureSpec);

        int measuredHeight = measureHeight(heightMeasureSpec, measuredWidth);

        // Content width. content size without border.
        contentWidth = measuredWidth - borderWidth * 2;

        // The measured height may differ from the width, but the circle is still sized from the
        // width.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setBorderColor(int color) {
        if (borderPaint != null)
            borderPaint.setColor(color);

        this.invalidate();
    }

    public void setBorderWidth(int borderPixelSize) {
        // This only invalidates. contentWidth keeps the value from the last measure pass until the
        // view is measured again.
        this.borderWidth = borderPixelSize;
        this.invalidate();
    }
}
