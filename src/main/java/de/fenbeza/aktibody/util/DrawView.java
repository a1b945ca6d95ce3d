/*
 * Draws the Line segments added with AddLine, each either straight or a cubic curve, in a gray
 * two-pixel stroke. Coordinates are kept in a 1080 by 1920 source space and scaled to the device
 * size on every draw. A negative startX places a line as an offset from width. Only the last
 * constructor sets the device size; the others leave it at 0.
 */
package de.fenbeza.aktibody.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.fenbeza.aktibody.classes.Line;

import java.util.ArrayList;

public class DrawView extends View {
	Paint paint = new Paint();
	String position = "left";
	int width = 1000;
	Context mContext;
	int sourceWidth = 1080;
	int sourceHeight = 1920;
	int sourcePPI = 441;

	ArrayList<Line> lines;
	int deviceWidth = 0;
	int deviceHeight = 0;
	int devicePPI = 0;

	public DrawView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	public DrawView(Context context, String position, int width, int deviceWidth, int deviceHeight, int devicePPI) {
		super(context);
		mContext = context;
		this.position = position;
		this.width = width;
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		this.devicePPI = devicePPI;
		init();
	}

	/**
	 * The stroke style only outlines, so the curved paths are never filled.
	 */
	private void init() {
		paint.setColor(Color.parseColor("#8d8d8d"));
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		lines = new ArrayList<Line>();
	}

	public void AddLine(Line l) {
		this.lines.add(l);
	}


	@Override
	public void onDraw(Canvas canvas) {
		for (int x = 0; x < lines.size(); x++) {
			// A copy is scaled, so the stored source coordinates stay the same for the next draw.
			Line o = lines.get(x);
			Line l = new Line(o.startX, o.startY, o.stopX, o.stopY, o.curve, o.radius);

			// scale from the source resolution to the device resolution
			double ratioW = ((double) deviceWidth / (double) sourceWidth);
			// On a 720 by 1280 device ratioW is 720/1080, about 0.667, so a startX of 540 becomes
			// 360.
			double ratioH = ((double) deviceHeight / (double) sourceHeight);

			l.startX = (int) (l.startX * ratioW);
			l.stopX = (int) (l.stopX * ratioW);
			l.startY = (int) (l.startY * ratioH);
			l.stopY = (int) (l.stopY * ratioH);


			if (l.curve) {
				// A negative startX counts from width: with width 1000, a startX of -200 starts at
				// 800. The curve ends at the scaled stopX without that offset, while the straight
				// branch below shifts stopX by width as well.
				if (l.startX < 0) {
					Path path = new Path();
					int length = l.stopX - l.startX;
					path.moveTo(width + l.startX, l.startY);
					path.cubicTo(
							width + l.startX + length / 3,
							l.startY + l.radius,
							width + l.startX + (length / 3) * 2,
							l.startY + l.radius,
							l.stopX,
							l.stopY);
					canvas.drawPath(path, paint);
				} else {
					Path path = new Path();
					int length = l.stopX - l.startX;
					path.moveTo(l.startX, l.startY);
					// Both control points lie at one third and two thirds of the horizontal span
					// and are offset by radius from startY. With startX 0 and stopX 300 the
					// control x values are 100 and 200, and integer division drops any fraction.
					path.cubicTo(
							l.startX + length / 3,
							l.startY + l.radius,
							l.startX + (length / 3) * 2,
							l.startY + l.radius, l.stopX,
							l.stopY);
					canvas.drawPath(path, paint);
				}
			} else {
				if (l.startX < 0) {
					canvas.drawLine(width + l.startX, l.startY, width + l.stopX, l.stopY, paint);
				} else {

					canvas.drawLine(l.startX, l.startY, l.stopX, l.stopY, paint);
				}
			}
		}
	}
}
