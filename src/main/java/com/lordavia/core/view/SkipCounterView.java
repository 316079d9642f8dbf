/*
 * Draws a circular countdown: a black filled disc, a white arc that grows clockwise from the top
 * as time passes, and either the whole seconds left or a skip label in the centre. The view is its
 * own Runnable, and whichever thread runs it drives the countdown by lowering remaining every 100
 * ms and posting redraws, while onDraw reads the same fields on the UI thread. onMeasure fits both
 * labels and sets the arc bounds, so it has to happen before the first draw. When the loop ends
 * the listener is told, unless detaching stopped the loop early.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

public class SkipCounterView extends View implements Runnable {
	private List<Label> labels = null;
	/**
	 * Total countdown length in milliseconds; the default is six seconds.
	 */
	private long duration = 6000;
	/**
	 * Milliseconds left, lowered by run in 100 ms steps and read by onDraw to pick the arc sweep
	 * and the text.
	 */
	private long remaining = 6000;
	private boolean running = false;
	private Paint ringPaint, circlePaint;
	private TextPaint textPaint;
	private RectF bounds = new RectF();
	private OnTimeOutListener timeOutListener;

	public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4.0f);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStrokeJoin(Paint.Join.ROUND);
		// SRC_IN draws the ring only where pixels already exist, so the arc shows only over the
		// disc drawn before it.
		ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		ringPaint.setColor(Color.WHITE);
		circlePaint.setColor(Color.BLACK);
		labels = new ArrayList<>();
		labels.add(new Label(getContext().getString(R.string._skip)));
		// The number label is sized from "9", and every number drawn later uses that one fitted
		// size and its bounds.
		labels.add(new Label("9"));
		// In the layout editor the preview shows the finished state: a full 360 degree ring and
		// the skip label.
		if(isInEditMode()) {
			remaining = 0;
		}
	}

	/**
	 * This also resets remaining, so call it before run starts; calling it mid-run restarts the
	 * count.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
		this.remaining = this.duration;
	}

	public void run(){
		running = true;
		try {
			// With duration 6000 the loop makes 60 passes of about 100 ms each; clearing running
			// from another thread ends it at the next check.
			while(running && remaining > 0){
				postInvalidate();
				remaining -= 100;
				Thread.sleep(100);
			}
		}catch(InterruptedException e){}
		// A normal finish leaves running true, so the listener fires, and an interrupt leaves it
		// true as well; after a detach it fires only if remaining had already dropped to 100 or
		// less.
		if(timeOutListener != null && (running || remaining <= 100)) {
			timeOutListener.onTimeOut();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
	}

	public void setOnTimeOutListener(OnTimeOutListener timeOutListener) {
		this.timeOutListener = timeOutListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// A size of 90 px is used when the parent gives no constraint, and it is capped at the
		// parent's limit under AT_MOST.
		int width = 90, height = 90;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(90, widthSize);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(90, heightSize);
		}

		setMeasuredDimension(width, height);
		// The text box is two thirds of the view; integer division runs first, so 90 gives 90/3*2
		// = 60.
		int textWidth = width / 3 * 2;
		int textHeight = height / 3 * 2;
		for(Label l : labels) {
			fitText(textWidth, textHeight, l);
		}
		setBounds(width, height);
	}

	private void setBounds(int width, int height) {
		// A 2 px inset is half the 4 px stroke, so the ring's outer edge stays inside the view.
		bounds.left = 2;
		bounds.right = width - 2;
		bounds.top = 2;
		bounds.bottom = height - 2;
	}

	/**
	 * Starts with a text size equal to the box height and, if the measured text is too wide,
	 * scales the size linearly. For example, height 60 and width 60 with text measuring 120 wide
	 * gives 60*60/120 = 30. The bounds are measured again so onDraw centres the text at the final
	 * size.
	 */
	private void fitText(int width, int height, Label label) {
		float textSize = height;
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
		if(label.bounds.width() > width) {
			textSize = textSize * width / label.bounds.width();
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
		}
		label.textSize = textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		// Sweep grows with elapsed time: duration 6000 and remaining 4500 give 1500/6000*360 = 90
		// degrees.
		float angle = (float)(duration - remaining) / (float)duration * 360;
		canvas.drawCircle(cx, cy, cx, circlePaint);
		// 270 degrees is the top of the circle, and positive sweeps go clockwise.
		canvas.drawArc(bounds, 270, angle, false, ringPaint);
		Label label = labels.get(remaining >= 1000 ? 1 : 0);
		textPaint.setTextSize(label.textSize);
		String text;
		if(remaining < 1000) {
			text = label.text;
		}else {
			// Seconds are truncated, so 4500 ms shows "4"; under 1000 ms the skip label is shown
			// instead.
			text = Long.toString(remaining / 1000);
		}
		// Subtracting the bounds' left and top turns the measured glyph box into a baseline
		// origin; top is negative, so the baseline moves down and the box sits centred on cx, cy.
		int textX = cx - label.bounds.width() / 2 - label.bounds.left;
		int textY = cy - label.bounds.height() / 2 - label.bounds.top;
		canvas.drawText(text, textX, textY, textPaint);
	}

	/**
	 * One centred string with the text size fitText chose for it and its measured bounds at that
	 * size.
	 */
	private final class Label {
		private float textSize;
		private String text;
		private Rect bounds;

		Label(String text) {
			this.text = text;
			this.bounds = new Rect();
		}

	}

	public interface OnTimeOutListener {
		void onTimeOut();
	}
}
