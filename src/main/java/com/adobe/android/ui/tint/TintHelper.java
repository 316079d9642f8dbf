/*
 * Static helpers that read theme and display values and tint Android views and drawables, choosing
 * by platform level between the tint-list API on Lollipop and later and a SRC_ATOP color filter
 * below it. The SDK flags are computed once at class load, and every tint method branches on them.
 * Seek bar progress tinting finds the progress layer of the bar's drawable, tints it through
 * tintLayer and tintDrawable, and only then moves on to the thumb. The boolean results report
 * whether tinting was applied.
 */
package com.adobe.android.ui.tint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.adobe.android.ui.R;

public final class TintHelper {

    public final static boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public final static boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * True when every bit set in value is also set in flag: flag 0b110 with value 0b010 gives
     * true, with value 0b011 gives false, and value 0 always gives true.
     */
    public static boolean containsFlags( int flag, int value ) {
        return ( value & flag ) == value;
    }

    public static float dpToPx( @NonNull Context context, int dp ) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the display density, so 16 dp on a density-2.0 screen gives 32.0 px; the float
        // is not rounded.
        return dp * metrics.density;
    }

    public static int getActionBarSize( @NonNull Context context ) {
        // Reads the action bar size from the current theme, with 0 as the fallback when the theme
        // does not define it; the dimension is truncated to int.
        int[] abSzAttr = new int[]{ R.attr.actionBarSize };
        TypedArray a = context.getTheme().obtainStyledAttributes( abSzAttr );
        int result = ( int ) a.getDimension( 0, 0 );
        // The TypedArray must be recycled once the value is read and must not be used afterwards.
        a.recycle();
        return result;
    }

    public static int getThemeColor( @NonNull Context context, @AttrRes int attribute ) {
        int[] abSzAttr = new int[]{ attribute };
        TypedArray a = context.getTheme().obtainStyledAttributes( abSzAttr );
        // A theme without the attribute yields 0, which is fully transparent black.
        int result = ( int ) a.getColor( 0, 0 );
        a.recycle();
        return result;
    }

    public static int getStatusBarHeight( @NonNull Context context ) {
        int result = 0;
        // Looks up the platform status bar dimension by name; getIdentifier returns 0 when no such
        // resource exists, so the result then stays 0.
        int resourceId = context.getResources().getIdentifier( "status_bar_height",
                                                               "dimen",
                                                               "android" );
        if ( resourceId > 0 ) {
            result = context.getResources().getDimensionPixelSize( resourceId );
        }
        return result;
    }

    /**
     * Tint the SeekBar progress
     */
    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean tintSeekBarProgress( @NonNull SeekBar seekBar, @NonNull int color ) {
        boolean result = false;
        // Below Jelly Bean nothing is tinted and false is returned.
        if ( hasJellyBean ) {
            Drawable progressDrawable = seekBar.getProgressDrawable();
            if ( progressDrawable instanceof StateListDrawable ) {
                StateListDrawable stateDrawable = ( ( StateListDrawable ) progressDrawable );
                // Forces the enabled state so that getCurrent returns the child used for an
                // enabled bar before its progress layer is looked up.
                stateDrawable.setState( new int[]{ android.R.attr.state_enabled } );

                Drawable current = stateDrawable.getCurrent();
                if ( current instanceof LayerDrawable ) {
                    if ( tintLayer( ( LayerDrawable ) current,
                                    android.R.id.progress,
                                    color ) ) {
                        // The thumb is tinted only after the progress layer was found and tinted;
                        // if the current child is not a LayerDrawable, the result stays false.
                        result = tintSeekBarThumb( seekBar, color );
                    }
                }
            } else if ( progressDrawable instanceof BitmapDrawable ) {
                // A plain bitmap has no layers, so the whole drawable takes the color.
                if ( tintDrawable( progressDrawable, color ) ) {
                    result = tintSeekBarThumb( seekBar, color );
                }
            } else if ( progressDrawable instanceof LayerDrawable ) {
                if ( tintLayer( ( LayerDrawable ) progressDrawable, android.R.id.progress, color ) ) {
                    result = tintSeekBarThumb( seekBar, color );
                }
            }
        }
        return result;
    }

    public static boolean tintLayer( @NonNull LayerDrawable baseDrawable, @IdRes int layerId, int color ) {
        boolean result = false;

        // When no layer has this id, the result is false and the drawable is left untouched.
        Drawable drawable = baseDrawable.findDrawableByLayerId( layerId );
        if ( null != drawable ) {
            result = tintDrawable( drawable, color );
        }

        return result;
    }

    /**
     * Tint the seekbar thumb
     */
    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean tintSeekBarThumb( @NonNull SeekBar seekBar, int color ) {
        // Lollipop uses the tint list API; Jelly Bean up to KitKat filters the thumb drawable in
        // place, and older versions leave the thumb untouched and report false.
        if ( hasLollipop ) {
            seekBar.setThumbTintList( ColorStateList.valueOf( color ) );
        } else if ( hasJellyBean ) {
            seekBar.getThumb()
                   .setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
        }
        return hasLollipop || hasJellyBean;
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean tintDrawable( @NonNull Drawable drawable, int color ) {
        // Always reports true; below Lollipop the SRC_ATOP filter keeps the drawable's alpha and
        // paints its visible pixels with the color.
        if ( hasLollipop ) {
            drawable.setTint( color );
        } else {
            drawable.setColorFilter( new PorterDuffColorFilter( color, PorterDuff.Mode.SRC_ATOP ) );
        }
        return true;
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean clearTint( @NonNull Drawable drawable ) {
        // Undoes either kind of tint set by tintDrawable by following the same platform branch; a
        // null tint list removes the tint.
        if ( hasLollipop ) {
            drawable.setTintList( null );
        } else {
            drawable.clearColorFilter();
        }
        return true;
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean tintProgressBar( @NonNull ProgressBar progressBar, int color ) {
        // Only the indeterminate drawable is tinted, so determinate progress keeps its colors.
        if ( hasLollipop ) {
            progressBar.setIndeterminateTintList( ColorStateList.valueOf( color ) );
        } else {
            progressBar.getIndeterminateDrawable()
                       .setColorFilter( new PorterDuffColorFilter( color,
                                                                   PorterDuff.Mode.SRC_ATOP ) );
        }
        return true;
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public static boolean tintView( @NonNull View view, int color ) {
        boolean result = false;
        // On Lollipop and later the background tint list is set even when the view has no
        // background; below it, a missing background leaves the result false.
        if ( hasLollipop ) {
            view.setBackgroundTintList( ColorStateList.valueOf( color ) );
            result = true;
        } else {
            Drawable background = view.getBackground();
            if ( background != null ) {
                result = tintDrawable( background, color );
            }
        }
        return result;
    }

}
