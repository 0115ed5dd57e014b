package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import app.alert.notification.lockscreen.R;

/**
 * Draws a blurred, downsampled copy of another view at that view's position, then covers this view
 * with the overlay color.
 */
public class BlurringViewiLockScreen extends View {

    private RenderScript renderScript;
    private int blurRadius;
    private int overlayColor;
    private int lastHeight;
    private int lastWidth;
    private Canvas inputCanvas;
    private Bitmap inputBitmap;
    private Bitmap outputBitmap;
    private int downsampleFactor;
    private boolean dirty;
    private View blurredView;
    private Allocation inputAllocation;
    private ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;

    public BlurringViewiLockScreen(Context context) {
        this(context, null);
    }

    public BlurringViewiLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        int defaultBlurRadius = resources.getInteger(R.integer.default_blur_radius);
        int defaultDownsampleFactor = resources.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = resources.getColor(R.color.default_overlay_color);

        // Must run before setBlurRadius below, which calls into blurScript.
        initRenderScript(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);

        setBlurRadius(a.getInt(R.styleable.PxBlurringView_blurRadius, defaultBlurRadius));
        setDownsampleFactor(a.getInt(R.styleable.PxBlurringView_downsampleFactor, defaultDownsampleFactor));
        setOverlayColor(a.getColor(R.styleable.PxBlurringView_overlayColor, defaultOverlayColor));
        a.recycle();
    }

    /**
     * Sets the {@link android.view.View View} which blurred content has to be drawn on
     * this BlurringView.
     *
     * @param view The View which content has to be blurred.
     */
    public void setBlurredView(View view) {
        this.blurredView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // is there any reason to keep going?
        if (null == blurredView) {
            return;
        }

        // Buffers are rebuilt only when the size or factor changes. If a bitmap cannot be created,
        // the blur is skipped, but the overlay is still drawn.
        if (prepareBuffers()) {
            // TODO: should I just fill with transparent instead?
            if (blurredView.getBackground() != null &&
                    blurredView.getBackground() instanceof ColorDrawable) {
                inputBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
            } else {
                inputBitmap.eraseColor(Color.TRANSPARENT);
            }
            // render the view hierarchy of the blurred view into the offscreen bitmap
            // used for bluring.
            blurredView.draw(inputCanvas);

            // blur and renders the output directly onto the offscreen bitmap.
            blur();

            canvas.save();
            // paint the blurred contents at the position of the blurred view,
            // relative to this view.
            // getX/getY are relative to the parent, so this offset holds when both views share a
            // parent.
            canvas.translate(blurredView.getX() - this.getX(), blurredView.getY() - this.getY());
            // Scales the small bitmap back up. For example, a 1080 px wide view with factor 4
            // gives a 270 px bitmap drawn at 4x, which is 1080 px.
            canvas.scale(downsampleFactor, downsampleFactor);
            canvas.drawBitmap(outputBitmap, 0, 0, null);
            canvas.restore();
        }

        // draw a translucent color above the contents.
        canvas.drawColor(overlayColor);
    }

    /**
     * Sets the radius used for blurring.
     *
     * @param blurRadius blur radius used for blurring.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        blurScript.setRadius(blurRadius);
    }

    /**
     * The factor divides the view size, so it must be positive. A change marks the buffers for
     * rebuilding on the next draw.
     */
    public void setDownsampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            dirty = true; // need to rebuild the buffers
        }
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
        }
    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Returns false only when a bitmap cannot be created, as when the blurred view is smaller than
     * the downsample factor. The canvas and allocations are rebuilt whenever the size or factor
     * changed.
     */
    protected boolean prepareBuffers() {
        int viewWidth = blurredView.getWidth();
        int viewHeight = blurredView.getHeight();
        if (viewWidth < downsampleFactor || viewHeight < downsampleFactor) {
            return false;
        }

        if (inputCanvas == null || dirty ||
                lastWidth != viewWidth || lastHeight != viewHeight){

            dirty = false;

            lastWidth = viewWidth;
            lastHeight = viewHeight;

            // Integer division truncates; for example, 1081 / 4 = 270.
            int scaledWidth = viewWidth / downsampleFactor;
            int scaledHeight = viewHeight / downsampleFactor;

            if (outputBitmap == null ||
                    outputBitmap.getWidth() != scaledWidth || outputBitmap.getHeight() != scaledHeight) {

                inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (inputBitmap == null) {
                    return false;
                }

                outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (outputBitmap == null) {
                    return false;
                }
            }

            inputCanvas = new Canvas(inputBitmap);
            // Lets blurredView draw at full size while landing in the downsampled bitmap.
            inputCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);

            inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Shares the input's type, so the output has the same size and U8_4 element.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        }

        return true;
    }

    /**
     * Requires prepareBuffers() to have returned true. It copies pixels in, runs the intrinsic
     * blur and copies the result into outputBitmap.
     */
    protected void blur() {
        inputAllocation.copyFrom(inputBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
    }

    /**
     * Makes a new RenderScript context when a detach released the old one, and rebuilds the
     * buffers on it at the next draw.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null == renderScript) {
            initRenderScript(getContext());
            setBlurRadius(blurRadius);
            dirty = true;
        }
    }

    /**
     * Releases the RenderScript context; onAttachedToWindow makes a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != renderScript) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
