/*
 * A stateful circular marker drawable whose colors, stroke size, radius factor and padding come
 * from a style resource, with fallbacks when the style lacks them. Each draw copies the bounds,
 * recomputes the radii if a setter marked them stale, then paints an optional filled background
 * disc with the outline or filled circle on top, both centered in the bounds. onStateChange
 * refreshes the pressed and selected flags, and selected picks between the selected and normal
 * colors. One Paint is shared by both draw steps, so each step sets its own style and color.
 */
package com.adobe.creativesdk.aviary.spot;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.aviary.android.feather.sdk.R.style;
import com.aviary.android.feather.sdk.R.styleable;

public class PreviewSpotDrawable extends Drawable {
    protected final Paint paint;
    protected final int strokeColor;
    protected final int backgroundColor;
    protected final int strokeSize;
    protected final int selectedBackgroundColor;
    protected final Rect bounds = new Rect();
    protected boolean pressed;
    protected boolean selected;
    protected float circleRadius;
    /**
     * When radiusFixed is true this is a pixel radius; otherwise it is a fraction of half the
     * shorter side of the bounds.
     */
    protected float radius;
    protected boolean radiusFixed;
    private int padding;
    /**
     * Set when radius changes; draw then recomputes circleRadius and innerRadius before painting.
     */
    private boolean dirty;
    private int innerRadius;
    private Style paintStyle;
    private int fillColor;

    protected int selectedStrokeColor;

    public PreviewSpotDrawable( final Context context ) {
        // No AttributeSet and no default style attribute are passed, so every value comes from the
        // AdobeImageWidget_StrokePreviewSpotStyle style or from the fallback listed with it.
        TypedArray adobe_imagePreviewSpot =
            context
                .getTheme()
                .obtainStyledAttributes(
                    null,
                    styleable.AdobeImagePreviewSpotDrawable,
                    0,
                    style.AdobeImageWidget_StrokePreviewSpotStyle
                                       );

        strokeSize = adobe_imagePreviewSpot.getDimensionPixelSize(
            styleable.AdobeImagePreviewSpotDrawable_adobe_strokeSize, 20
                                                                 );
        selectedStrokeColor = adobe_imagePreviewSpot.getColor(
            styleable.AdobeImagePreviewSpotDrawable_adobe_strokeColorSelected, Color.WHITE
                                                             );
        strokeColor = adobe_imagePreviewSpot.getColor(
            styleable.AdobeImagePreviewSpotDrawable_adobe_strokeColor, Color.BLACK
                                                     );
        backgroundColor = adobe_imagePreviewSpot.getColor(
            styleable.AdobeImagePreviewSpotDrawable_adobe_backgroundColor, Color.TRANSPARENT
                                                         );
        selectedBackgroundColor = adobe_imagePreviewSpot.getColor(
            styleable.AdobeImagePreviewSpotDrawable_adobe_backgroundColorSelected, Color.TRANSPARENT
                                                                 );
        // The fallback 0.5 makes the circle half the size of the largest circle that fits the
        // bounds.
        radius = adobe_imagePreviewSpot.getFloat(
            styleable.AdobeImagePreviewSpotDrawable_adobe_radius, 0.5f
                                                );
        padding = adobe_imagePreviewSpot.getDimensionPixelSize(
            styleable.AdobeImagePreviewSpotDrawable_android_padding, 2
                                                              );
        paintStyle = Style.STROKE;

        adobe_imagePreviewSpot.recycle();

        // The stroke width set here persists, because drawBackground only changes the style and
        // color of this Paint.
        paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth( strokeSize );
        // circleRadius holds the raw factor until updateRadius runs; dirty makes the first draw
        // compute the real radius from the bounds.
        circleRadius = radius;
        dirty = true;
    }

    @Override
    public void setTintList( ColorStateList tint ) {
        super.setTintList( tint );
        // Only the color for an empty state set is taken from the list, and it replaces the
        // selected stroke color; a null tint keeps it.
        if ( tint != null ) {
            selectedStrokeColor = tint.getColorForState( new int[] { 0 }, selectedStrokeColor );
        }
        invalidateSelf();
    }

