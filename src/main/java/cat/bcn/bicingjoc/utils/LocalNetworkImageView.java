package cat.bcn.bicingjoc.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * The NetworkImageView which allows to show a local image resource in the view.
 *
 * <p>
 * The resource identifier can be set using the method {@link #setResourceId(int)}. It is applied
 * on the next layout, unless {@link #setImageUrl} has been called afterwards. A negative
 * identifier clears the image.
 * </p>
 */
public class LocalNetworkImageView extends NetworkImageView {

    private int pendingResId = 0;
    /**
     * When true, every layout applies pendingResId until setImageUrl clears the flag.
     */
    private boolean usePendingResId = false;

    public LocalNetworkImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalNetworkImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(final String url, final ImageLoader imageLoader) {
        // We have an url set, so ignore any pending local resource
        usePendingResId = false;
        // Clearing the flag stops later layouts from overwriting the network image with the local
        // resource.
        super.setImageUrl(url, imageLoader);
    }

    /**
     * Sets a local resource to use once the layout has been calculated.
     *
     * @param pendingResId the resource identifier
     */
    public void setResourceId(final int pendingResId) {
        usePendingResId = true;
        this.pendingResId = pendingResId;
        // The resource is applied in onLayout, so a layout pass has to be requested.
        requestLayout();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        // The local image is set after the parent's layout work.
        super.onLayout(changed, left, top, right, bottom);

        if (usePendingResId) {
            // 0 and above go to setImageResource. Only negative values clear the image.
            if (pendingResId >= 0) {
                setImageResource(pendingResId);
            } else {
                setImageBitmap(null);
            }
        }
    }
}
