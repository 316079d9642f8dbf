/*
 * Holds four corners keyed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, draws them
 * inside the padding as a closed outline with a circle at each, and lets a touch drag the corner
 * nearest to it. getPoints re-keys the corners by the side of their mean point each lies on. The
 * boolean a accepts only four corners whose turns around the ring 0, 1, 3, 2 all have the same
 * sign.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scan library's crop frame (not served by any registry): four corners, keyed 0
 * top-left, 1 top-right, 2 bottom-left, 3 bottom-right, in image coordinates drawn inside the
 * view's padding; the user drags the corner nearest the touch.
 */
public class PolygonView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Integer, PointF> points = new HashMap<>();
    private int dragging = -1;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x3f, 0xa9, 0xf5));
        linePaint.setStrokeWidth(4);
        cornerPaint.setColor(Color.WHITE);
    }

    public Map<Integer, PointF> getPoints() {
        return a(new java.util.ArrayList<>(points.values()));
    }

    public void setPoints(Map<Integer, PointF> corners) {
        points = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : corners.entrySet()) {
            points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        invalidate();
    }

    /**
     * Orders points by the side of their centre they lie on; two points on the same side leave a
     * corner out.
     */
    public Map<Integer, PointF> a(List<PointF> list) {
        float cx = 0, cy = 0;
        for (PointF p : list) {
            cx += p.x / list.size();
            cy += p.y / list.size();
        }
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : list) {
            int index = (p.x < cx ? 0 : 1) + (p.y < cy ? 0 : 2);
            ordered.put(index, p);
        }
        return ordered;
    }

    /**
     * Valid when all four corners are there and they make a convex shape.
     */
    public boolean a(Map<Integer, PointF> corners) {
        if (corners.size() != 4) return false;
        PointF[] ring = {corners.get(0), corners.get(1), corners.get(3), corners.get(2)};
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF p = ring[i], q = ring[(i + 1) % 4], r = ring[(i + 2) % 4];
            float cross = (q.x - p.x) * (r.y - q.y) - (q.y - p.y) * (r.x - q.x);
            int s = cross > 0 ? 1 : (cross < 0 ? -1 : 0);
            if (s == 0 || (sign != 0 && s != sign)) return false;
            sign = s;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF p = points.get(ring[i]), q = points.get(ring[(i + 1) % 4]);
            canvas.drawLine(p.x, p.y, q.x, q.y, linePaint);
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, 16, cornerPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getPaddingLeft();
        float y = event.getY() - getPaddingTop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                float nearest = Float.MAX_VALUE;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d < nearest) {
                        nearest = d;
                        dragging = e.getKey();
                    }
                }
                return dragging != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragging != -1) {
                    points.get(dragging).set(x, y);
                    invalidate();
                }
                return true;
            default:
                dragging = -1;
                return true;
        }
    }
}
