/*
 * Measures as a square by handing LinearLayout EXACTLY specs of equal size, reading only the size
 * of each incoming spec and ignoring its mode.
 */
package it.nbf.applibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout quadrato: entrambi i lati assumono la dimensione maggiore tra larghezza e altezza disponibili.
 */
public class SquareLayout extends LinearLayout{

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
		int calculatedHeight;
		int calculatedWidth;
		int snap = 1;

		// With snap at 1 both branches pick the larger side and the +0.5 rounding has no effect:
		// 300 by 500 gives 500 by 500, which may exceed the width offered.
		if (originalWidth < originalHeight * snap) {
			calculatedHeight = originalHeight;
			calculatedWidth = (int) (originalHeight * snap + 0.5);
		} else {
			calculatedWidth = originalWidth;
			calculatedHeight = (int) (originalWidth / snap + 0.5);
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(calculatedWidth,
				View.MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				calculatedHeight, View.MeasureSpec.EXACTLY));
	}
}
