/*
 * Builds a title bar in code from XML attributes: a left view, a centered single-line title and a
 * right view on the right edge. Each side shows an ImageView when its drawable attribute is set,
 * and otherwise a TextView with the configured text, size and color. Clicks on the side views pass
 * through onClick to one registered onTitleBarClickListener, split into left and right callbacks.
 * The public setters change the title and right text views after construction.
 */
package com.allavik.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavik.fhc.R;
import com.allavik.util.Constant;

/**
 * @ClassName: TopBarView
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener {
    /**
     * Null until setOnTitleBarClickListener is called; onClick ignores clicks while it is null.
     */
    private onTitleBarClickListener mOnTitleBarClickListener;
    private TextView titleTextView, rightTextView, leftTextView;
    /**
     * Each stays null unless its matching drawable attribute is set.
     */
    private ImageView leftImage, rightImage;
    private LayoutParams mLeftLp, mRightLp, mTitleLp;

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        leftTextView = new TextView(context);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView = new TextView(context);
        rightTextView = new TextView(context);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);

        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        mTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);

        // With no attributes, as from the one-argument constructor, no child is added and the side
        // layout params stay null, so the bar is empty.
        if (attrs != null) {

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
            //左边
            Drawable leftDb = ta.getDrawable(R.styleable.TopBarView_leftDrawable);
            // An unset size wraps the width and fills the bar's height.
            float ls_lw = ta.getDimension(R.styleable.TopBarView_leftWidth, LayoutParams.WRAP_CONTENT);
            float ls_lh = ta.getDimension(R.styleable.TopBarView_leftHeight, LayoutParams.MATCH_PARENT);
            //右边
            float ls_rw = ta.getDimension(R.styleable.TopBarView_rightWidth, LayoutParams.WRAP_CONTENT);
            float ls_rh = ta.getDimension(R.styleable.TopBarView_rightHeight, LayoutParams.MATCH_PARENT);

            // getDimension returns its default as a float, so the cast restores the LayoutParams
            // constants: an unset width gives -2.0f, cast to -2, which is WRAP_CONTENT.
            mLeftLp = new LayoutParams((int) ls_lw, (int) ls_lh);
            mRightLp = new LayoutParams((int) ls_rw, (int) ls_rh);
            mRightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            //pading的统一边际
            float emPadding = ta.getDimension(R.styleable.TopBarView_padding, 0);
            //左边
            if (leftDb != null) {
                leftImage = new ImageView(context);
                leftImage.setImageDrawable(leftDb);
                // The single padding value goes on all four sides of the left view, whether it is
                // an image or text.
                leftImage.setPadding((int) emPadding, (int) emPadding, (int) emPadding, (int) emPadding);
                leftImage.setOnClickListener(this);
                addView(leftImage, mLeftLp);
            } else {
                leftTextView.setText(ta.getString(R.styleable.TopBarView_leftText));
                // Sizes are read as pixels and applied with COMPLEX_UNIT_PX, so the unset default
                // of 15 means 15 pixels, not scaled units.
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ta.getDimension(R.styleable.TopBarView_leftTextSize, 15));
                leftTextView.setTextColor(ta.getColor(R.styleable.TopBarView_leftTextColor, 0));
                leftTextView.setPadding((int) emPadding, (int) emPadding, (int) emPadding, (int) emPadding);
                addView(leftTextView, mLeftLp);
            }
            //标题
            titleTextView.setText(ta.getString(R.styleable.TopBarView_titleText));
            // The title is Constant.WIDTH minus six paddings wide, and longer text ends in an
            // ellipsis. For example, if Constant.WIDTH were 1000 with a padding of 10, the title
            // would be 940 pixels wide.
            titleTextView.setWidth(Constant.WIDTH - ((int) emPadding) * 6);
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TruncateAt.END);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ta.getDimension(R.styleable.TopBarView_titleSize, 15));
            titleTextView.setTextColor(ta.getColor(R.styleable.TopBarView_titleColor, 0));
            addView(titleTextView, mTitleLp);
            //右边
            Drawable rightDb = ta.getDrawable(R.styleable.TopBarView_rightDrawable);
            float emRightPadding = ta.getDimension(R.styleable.TopBarView_rightPadding, 0);

            if (rightDb != null) {
                rightImage = new ImageView(context);
                rightImage.setImageDrawable(rightDb);
                // Only the right edge is padded on this side, unlike the uniform padding on the
                // left.
                rightImage.setPadding(0, 0, (int) emRightPadding, 0);
                rightImage.setOnClickListener(this);
                addView(rightImage, mRightLp);
            } else {
                rightTextView.setText(ta.getString(R.styleable.TopBarView_rightText));
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ta.getDimension(R.styleable.TopBarView_rightTextSize, 15));
                rightTextView.setTextColor(ta.getColor(R.styleable.TopBarView_rightTextColor, 0));
                rightTextView.setPadding(0, 0, (int) emRightPadding, 0);
                addView(rightTextView, mRightLp);
            }

            // Comes after every read, because a recycled TypedArray must not be used again.
            ta.recycle();
        }

    }

    /**
     * 设置标题
     */
    public void setTitle(String text) {
        titleTextView.setText(text);
    }

    /**
     * 设置标题大小
     *
     * @param size
     */
    public void setTitleSize(Float size) {
        // Unlike the pixel sizes from XML, setTextSize(float) takes scaled pixels. A null Float
        // throws NullPointerException when unboxed.
        titleTextView.setTextSize(size);
    }

    /**
     * 设置右边文字
     *
     * @param righttext
     */
    public void setRightText(String righttext) {
        // Changes nothing visible when a right drawable is set, since the right text view is then
        // never added to the bar.
        rightTextView.setText(righttext);
    }

    public void setRightSize(Float rightsize) {
        // Uses the same scaled-pixel unit and has the same null rule as setTitleSize.
        rightTextView.setTextSize(rightsize);
    }

    @Override
    public void onClick(View v) {
        if (mOnTitleBarClickListener != null) {
            // The left check covers both possible left views. Any other view goes to onRightClick,
            // and only the right text or image can be that view, since only the side views have
            // this listener.
            if (v == leftTextView || v == leftImage) {
                mOnTitleBarClickListener.onLeftClick(v);
            } else {
                mOnTitleBarClickListener.onRightClick(v);
            }
        }
    }

    public void setOnTitleBarClickListener(onTitleBarClickListener onTitleBarClickListener) {
        this.mOnTitleBarClickListener = onTitleBarClickListener;
    }

    public interface onTitleBarClickListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }
}
