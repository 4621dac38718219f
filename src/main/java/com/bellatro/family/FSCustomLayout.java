/*
 * A FrameLayout that wraps its own background in an FSCustomDrawable and, after each layout pass,
 * gives that drawable a circular path matching the child with id iv_scan. Every constructor calls
 * initView, and onLayout recomputes the circle so that it follows the child's current position and
 * size.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

	public class FSCustomLayout extends FrameLayout {

		private FSCustomDrawable background;
		private Context mContext;

		public FSCustomLayout(Context context) {
			super(context);

			initView(context, null, 0);
		}

		public FSCustomLayout(Context context, AttributeSet attrs) {
			super(context, attrs);

			this.mContext = context;
			initView(context, attrs, 0);
		}

		public FSCustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);

			initView(context, attrs, defStyleAttr);
		}

		private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

			// Wraps whatever background was set at construction time, such as one from XML
			// attributes, and installs the wrapper in its place.
			background = new FSCustomDrawable(getBackground());
			this.setBackground(background);

		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

			super.onLayout(changed, left, top, right, bottom);
			// Runs after the children are placed, so getX, getY and the size of the child are
			// current.
			resetBackgroundHoleArea();
		}

		private void resetBackgroundHoleArea() {

			Path srcPath = null;
			View holeView;
			holeView = findViewById(R.id.iv_scan);
			if (holeView != null) {
				srcPath = new Path();
				// The centre is the child's position plus half its size, and the radius is half
				// its height. For example, x = 100 and width = 51 give a centre x of 125, because
				// the integer division yields 25.
				srcPath.addCircle(holeView.getX() + holeView.getWidth() / 2, holeView.getY() + holeView.getHeight() / 2,
						holeView.getHeight() / 2, Path.Direction.CW);
			}

			// When no iv_scan child is found, the drawable keeps the path it was given before.
			if (null != srcPath)
				background.setSrcPath(srcPath);

		}

		public int dp2Px(Context context, float dp) {
			final float scale = context.getResources()
					.getDisplayMetrics().density;
			// Rounds to the nearest pixel. For example, 10 dp at a density of 2.75 gives 27.5 +
			// 0.5 = 28.
			return (int) (dp * scale + 0.5f);
		}

	}
