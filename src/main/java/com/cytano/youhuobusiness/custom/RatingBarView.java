/*
 * Builds a row of five star images and keeps the score only as the number of stars that show the
 * full drawable. init creates and wires the stars once per constructor. A tap on star n calls
 * setStar(n, true) and then the listener with n. setClickable passes its flag down to every star,
 * so each star's click handler can return early on a read-only bar.
 */
package com.cytano.youhuobusiness.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytano.youhuobusiness.R;

/**
 * 五星评分：点第n颗星即打n分并通知监听器；setClickable(false)后只读。
 */
public class RatingBarView extends LinearLayout {

	private static final int STAR_NUM = 5;

	private OnRatingListener onRatingListener;

	public interface OnRatingListener {
		/**
		 * @param bindObject  绑定的对象(无人绑定，为null)
		 * @param RatingScore 所打分数 1-5
		 */
		void onRating(Object bindObject, int RatingScore);
	}

	public RatingBarView(Context context) {
		super(context);
		init(context);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RatingBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STAR_NUM; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(R.drawable.star_empty);
			// score is a final copy of i + 1, so each handler captures its own value from 1 to 5
			// rather than the loop variable.
			final int score = i + 1;
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 只读时星星不响应点击
					if (!v.isClickable()) {
						return;
					}
					setStar(score, true);
					if (onRatingListener != null) {
						onRatingListener.onRating(null, score);
					}
				}
			});
			addView(star);
		}
	}

	public void setOnRatingListener(OnRatingListener onRatingListener) {
		this.onRatingListener = onRatingListener;
	}

	/**
	 * 点亮前n颗星
	 *
	 * @param animate 点亮的星是否带缩放动画
	 */
	public void setStar(int n, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			// Children before index n get the full drawable and the rest the empty one: setStar(3,
			// false) fills stars 0, 1 and 2, n of 0 clears them all, and any n of 5 or more fills
			// every star.
			star.setImageResource(i < n ? R.drawable.star_full : R.drawable.star_empty);
			if (animate && i < n) {
				// Each lit star grows from half size to full size around its own centre over 200
				// ms.
				ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				star.startAnimation(animation);
			}
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		for (int i = 0; i < getChildCount(); i++) {
			// The children must change too, because each star's handler checks the star's own
			// clickable flag, not the bar's.
			getChildAt(i).setClickable(clickable);
		}
	}
}
