/*
 * A Fresco SimpleDraweeView subclass with one-call helpers that turn a URI, string, resource id or
 * file into an ImageRequest, wrap it in a new DraweeController and install it on the view. Each
 * loader builds the request first, then the controller, passing getController() as the old
 * controller so the pipeline can reuse the current one, and ends with setController. Null sources
 * are mapped to Uri.EMPTY before the request is built. The setDraweeHierarchy overloads build a
 * fresh GenericDraweeHierarchy and replace the view's hierarchy, so scale type, placeholder,
 * failure image, background, overlay, rounding and progress bar persist only while no later
 * hierarchy replaces them.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequest.RequestLevel;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrescoImageView extends SimpleDraweeView {
    
    /**
     * Uses a hierarchy built by the caller instead of one inflated from XML attributes, so
     * setDraweeHierarchy is not needed before loading.
     */
    public FrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoImageView(Context context) {
        super(context);
    }

    /**
     * Used when inflating from layout XML; the base class reads the drawee attributes from attrs
     * to build the initial hierarchy.
     */
    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every Uri-based loader in this class maps null to Uri.EMPTY the same way, so the base class
     * and the request builders never receive a null Uri from them.
     */
    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Uri.EMPTY stands for "no image", so the view shows its placeholder rather than a stale
        // image from an earlier request.
        super.setImageURI(uri == null ? Uri.EMPTY : uri, callerContext);
    }
    
    /**
     * Unlike the Uri overload, the string is forwarded unchanged, so a null string reaches the
     * base class as null.
     */
    @Override
    public void setImageURI(@Nullable String uriString, @Nullable Object callerContext) {
        super.setImageURI(uriString, callerContext);
    }
    
    /**
     * The postprocessor runs on the decoded image before it is drawn, so the view shows the
     * processed result rather than the raw one.
     */
    public void setImageURIWithPostprocessor(Uri uri, Postprocessor postprocessor) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setPostprocessor(postprocessor).build();

        // Passing the current controller lets the builder reuse it instead of allocating a new one
        // on every call, which matters when views are rebound in lists.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest).setOldController(
                        getController()).build();

        setController(controller);
    }
    
    /**
     * The listener gets the load callbacks, such as the decoded ImageInfo with its width and
     * height when the final image is set, so callers can react to size or failure.
     */
    public void setImageURIWithControllerListener(Uri uri, BaseControllerListener<ImageInfo> controllerListener) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setControllerListener(controllerListener)
                .setOldController(getController()).build();
        setController(controller);
    }
    
    /**
     * String variant of the listener loader; a null string is replaced by the string form of
     * Uri.EMPTY before UriUtils.parseUri turns it back into a Uri.
     */
    public void setImageURIWithControllerListener(String uriString, BaseControllerListener<ImageInfo> controllerListener) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString == null ? Uri.EMPTY.toString() : uriString)).build();
        
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setControllerListener(controllerListener)
                .setOldController(getController()).build();
        
        setController(controller);
    }
    
    /**
     * The request level limits where the image may come from; with BITMAP_MEMORY_CACHE, for
     * example, a miss in the decoded memory cache fails the request instead of going to disk or
     * network, and the listener's failure callback fires.
     */
    public void setImageURI(Uri uri, RequestLevel lowestPermittedRequestLevel, BaseControllerListener<ImageInfo> controllerListener) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setControllerListener(controllerListener)
                .setOldController(getController()).build();
        setController(controller);
    }
    
    /**
     * Same request as the Uri version above, but the source is parsed from a string, with null
     * first replaced by the string form of Uri.EMPTY.
     */
    public void setImageURI(String uriString, RequestLevel lowestPermittedRequestLevel, BaseControllerListener<ImageInfo> controllerListener) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString == null ? Uri.EMPTY.toString() : uriString))
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setControllerListener(controllerListener)
                .setOldController(getController()).build();
        setController(controller);
    }

    /**
     * Like the listener-based request-level loaders, but without a listener, so a refused load
     * shows only the hierarchy's failure image, if one is set.
     */
    public void setImageURIWithRequestLevel(String uriString, RequestLevel lowestPermittedRequestLevel) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString == null ? Uri.EMPTY.toString() : uriString))
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(getController()).build();
        setController(controller);
    }
    
    public void setImageURIWithRequestLevel(Uri uri, RequestLevel lowestPermittedRequestLevel) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(getController()).build();
        setController(controller);
    }

    /**
     * Resize options make the pipeline decode a downsampled bitmap near the given size, saving
     * memory for large sources shown in small views.
     */
    public void setImageURI(@Nullable Uri uri, int resizeWidth, int resizeHeight) {
        // Both sizes must be positive for a resize; with 200 by 0, for example, the else branch
        // loads the source at full decode size.
        if (resizeWidth > 0 && resizeHeight > 0) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                    .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight)).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                    .setOldController(getController()).build();

            setController(controller);
        } else {
            // The original uri is passed as given here, so a null reaches the inherited
            // single-argument setImageURI rather than the Uri.EMPTY mapping used above.
            setImageURI(uri);
        }
    }
    
    /**
     * The parsed Uri, or whatever UriUtils.parseUri returns for a null string, goes through the
     * Uri overload, so the same positive-size rule applies.
     */
    public void setImageURI(@Nullable String uriString, int resizeWidth, int resizeHeight) {
        setImageURI(UriUtils.parseUri(uriString), resizeWidth, resizeHeight);
    }
    
    /**
     * Loads a drawable resource through the pipeline by wrapping its id in a Uri, so resources
     * share the request path, resizing and controller reuse of remote images.
     */
    public void setImageURI(@DrawableRes int drawableResId, int resizeWidth, int resizeHeight) {
        // Resource ids are positive, so zero or a negative value is read as "no resource" and the
        // view is cleared to Uri.EMPTY, ignoring the resize values.
        if (drawableResId > 0) {
            setImageURI(UriUtils.newWithResourceId(drawableResId), resizeWidth, resizeHeight);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }
    
    /**
     * For local files; with localThumbnailPreviewsEnabled the pipeline may show a quick local
     * thumbnail before the full decode, and autoRotateEnabled applies the image's EXIF
     * orientation.
     */
    public void setImageURI(@Nullable File file, int resizeWidth, int resizeHeight, boolean localThumbnailPreviewsEnabled, boolean autoRotateEnabled) {
        if (file != null) {
            // Here the resize sizes are used as given, with no positive check like the Uri
            // overload's, so callers choose a size the ResizeOptions accepts.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                    .setLocalThumbnailPreviewsEnabled(localThumbnailPreviewsEnabled)
                    .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight))
                    .setAutoRotateEnabled(autoRotateEnabled).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                    .setOldController(getController()).build();

            setController(controller);
        } else {
            // A null file clears the view to Uri.EMPTY and ignores the resize and flag arguments.
            setImageURI(Uri.EMPTY);
        }
    }
    
    /**
     * Loads an animated image, such as a GIF, so that playback starts by itself once the animation
     * is ready.
     */
    public void setGifImageURI(@Nullable Uri uri) {
        Uri gifUri = uri == null ? Uri.EMPTY : uri;
        ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = ImageDecodeOptions.newBuilder();
        // Decoding a preview frame lets a still frame appear before the full animation is ready,
        // instead of the placeholder staying up until then.
        imageDecodeOptionsBuilder.setDecodePreviewFrame(true);
        // High priority moves this request ahead of normal-priority ones in the pipeline's queue,
        // so the animation starts sooner when many images load at once.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(gifUri)
                .setImageDecodeOptions(imageDecodeOptionsBuilder.build())
                .setRequestPriority(Priority.HIGH)
                .build();

        // Auto-play starts the animation as soon as the controller sets the final image; without
        // it the animated drawable would stay on its first frame until started by hand.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(getController()).build();

        setController(controller);
    }
    
    /**
     * Same as the single-argument GIF loader, plus a listener that gets the load callbacks, for
     * example to read the ImageInfo or to catch a failed load.
     */
    public void setGifImageURI(@Nullable Uri uri, BaseControllerListener<ImageInfo> controllerListener) {
        Uri gifUri = uri == null ? Uri.EMPTY : uri;
        ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = ImageDecodeOptions.newBuilder();
        imageDecodeOptionsBuilder.setDecodePreviewFrame(true);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(gifUri)
                .setImageDecodeOptions(imageDecodeOptionsBuilder.build())
                .setRequestPriority(Priority.HIGH)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true).setControllerListener(controllerListener)
                .setOldController(getController()).build();

        setController(controller);
    }
    
    /**
     * Both strings go through UriUtils.parseUri and then the Uri overload, which maps any null
     * result to Uri.EMPTY.
     */
    public void setLowImageURI(@Nullable String highImageUriStr, @Nullable String lowImageUriStr) {
        setLowImageURI(UriUtils.parseUri(highImageUriStr), UriUtils.parseUri(lowImageUriStr));
    }
    
    /**
     * Shows a low-resolution image first and swaps in the high-resolution one when it arrives, for
     * example a small thumbnail URL followed by the full photo.
     */
    public void setLowImageURI(@Nullable Uri highImageUri, @Nullable Uri lowImageUri) {
        // Both URIs are normalized before building, since ImageRequestBuilder is given each Uri as
        // its source; an empty low URI leaves only the placeholder showing until the high image
        // loads.
        if (highImageUri == null) {
            highImageUri = Uri.EMPTY;
        }
        if (lowImageUri == null) {
            lowImageUri = Uri.EMPTY;
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        ImageRequest lowImageRequest = ImageRequestBuilder.newBuilderWithSource(lowImageUri).build();
        ImageRequest highImageRequest = ImageRequestBuilder.newBuilderWithSource(highImageUri).build();
        // The low-res request is drawn only while the main request is still pending; once the main
        // image is set it replaces the low-res one.
        builder.setLowResImageRequest(lowImageRequest);
        builder.setImageRequest(highImageRequest);
        builder.setOldController(getController());
        setController(builder.build());
    }
    
    /**
     * Gives the pipeline candidate sources in preference order; the controller shows the first
     * request whose image is available, so the first source wins when both can load.
     */
    public void setFirstAvailableImagesURI(@Nullable String uriString1, int uriString1ResizeWidth, int uriString1ResizeHeight, 
                                           @Nullable String uriString2, int uriString2ResizeWidth, int uriString2ResizeHeight) {
        
        // Null strings are replaced by the string form of Uri.EMPTY so that UriUtils.parseUri
        // always receives a non-null string.
        uriString1 = uriString1 == null ? Uri.EMPTY.toString() : uriString1;
        uriString2 = uriString2 == null ? Uri.EMPTY.toString() : uriString2;
        
        List<ImageRequest> imageRequests = new ArrayList<>();
        // Each candidate carries its own resize size, so a large source and a small fallback can
        // each be decoded at a size that suits it.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString1))
                .setResizeOptions(new ResizeOptions(uriString1ResizeWidth, uriString1ResizeHeight)).build();
        imageRequests.add(imageRequest);
        
        imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString2))
                .setResizeOptions(new ResizeOptions(uriString2ResizeWidth, uriString2ResizeHeight)).build();
        imageRequests.add(imageRequest);
        
        if (!imageRequests.isEmpty()) {
            // The controller builder takes an array, and list order becomes the preference order,
            // so the first source stays first.
            ImageRequest[] imageRequestArray = imageRequests.toArray(new ImageRequest[0]);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(imageRequestArray)
                    .setTapToRetryEnabled(true)
                    .setOldController(getController()).build();

            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }
    
    /**
     * Same first-available loading as the overload above but without resize options or
     * tap-to-retry, so every candidate is decoded at full size.
     */
    public void setFirstAvailableImagesURI(@Nullable String uriString1, @Nullable String uriString2) {
        
        uriString1 = uriString1 == null ? Uri.EMPTY.toString() : uriString1;
        uriString2 = uriString2 == null ? Uri.EMPTY.toString() : uriString2;
        
        List<ImageRequest> imageRequests = new ArrayList<>();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString1)).build();
        imageRequests.add(imageRequest);
        
        if (uriString2 != null) {
            imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString2)).build();
            imageRequests.add(imageRequest);
        }
        
        if (!imageRequests.isEmpty()) {
            ImageRequest[] imageRequestArray = imageRequests.toArray(new ImageRequest[0]);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(imageRequestArray)
                    .setOldController(getController()).build();

            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }
    
    /**
     * Replaces the hierarchy with one that sets the scale type for the loaded image, failure image
     * and placeholder; a resource id of zero or less leaves that layer out.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        // A new builder each call means values from an earlier hierarchy, such as rounding or an
        // overlay, are not carried over and fall back to the builder's defaults.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Drawables are resolved through ContextCompat against the view's context so that
        // theme-dependent resources resolve the same way on all API levels.
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .build());
    }
    
    /**
     * Adds an overlay drawable, drawn above the image and other layers, to the base placeholder
     * and failure setup; an id of zero or less means no overlay.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @DrawableRes int overlayImageResId) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                            .build());
    }
    
    /**
     * As the overlay variant, plus rounding parameters, which can round corners or clip to a
     * circle for the loaded image and, depending on their settings, the other layers.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @DrawableRes int overlayImageResId, @NonNull RoundingParams roundingParam) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                            .setRoundingParams(roundingParam)
                            .build());
    }
    
    /**
     * Adds a background layer from a color resource; the id is resolved to a color int and wrapped
     * in a ColorDrawable, drawn beneath every other layer.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @ColorRes int backgroundImageColorResId, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .build());
    }
    
    /**
     * Background, failure and placeholder only; the scale type of the loaded image is left at the
     * builder's default.
     */
    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .build());
    }
    
    /**
     * Background, scale type, failure, placeholder and rounding together, as used for rounded or
     * circular images that need a fill color behind transparent areas.
     */
    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId, @NonNull ScalingUtils.ScaleType actualImageScaleType, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType, RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .setRoundingParams(roundingParams)
                            .build());
    }
    
    /**
     * Same layers as the overload that takes the scale type first; only the argument order
     * differs, so either produces the same hierarchy for the same values.
     */
    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId, @NonNull ScalingUtils.ScaleType actualImageScaleType, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .build());
    }
    
    
    
    /**
     * Adds a progress bar drawable, shown while the image loads, on top of the background, failure
     * and placeholder setup.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @ColorRes int backgroundImageColorResId, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @NonNull Drawable progressDrawable) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .setProgressBarImage(progressDrawable)
                            .build());
    }
    
    /**
     * Same as the overload that takes the background color id first with rounding, but with the
     * scale type first; the resulting hierarchy is the same.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType, @ColorRes int backgroundImageColorResId, @DrawableRes int failureDrawableResId, @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                     @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @NonNull RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setActualImageScaleType(actualImageScaleType)
                            .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                            .setFailureImage(failureDrawableResId > 0 ? ContextCompat.getDrawable(getContext(), failureDrawableResId) : null, failureImageScaleType)
                            .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                            .setRoundingParams(roundingParams)
                            .build());
    }
    
    /**
     * Only overlay and rounding are set, so the scale type, placeholder and failure image all
     * revert to the builder's defaults.
     */
    public void setDraweeHierarchy(@DrawableRes int overlayImageResId, @NonNull RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder.setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                            .setRoundingParams(roundingParams)
                            .build());
    }
    
    /**
     * Replaces the hierarchy with one that changes only the scale type of the loaded image; every
     * other layer falls back to the builder's defaults.
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        hierarchyBuilder.setActualImageScaleType(scaleType);
        setHierarchy(hierarchyBuilder.build());
    }
    
    /**
     * The focus point is given as fractions of the image size, with 0.5, 0.5 as the center, and
     * shapes the crop only with scale types that use it, such as FOCUS_CROP.
     */
    public void setDraweeHierarchy(@NonNull PointF focusPointOfActualImage, @NonNull ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        hierarchyBuilder.setActualImageFocusPoint(focusPointOfActualImage);
        hierarchyBuilder.setActualImageScaleType(scaleType);
        setHierarchy(hierarchyBuilder.build());
    }
    
    /**
     * Returns the hierarchy most recently installed by a constructor or one of the
     * setDraweeHierarchy overloads.
     */
    @Override
    public GenericDraweeHierarchy getHierarchy() {
        return super.getHierarchy();
    }
}
