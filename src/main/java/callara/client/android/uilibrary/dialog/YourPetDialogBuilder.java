/*
 * Wraps a MaterialDialog.Builder and exposes the same fluent configuration calls, each forwarding
 * its arguments to the wrapped builder and returning this so calls can be chained. The one call
 * that adds logic is adapter: it wraps the given ListAdapter and item callback in a
 * ListAdapterRecyclerAdapter, keeps that bridge, and hands it to the builder with a null callback.
 * show() builds the dialog, gives it to the bridge if one exists, then shows it. Any Throwable
 * from showing is passed to BuglyLogUtils rather than propagated. All options must be set before
 * show(), because show() is the only place the builder's state becomes a dialog.
 */
package callara.client.android.uilibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;

import callara.client.android.utils.BuglyLogUtils;

import java.text.NumberFormat;
import java.util.Collection;

/**
 * Holds no dialog of its own; each show() asks the wrapped builder for a new MaterialDialog built
 * from whatever options have been set so far.
 */
public class YourPetDialogBuilder {
    /**
     * Created once in the constructor and never reassigned, so it is non-null for the life of this
     * object and accumulates every option set through the chain.
     */
    private MaterialDialog.Builder mBuilder;
    /**
     * Stays null unless adapter() has been called; show() checks it before use. Calling adapter()
     * again replaces the earlier bridge, and only the latest one is given the built dialog.
     */
    private ListAdapterRecyclerAdapter mListAdapterBridge;

    /**
     * Reads straight through to the builder, so the result reflects the builder's current state
     * rather than a copy taken at construction.
     */
    public final Context getContext() {
        return mBuilder.getContext();
    }

    /**
     * Returns whatever item color the builder currently holds, including any value set earlier
     * through itemsColor, itemsColorRes or itemsColorAttr.
     */
    public final int getItemColor() {
        return mBuilder.getItemColor();
    }

    public final Typeface getRegularFont() {
        return mBuilder.getRegularFont();
    }

    /**
     * The context is passed only to the wrapped builder; this class keeps no separate reference
     * and gets it back through getContext().
     */
    public YourPetDialogBuilder(@NonNull Context context) {
        mBuilder = new MaterialDialog.Builder(context);
    }

    /**
     * Takes a string resource id; the overload below takes literal text. Both set the same title
     * option, so whichever is called last is the one passed on most recently.
     */
    public YourPetDialogBuilder title(@StringRes int titleRes) {
        mBuilder.title(titleRes);
        return this;
    }

    public YourPetDialogBuilder title(@NonNull CharSequence title) {
        mBuilder.title(title);
        return this;
    }

    public YourPetDialogBuilder titleGravity(@NonNull GravityEnum gravity) {
        mBuilder.titleGravity(gravity);
        return this;
    }

    public YourPetDialogBuilder buttonRippleColor(@ColorInt int color) {
        mBuilder.buttonRippleColor(color);
        return this;
    }