    public void setSelectedStrokeColor( final int value ) {
        // Unlike the other setters, this one invalidates even when the value is unchanged.
        selectedStrokeColor = value;
        invalidateSelf();
    }

    public void setPaintStyle( final Style style ) {
        if ( paintStyle != style ) {
            paintStyle = style;
            invalidateSelf();
        }
    }

    public void setRadius( final float value ) {
        if ( radius != value ) {
            radius = value;
            // Marks the radii stale so the next draw recomputes them from the current bounds.
            dirty = true;
            invalidateSelf();
        }
    }

    public void setFillColor( final int value ) {
        if ( fillColor != value ) {
            fillColor = value;
            // The fill color is used only when the paint style is FILL, and it starts as 0, which
            // is transparent.
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange( final Rect bounds ) {
        super.onBoundsChange( bounds );
        updateRadius( bounds );
    }

    /**
     * Halves the shorter side with integer division: for 100x60 bounds, radius 0.5 and padding 2,
     * min is 60, circleRadius is 30 * 0.5 = 15.0, and innerRadius is (int) (30 - 3.5) = 26.
     */
    private void updateRadius( final Rect bounds ) {
        final int min = Math.min( bounds.width(), bounds.height() );

        if ( !radiusFixed ) {
            circleRadius = ( min / 2 ) * radius;
        } else {
            circleRadius = radius;
        }

        // The background disc is inset by 1.75 times the padding regardless of radiusFixed, so it
        // can be larger than the stroke circle.
        innerRadius = ( int ) ( ( min / 2 ) - ( padding * 1.75 ) );
        dirty = false;
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so the framework passes state changes to onStateChange.
        return true;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw( final Canvas canvas ) {
        // The copy is kept in a field so that drawBackground and drawStroke center on the same
        // rectangle.
        copyBounds( bounds );

        if ( dirty ) {
            updateRadius( bounds );
        }

        // The background is painted first so the circle lands on top of it.
        drawBackground( canvas );
        drawStroke( canvas );
    }

    @Override
    public void setColorFilter( final ColorFilter cs ) {}

    @Override
    public void setAlpha( final int alpha ) {}

    protected void drawStroke( final Canvas canvas ) {
        // The style is reset on each call because drawBackground leaves the shared paint in FILL.
        paint.setStyle( paintStyle );

        if ( paintStyle == Style.FILL ) {
            paint.setColor( fillColor );
        } else {
            // Only selection changes the stroke color; pressed does not.
            paint.setColor( selected ? selectedStrokeColor : strokeColor );
        }
        canvas.drawCircle( bounds.centerX(), bounds.centerY(), circleRadius, paint );
    }

    protected void drawBackground( final Canvas canvas ) {
        int color = 0;

        if ( selected ) {
            color = selectedBackgroundColor;
        } else {
            color = backgroundColor;
        }

        // A transparent color skips the disc entirely.
        if ( color != Color.TRANSPARENT ) {
            paint.setStyle( Paint.Style.FILL );
            paint.setColor( color );

            canvas.drawCircle( bounds.centerX(), bounds.centerY(), innerRadius, paint );
        }
    }

    @Override
    protected boolean onStateChange( final int[] state ) {
        final boolean previouslySelected = selected;
        final boolean previouslyPressed = pressed;

        // Both flags are rebuilt from scratch, so any state missing from the array clears them;
        // checked counts as selected.
        selected = pressed = false;
        for ( int i = 0; i < state.length; i++ ) {
            if ( state[i] == android.R.attr.state_pressed ) {
                pressed = true;
            }

            if ( state[i] == android.R.attr.state_selected || state[i] == android.R.attr.state_checked ) {
                selected = true;
            }
        }

        // True only when a flag actually changed, which tells the caller that a redraw is needed.
        return ( previouslySelected != selected || previouslyPressed != pressed );
    }
}