    public YourPetDialogBuilder buttonRippleColorRes(@ColorRes int colorRes) {
        mBuilder.buttonRippleColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder buttonRippleColorAttr(@AttrRes int colorAttr) {
        mBuilder.buttonRippleColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder titleColor(@ColorInt int color) {
        mBuilder.titleColor(color);
        return this;
    }

    public YourPetDialogBuilder titleColorRes(@ColorRes int colorRes) {
        mBuilder.titleColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder titleColorAttr(@AttrRes int colorAttr) {
        mBuilder.titleColorAttr(colorAttr);
        return this;
    }

    /**
     * Accepts already-loaded Typeface objects; the String overload below passes names and leaves
     * loading them to the library. Both parameters are nullable.
     */
    public YourPetDialogBuilder typeface(@Nullable Typeface medium, @Nullable Typeface regular) {
        mBuilder.typeface(medium, regular);
        return this;
    }

    public YourPetDialogBuilder typeface(@Nullable String medium, @Nullable String regular) {
        mBuilder.typeface(medium, regular);
        return this;
    }

    public YourPetDialogBuilder icon(@NonNull Drawable icon) {
        mBuilder.icon(icon);
        return this;
    }

    public YourPetDialogBuilder iconRes(@DrawableRes int icon) {
        mBuilder.iconRes(icon);
        return this;
    }

    public YourPetDialogBuilder iconAttr(@AttrRes int iconAttr) {
        mBuilder.iconAttr(iconAttr);
        return this;
    }

    public YourPetDialogBuilder content(@StringRes int contentRes) {
        mBuilder.content(contentRes);
        return this;
    }

    public YourPetDialogBuilder content(@NonNull CharSequence content) {
        mBuilder.content(content);
        return this;
    }

    /**
     * The resource string is formatted with formatArgs by the library; the varargs are forwarded
     * as one array.
     */
    public YourPetDialogBuilder content(@StringRes int contentRes, Object... formatArgs) {
        mBuilder.content(contentRes, formatArgs);
        return this;
    }

    public YourPetDialogBuilder contentColor(@ColorInt int color) {
        mBuilder.contentColor(color);
        return this;
    }

    public YourPetDialogBuilder contentColorRes(@ColorRes int colorRes) {
        mBuilder.contentColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder contentColorAttr(@AttrRes int colorAttr) {
        mBuilder.contentColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder contentGravity(@NonNull GravityEnum gravity) {
        mBuilder.contentGravity(gravity);
        return this;
    }

    /**
     * The multiplier is forwarded as-is with no range check in this class.
     */
    public YourPetDialogBuilder contentLineSpacing(float multiplier) {
        mBuilder.contentLineSpacing(multiplier);
        return this;
    }

    /**
     * Takes a raw Collection, so no element type is checked here; the library receives it
     * unchanged.
     */
    public YourPetDialogBuilder items(@NonNull Collection collection) {
        mBuilder.items(collection);
        return this;
    }

    public YourPetDialogBuilder items(@ArrayRes int itemsRes) {
        mBuilder.items(itemsRes);
        return this;
    }

    public YourPetDialogBuilder items(@NonNull CharSequence... items) {
        mBuilder.items(items);
        return this;
    }

    public YourPetDialogBuilder itemsCallback(@NonNull MaterialDialog.ListCallback callback) {
        mBuilder.itemsCallback(callback);
        return this;
    }

    public YourPetDialogBuilder itemsColor(@ColorInt int color) {
        mBuilder.itemsColor(color);
        return this;
    }

    public YourPetDialogBuilder itemsColorRes(@ColorRes int colorRes) {
        mBuilder.itemsColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder itemsColorAttr(@AttrRes int colorAttr) {
        mBuilder.itemsColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder itemsGravity(@NonNull GravityEnum gravity) {
        mBuilder.itemsGravity(gravity);
        return this;
    }

    /**
     * Supplies ids for the list items as an int array; the overload below reads them from an array
     * resource.
     */
    public YourPetDialogBuilder itemsIds(@NonNull int[] idsArray) {
        mBuilder.itemsIds(idsArray);
        return this;
    }

    public YourPetDialogBuilder itemsIds(@ArrayRes int idsArrayRes) {
        mBuilder.itemsIds(idsArrayRes);
        return this;
    }

    public YourPetDialogBuilder buttonsGravity(@NonNull GravityEnum gravity) {
        mBuilder.buttonsGravity(gravity);
        return this;
    }

    /**
     * selectedIndex marks the initially chosen item and is forwarded without bounds checking
     * against the item count.
     */
    public YourPetDialogBuilder itemsCallbackSingleChoice(int selectedIndex, @NonNull MaterialDialog.ListCallbackSingleChoice callback) {
        mBuilder.itemsCallbackSingleChoice(selectedIndex, callback);
        return this;
    }

    public YourPetDialogBuilder alwaysCallSingleChoiceCallback() {
        mBuilder.alwaysCallSingleChoiceCallback();
        return this;
    }

    /**
     * selectedIndices may be null, which the annotation allows; the array is passed through
     * unchanged.
     */
    public YourPetDialogBuilder itemsCallbackMultiChoice(@Nullable Integer[] selectedIndices, @NonNull MaterialDialog.ListCallbackMultiChoice callback) {
        mBuilder.itemsCallbackMultiChoice(selectedIndices, callback);
        return this;
    }

    /**
     * Varargs, so a call with no arguments still forwards an empty array.
     */
    public YourPetDialogBuilder itemsDisabledIndices(@Nullable Integer... disabledIndices) {
        mBuilder.itemsDisabledIndices(disabledIndices);
        return this;
    }

    public YourPetDialogBuilder alwaysCallMultiChoiceCallback() {
        mBuilder.alwaysCallMultiChoiceCallback();
        return this;
    }

    public YourPetDialogBuilder positiveText(@StringRes int postiveRes) {
        mBuilder.positiveText(postiveRes);
        return this;
    }

    public YourPetDialogBuilder positiveText(@NonNull CharSequence message) {
        mBuilder.positiveText(message);
        return this;
    }

    public YourPetDialogBuilder positiveColor(@ColorInt int color) {
        mBuilder.positiveColor(color);
        return this;
    }

    public YourPetDialogBuilder positiveColorRes(@ColorRes int colorRes) {
        mBuilder.positiveColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder positiveColorAttr(@AttrRes int colorAttr) {
        mBuilder.positiveColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder positiveColor(@NonNull ColorStateList colorStateList) {
        mBuilder.positiveColor(colorStateList);
        return this;
    }

    public YourPetDialogBuilder neutralText(@StringRes int neutralRes) {
        mBuilder.neutralText(neutralRes);
        return this;
    }

    public YourPetDialogBuilder neutralText(@NonNull CharSequence message) {
        mBuilder.neutralText(message);
        return this;
    }

    /**
     * The negative color setters mirror the positive and neutral ones; each button's text and
     * color are set independently.
     */
    public YourPetDialogBuilder negativeColor(@ColorInt int color) {
        mBuilder.negativeColor(color);
        return this;
    }

    public YourPetDialogBuilder negativeColorRes(@ColorRes int colorRes) {
        mBuilder.negativeColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder negativeColorAttr(@AttrRes int colorAttr) {
        mBuilder.negativeColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder negativeColor(@NonNull ColorStateList colorStateList) {
        mBuilder.negativeColor(colorStateList);
        return this;
    }

    public YourPetDialogBuilder negativeText(@StringRes int negativeRes) {
        mBuilder.negativeText(negativeRes);
        return this;
    }

    public YourPetDialogBuilder negativeText(@NonNull CharSequence message) {
        mBuilder.negativeText(message);
        return this;
    }

    public YourPetDialogBuilder neutralColor(@ColorInt int color) {
        mBuilder.neutralColor(color);
        return this;
    }

    public YourPetDialogBuilder neutralColorRes(@ColorRes int colorRes) {
        mBuilder.neutralColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder neutralColorAttr(@AttrRes int colorAttr) {
        mBuilder.neutralColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder neutralColor(@NonNull ColorStateList colorStateList) {
        mBuilder.neutralColor(colorStateList);
        return this;
    }

    public YourPetDialogBuilder linkColor(@ColorInt int color) {
        mBuilder.linkColor(color);
        return this;
    }

    public YourPetDialogBuilder linkColorRes(@ColorRes int colorRes) {
        mBuilder.linkColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder linkColorAttr(@AttrRes int colorAttr) {
        mBuilder.linkColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder linkColor(@NonNull ColorStateList colorStateList) {
        mBuilder.linkColor(colorStateList);
        return this;
    }

    public YourPetDialogBuilder listSelector(@DrawableRes int selectorRes) {
        mBuilder.listSelector(selectorRes);
        return this;
    }

    public YourPetDialogBuilder btnSelectorStacked(@DrawableRes int selectorRes) {
        mBuilder.btnSelectorStacked(selectorRes);
        return this;
    }

    public YourPetDialogBuilder btnSelector(@DrawableRes int selectorRes) {
        mBuilder.btnSelector(selectorRes);
        return this;
    }

    public YourPetDialogBuilder btnSelector(@DrawableRes int selectorRes, @NonNull DialogAction which) {
        mBuilder.btnSelector(selectorRes, which);
        return this;
    }

    public YourPetDialogBuilder btnStackedGravity(@NonNull GravityEnum gravity) {
        mBuilder.btnStackedGravity(gravity);
        return this;
    }

    /**
     * The layout resource form lets the library inflate the view; the overload below takes a view
     * the caller has already built. wrapInScrollView is forwarded in both cases.
     */
    public YourPetDialogBuilder customView(@LayoutRes int layoutRes, boolean wrapInScrollView) {
        mBuilder.customView(layoutRes, wrapInScrollView);
        return this;
    }

    public YourPetDialogBuilder customView(@NonNull View view, boolean wrapInScrollView) {
        mBuilder.customView(view, wrapInScrollView);
        return this;
    }

    public YourPetDialogBuilder progress(boolean indeterminate, int max) {
        mBuilder.progress(indeterminate, max);
        return this;
    }

    /**
     * Adds showMinMax to the two-argument form; both forward indeterminate and max with no
     * validation of max here.
     */
    public YourPetDialogBuilder progress(boolean indeterminate, int max, boolean showMinMax) {
        mBuilder.progress(indeterminate, max, showMinMax);
        return this;
    }

    /**
     * The format string and the NumberFormat below are forwarded unchanged for the library to use
     * when rendering progress text.
     */
    public YourPetDialogBuilder progressNumberFormat(@NonNull String format) {
        mBuilder.progressNumberFormat(format);
        return this;
    }

    public YourPetDialogBuilder progressPercentFormat(@NonNull NumberFormat format) {
        mBuilder.progressPercentFormat(format);
        return this;
    }

    public YourPetDialogBuilder progressIndeterminateStyle(boolean horizontal) {
        mBuilder.progressIndeterminateStyle(horizontal);
        return this;
    }

    public YourPetDialogBuilder widgetColor(@ColorInt int color) {
        mBuilder.widgetColor(color);
        return this;
    }

    public YourPetDialogBuilder widgetColorRes(@ColorRes int colorRes) {
        mBuilder.widgetColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder widgetColorAttr(@AttrRes int colorAttr) {
        mBuilder.widgetColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder dividerColor(@ColorInt int color) {
        mBuilder.dividerColor(color);
        return this;
    }

    public YourPetDialogBuilder dividerColorRes(@ColorRes int colorRes) {
        mBuilder.dividerColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder dividerColorAttr(@AttrRes int colorAttr) {
        mBuilder.dividerColorAttr(colorAttr);
        return this;
    }

    public YourPetDialogBuilder backgroundColor(@ColorInt int color) {
        mBuilder.backgroundColor(color);
        return this;
    }

    public YourPetDialogBuilder backgroundColorRes(@ColorRes int colorRes) {
        mBuilder.backgroundColorRes(colorRes);
        return this;
    }

    public YourPetDialogBuilder backgroundColorAttr(@AttrRes int colorAttr) {
        mBuilder.backgroundColorAttr(colorAttr);
        return this;
    }

    /**
     * Registers a single ButtonCallback object; the onPositive, onNegative, onNeutral and onAny
     * setters below each register a SingleButtonCallback instead.
     */
    public YourPetDialogBuilder callback(@NonNull MaterialDialog.ButtonCallback callback) {
        mBuilder.callback(callback);
        return this;
    }

    public YourPetDialogBuilder onPositive(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onPositive(callback);
        return this;
    }

    public YourPetDialogBuilder onNegative(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onNegative(callback);
        return this;
    }

    public YourPetDialogBuilder onNeutral(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onNeutral(callback);
        return this;
    }

    public YourPetDialogBuilder onAny(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onAny(callback);
        return this;
    }

    public YourPetDialogBuilder theme(@NonNull Theme theme) {
        mBuilder.theme(theme);
        return this;
    }

    public YourPetDialogBuilder cancelable(boolean cancelable) {
        mBuilder.cancelable(cancelable);
        return this;
    }

    public YourPetDialogBuilder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.canceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * Forwarded as given; whether button presses close the dialog is decided by the library from
     * this flag.
     */
    public YourPetDialogBuilder autoDismiss(boolean dismiss) {
        mBuilder.autoDismiss(dismiss);
        return this;
    }

    /**
     * The caller's callback is handed to the bridge, not the builder, which receives the bridge
     * with a null callback, so item events reach the caller only through the bridge. Example:
     * adapter(listAdapter, cb) creates bridge(listAdapter, cb) and calls the builder's
     * adapter(bridge, null); later show() builds the dialog and passes it to bridge.setDialog. The
     * bridge is built before the builder sees it, so the stored field and the registered adapter
     * are always the same object.
     */
    public YourPetDialogBuilder adapter(@NonNull ListAdapter adapter, @Nullable MaterialDialog.ListCallback callback) {
        mListAdapterBridge = new ListAdapterRecyclerAdapter(adapter, callback);
        mBuilder.adapter(mListAdapterBridge, null);
        return this;
    }

    public YourPetDialogBuilder limitIconToDefaultSize() {
        mBuilder.limitIconToDefaultSize();
        return this;
    }

    /**
     * Takes a raw size; maxIconSizeRes below takes a dimension resource id instead.
     */
    public YourPetDialogBuilder maxIconSize(int maxIconSize) {
        mBuilder.maxIconSize(maxIconSize);
        return this;
    }

    public YourPetDialogBuilder maxIconSizeRes(@DimenRes int maxIconSizeRes) {
        mBuilder.maxIconSizeRes(maxIconSizeRes);
        return this;
    }

    /**
     * Each listener setter stores one listener on the builder; calling a setter again forwards the
     * new listener.
     */
    public YourPetDialogBuilder showListener(@NonNull DialogInterface.OnShowListener listener) {
        mBuilder.showListener(listener);
        return this;
    }

    public YourPetDialogBuilder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        mBuilder.dismissListener(listener);
        return this;
    }

    public YourPetDialogBuilder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
        mBuilder.cancelListener(listener);
        return this;
    }

    public YourPetDialogBuilder keyListener(@NonNull DialogInterface.OnKeyListener listener) {
        mBuilder.keyListener(listener);
        return this;
    }

    public YourPetDialogBuilder stackingBehavior(@NonNull StackingBehavior behavior) {
        mBuilder.stackingBehavior(behavior);
        return this;
    }

    /**
     * hint and prefill may be null; allowEmptyInput is forwarded with the callback. The
     * three-argument overloads below omit that flag, and the int overloads take string resource
     * ids instead of text.
     */
    public YourPetDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, allowEmptyInput, callback);
        return this;
    }

    public YourPetDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, callback);
        return this;
    }

    public YourPetDialogBuilder input(@StringRes int hint, @StringRes int prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, allowEmptyInput, callback);
        return this;
    }

    public YourPetDialogBuilder input(@StringRes int hint, @StringRes int prefill, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, callback);
        return this;
    }

    /**
     * The type value is forwarded unchanged and not checked against any set of input types here.
     */
    public YourPetDialogBuilder inputType(int type) {
        mBuilder.inputType(type);
        return this;
    }

    /**
     * Per the annotations, minLength is at least 0 and maxLength is at least -1; neither bound nor
     * their order is enforced in this class.
     */
    public YourPetDialogBuilder inputRange(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = -1, to = Integer.MAX_VALUE) int maxLength) {
        mBuilder.inputRange(minLength, maxLength);
        return this;
    }

    public YourPetDialogBuilder inputRange(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = -1, to = Integer.MAX_VALUE) int maxLength, @ColorInt int errorColor) {
        mBuilder.inputRange(minLength, maxLength, errorColor);
        return this;
    }

    /**
     * The annotation here requires maxLength of at least 1, and errorColor is a color resource id
     * rather than the literal color taken by the overload above.
     */
    public YourPetDialogBuilder inputRangeRes(@IntRange(from = 0, to = Integer.MAX_VALUE) int minLength, @IntRange(from = 1, to = Integer.MAX_VALUE) int maxLength, @ColorRes int errorColor) {
        mBuilder.inputRangeRes(minLength, maxLength, errorColor);
        return this;
    }

    public YourPetDialogBuilder alwaysCallInputCallback() {
        mBuilder.alwaysCallInputCallback();
        return this;
    }

    /**
     * Must run on the UI thread. Each call builds a new dialog from the current builder state, so
     * calling it twice yields two separate dialogs.
     */
    @UiThread
    public MaterialDialog show() {
        // Building comes first because the bridge needs the finished dialog object before it is
        // shown.
        MaterialDialog materialDialog = mBuilder.build();
        if (mListAdapterBridge != null) {
            // Done before show() so the bridge already holds the dialog by the time the dialog is
            // displayed.
            mListAdapterBridge.setDialog(materialDialog);
        }
        // Report a failure to show the dialog instead of crashing.
        try {
            materialDialog.show();
        } catch (Throwable e) {
            // Catching Throwable covers errors as well as exceptions; nothing is rethrown, so the
            // caller never sees the failure.
            BuglyLogUtils.postCatchedException(e);
        }

        // Returned even when showing failed, so the caller may receive a dialog that is not on
        // screen.
        return materialDialog;
    }
}
