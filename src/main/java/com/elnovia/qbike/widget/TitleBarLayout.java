/*
 * Builds a title bar from the title_layout resource, with a left slot, a middle title, two right
 * slots and a bottom line, and changes its look as a list scrolls. Some setters apply content at
 * once. Others only store values in one of two sets of fields, one for a default style and one for
 * an active style. Once setListView hooks up a LoadMoreListView, each scroll event with item 0 on
 * screen turns the first child's offset into an alpha. While that alpha is above 0,
 * setDefaultStyle fades barColor by it; at 0, applyActiveStyle paints the active values. Both
 * styles reload drawables by id on every call, so the image and text setters should run before
 * scrolling starts.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ScreenUtils;

public class TitleBarLayout extends LinearLayout {

    private View bottomLine;
    LinearLayout leftWrapper;
    TextView leftButton;
    LinearLayout leftLayout;
    TextView leftButton2;
    LinearLayout leftLayout2;
    LinearLayout rightWrapper;
    TextView rightButton;
    LinearLayout rightLayout;
    TextView rightButton2;
    LinearLayout rightLayout2;
    TextView titleText;
    LinearLayout middleLayout;
    private ImageView msgDotView;
    /**
     * Distance in dp over which the bar fades. The scroll listener multiplies it by screen
     * density, so the default 60 becomes 120 px at density 2.
     */
    private int scrollHeight = 60;
    /**
     * Read by setDefaultStyle for its RGB digits only. As an int colour the -1 default is
     * 0xFFFFFFFF, which is opaque white.
     */
    private int barColor = -1;
    private int leftImageResDefault = -1;
    private int leftImageResAlt = -1;
    private String leftText = "";
    private String overrideMiddleTextAlt = "";
    private int leftTextColorDefault = -1;
    private int rightImageResAlt = -1;
    private int rightImageRes2Alt = -1;
    private String middleText = "";
    private int middleTextColor = -1;
    private int rightImageResDefault = -1;
    private int rightImageRes2Default = -1;
    private String rightText = "";
    private String rightText2 = "";
    private int rightTextColorDefault = -1;
    private int rightText2ColorDefault = -1;
    /**
     * For each slot, the mode decides whether the two styles paint an image, only a text colour,
     * or both.
     */
    private DisplayMode leftDisplayMode = DisplayMode.TEXT;
    private DisplayMode middleDisplayMode = DisplayMode.TEXT;
    private DisplayMode rightDisplayMode = DisplayMode.TEXT;
    private DisplayMode right2DisplayMode = DisplayMode.TEXT;
    private DisplayMode middleDisplayModeAlt = DisplayMode.TEXT;
    private boolean bottomLineVisibleDefault = false;
    /**
     * Bar colour for the fully scrolled state. setBarBackground sets it, and applyActiveStyle
     * applies it as it is, alpha included.
     */
    private int activeBarColor = -1;
    private int leftImageRes = -1;
    private int middleImageRes = -1;
    private String leftTextActive = "";
    private String leftTextAlt = "";
    private int leftTextColor = -1;
    private int rightTextColorAlt = -1;
    private int middleTextColorAlt = -1;
    /**
     * When not empty, applyActiveStyle shows this title instead of middleText.
     */
    private String overrideMiddleText = "";
    private int overrideMiddleTextColor = -1;
    private int rightImageRes = -1;
    private int rightImageRes2 = -1;
    private String middleTextActive = "";
    private int rightTextColor = -1;
    private int right2TextColor = -1;
    private DisplayMode middleDisplayModeActive = DisplayMode.TEXT;
    private DisplayMode middleDisplayModeOverride = DisplayMode.TEXT;
    private DisplayMode right2DisplayModeAlt = DisplayMode.TEXT;
    private DisplayMode rightDisplayModeAlt = DisplayMode.TEXT;
    private boolean bottomLineVisible = false;

    /**
     * The inflated ll_title row whose background setBarColor and both scroll styles repaint.
     */
    private LinearLayout titleBar;

    /**
     * Chooses what a slot shows: a compound drawable, text, or both with 8 dp between the image
     * and the text.
     */
    public enum DisplayMode {
        IMAGE,
        TEXT,
        ALL;
    }

    public TitleBarLayout(Context context) {
        super(context);
        // Both constructors build the child views at once, so every setter can be used straight
        // after construction.
        this.initView(context);
    }

    public TitleBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Returns the colour's six RGB hex digits without its alpha. toHexString drops leading zeros,
     * so the loop pads to eight digits before the two alpha digits are cut off. For example,
     * 0x00336699 gives "336699", which is padded to "00336699" and cut to "336699"; -1 gives
     * "ffffff".
     */
    private String toRgbHex(final int color) {
        String hex = Integer.toHexString(color);
        for (int length = 8 - hex.length(), i = 0; i < length; ++i) {
            hex = "0" + hex;
        }
        if (hex.length() == 8) {
            return hex.substring(2);
        }
        return "ffffff";
    }

    /**
     * Style for once the list has scrolled a full scrollHeight: uses the active resources and
     * activeBarColor and the active bottom-line flag. In IMAGE or ALL mode the matching image
     * resource must have been set (the left one through setActiveResources), since getDrawable on
     * the -1 default throws Resources.NotFoundException.
     */
    private void applyActiveStyle() {
        //左侧显示模式
        if (this.leftDisplayMode == DisplayMode.IMAGE) {
            // setCompoundDrawables draws nothing without bounds, so each drawable is first given
            // its intrinsic size.
            final Drawable drawable = getResources().getDrawable(this.leftImageRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.leftButton.setCompoundDrawables(drawable, null, null, null);
        } else if (this.leftDisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.leftText)) {
                // The colour only changes when leftText was set by setLeftResources in TEXT mode.
                // A drawable left by an earlier call is not removed here.
                this.leftButton.setTextColor(this.leftTextColor);
            }
        } else if (this.leftDisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.leftText)) {
                this.leftButton.setTextColor(this.leftTextColor);
            }
            final Drawable drawable = getResources().getDrawable(this.leftImageRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.leftButton.setCompoundDrawables(drawable, null, null, null);
            // This padding keeps the image apart from the text in ALL mode.
            this.leftButton.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        //如果有自定义的标题
        if (!TextUtils.isEmpty(this.overrideMiddleText)) {
            this.titleText.setText(this.overrideMiddleText);
            this.titleText.setTextColor(this.overrideMiddleTextColor);
        } else if (!TextUtils.isEmpty(this.middleText)) {
            this.titleText.setText(this.middleText);
            // The fallback title also uses the active colour, which setActiveMiddleTextColor or
            // setOverrideMiddleText sets. Until one of them runs, that colour is -1, opaque white.
            this.titleText.setTextColor(this.overrideMiddleTextColor);
        } else {
            this.titleText.setText("");
        }
        //右侧第一个控件 类型
        if (this.rightDisplayMode == DisplayMode.IMAGE) {
            final Drawable drawable = getResources().getDrawable(this.rightImageRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton.setCompoundDrawables(drawable, null, null, null);
        } else if (this.rightDisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.rightText)) {
                this.rightButton.setTextColor(this.rightTextColor);
            }
        } else if (this.rightDisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.rightText)) {
                this.rightButton.setTextColor(this.rightTextColor);
            }
            final Drawable drawable = getResources().getDrawable(this.rightImageRes);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton.setCompoundDrawables(drawable, null, null, null);
            this.rightButton.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        //右侧第二个控件类型
        if (this.right2DisplayMode == DisplayMode.IMAGE) {
            final Drawable drawable = getResources().getDrawable(this.rightImageRes2);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton2.setCompoundDrawables(drawable, null, null, null);
        } else if (this.right2DisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.rightText2)) {
                this.rightButton2.setTextColor(this.right2TextColor);
            }
        } else if (this.right2DisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.rightText2)) {
                this.rightButton2.setTextColor(this.right2TextColor);
            }
            final Drawable drawable = getResources().getDrawable(this.rightImageRes2);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton2.setCompoundDrawables(drawable, null, null, null);
            this.rightButton2.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        // Unlike setDefaultStyle, this uses activeBarColor's own alpha, so the active bar is
        // exactly as opaque as that colour.
        this.titleBar.setBackgroundColor(this.activeBarColor);
        this.bottomLine.setVisibility(this.bottomLineVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Style while the list is within scrollHeight of the top. alpha is the bar's alpha from 0 to 1,
     * blended with barColor's RGB; for example alpha = 0.5 with barColor 0xFF336699 gives "#" + the
     * alpha hex from AppUtils.toHexAlpha(0.5) + "336699". The default image resources must be set
     * for IMAGE or ALL mode, as in applyActiveStyle.
     */
    private void setDefaultStyle(final float alpha) {
        //左侧显示模式
        if (this.leftDisplayMode == DisplayMode.IMAGE) {
            final Drawable drawable = getResources().getDrawable(this.leftImageResDefault);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.leftButton.setCompoundDrawables(drawable, null, null, null);
        } else if (this.leftDisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.leftText)) {
                this.leftButton.setTextColor(this.leftTextColorDefault);
            }
        } else if (this.leftDisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.leftText)) {
                this.leftButton.setTextColor(this.leftTextColorDefault);
            }
            final Drawable drawable = getResources().getDrawable(this.leftImageResDefault);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.leftButton.setCompoundDrawables(drawable, null, null, null);
            this.leftButton.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        // There is no override title here, so scrolling back toward the top brings middleText back
        // even after an override was shown.
        if (!TextUtils.isEmpty(this.middleText)) {
            this.titleText.setText(this.middleText);
            // middleTextColor comes from setMiddleText; setMiddResources changes only the text and
            // keeps the old colour.
            this.titleText.setTextColor(this.middleTextColor);
        } else {
            this.titleText.setText("");
        }
        //右侧第一个类型
        if (this.rightDisplayMode == DisplayMode.IMAGE) {
            final Drawable drawable = getResources().getDrawable(this.rightImageResDefault);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton.setCompoundDrawables(drawable, null, null, null);
        } else if (this.rightDisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.rightText)) {
                this.rightButton.setTextColor(this.rightTextColorDefault);
            }
        } else if (this.rightDisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.rightText)) {
                this.rightButton.setTextColor(this.rightTextColorDefault);
            }
            final Drawable drawable = getResources().getDrawable(this.rightImageResDefault);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton.setCompoundDrawables(drawable, null, null, null);
            this.rightButton.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        //右侧第二个类型
        if (this.right2DisplayMode == DisplayMode.IMAGE) {
            final Drawable drawable = getResources().getDrawable(this.rightImageRes2Default);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton2.setCompoundDrawables(drawable, null, null, null);
        } else if (this.right2DisplayMode == DisplayMode.TEXT) {
            if (!TextUtils.isEmpty(this.rightText2)) {
                this.rightButton2.setTextColor(this.rightText2ColorDefault);
            }
        } else if (this.right2DisplayMode == DisplayMode.ALL) {
            if (!TextUtils.isEmpty(this.rightText2)) {
                this.rightButton2.setTextColor(this.rightText2ColorDefault);
            }
            final Drawable drawable = getResources().getDrawable(this.rightImageRes2Default);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.rightButton2.setCompoundDrawables(drawable, null, null, null);
            this.rightButton2.setCompoundDrawablePadding((int)ScreenUtils.dpToPx(8.0F));
        }
        // barColor's own alpha is discarded by toRgbHex, so only alpha controls transparency here.
        this.titleBar.setBackgroundColor(Color.parseColor("#" + AppUtils.toHexAlpha(alpha) + this.toRgbHex(this.barColor)));
        // The default bottom-line flag comes from setBarColor, and the active flag from
        // setBarBackground.
        this.bottomLine.setVisibility(this.bottomLineVisibleDefault ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores only the values the given mode needs and leaves leftDisplayMode unchanged.
     * applyActiveStyle therefore still follows the mode that was passed to setLeftResources.
     */
    public void setActiveResources(final int leftImageRes, final int leftTextColor, final DisplayMode leftDisplayModeActive) {
        if (leftDisplayModeActive == DisplayMode.IMAGE) {
            this.leftImageRes = leftImageRes;
        } else if (leftDisplayModeActive == DisplayMode.TEXT) {
            this.leftTextColor = leftTextColor;
        } else if (leftDisplayModeActive == DisplayMode.ALL) {
            this.leftImageRes = leftImageRes;
            this.leftTextColor = leftTextColor;
        }
    }

    /**
     * The id is a drawable in IMAGE mode and a string resource in TEXT mode. Any id of 0 or below
     * hides the left button and returns. In ALL mode only the visibility and the mode are updated.
     */
    public void setLeftResources(final int leftImageResDefault, final DisplayMode leftDisplayMode) {
        // The mode is stored before the id check, so even a call that hides the slot changes the
        // mode both scroll styles read.
        this.leftDisplayMode = leftDisplayMode;
        if (leftImageResDefault <= 0) {
            this.leftLayout.setVisibility(View.GONE);
            return;
        } else {
            this.leftLayout.setVisibility(View.VISIBLE);
        }
        if (leftDisplayMode == DisplayMode.IMAGE) {
            this.leftImageResDefault = leftImageResDefault;
            final Drawable drawable = getResources().getDrawable(leftImageResDefault);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.leftButton.setCompoundDrawables(drawable, null, null, null);
        } else if (leftDisplayMode == DisplayMode.TEXT) {
            // The string is kept so that the styles know a text is present; they skip the colour
            // update while leftText is empty.
            this.leftText = getResources().getString(leftImageResDefault);
            leftButton.setText(leftImageResDefault);
        }
    }

    /**
     * Stores the active bar colour and bottom-line flag. Nothing is repainted until the scroll
     * listener calls applyActiveStyle.
     */
    public void setBarBackground(final int activeBarColor, final boolean bottomLineVisible) {
        this.activeBarColor = activeBarColor;
        this.bottomLineVisible = bottomLineVisible;
    }

    /**
     * Inflating with this as root puts title_layout's views directly under this layout. The
     * lookups below need those ids to exist in it.
     */
    public void initView(final Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.title_layout, this);
        this.titleBar = (LinearLayout) view.findViewById(R.id.ll_title);
        this.bottomLine = view.findViewById(R.id.v_bottom_line);
        // The bar stays white until setBarColor or one of the scroll styles repaints it.
        this.titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        this.leftWrapper = (LinearLayout) view.findViewById(R.id.ll_left);
        this.leftButton = (TextView) view.findViewById(R.id.left_button);
        this.leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);

        this.leftButton2 = (TextView) view.findViewById(R.id.left_button2);
        this.leftLayout2 = (LinearLayout) view.findViewById(R.id.left_layout2);
        // The two left slots and, below, the two right slots all start hidden. setLeftResources,
        // setRightResource, setRightText and the setRightResources methods show a slot once it has
        // content.
        this.leftLayout.setVisibility(View.GONE);
        this.leftLayout2.setVisibility(View.GONE);
        this.rightWrapper = (LinearLayout) view.findViewById(R.id.ll_right);
        this.rightButton = (TextView) view.findViewById(R.id.right_button);
        this.rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
        this.rightButton2 = (TextView) view.findViewById(R.id.right_button2);
        this.rightLayout2 = (LinearLayout) view.findViewById(R.id.right_layout2);
        this.msgDotView = (ImageView) view.findViewById(R.id.iv_msg_dot);
        this.rightLayout.setVisibility(View.GONE);
        this.rightLayout2.setVisibility(View.GONE);
        this.titleText = (TextView) view.findViewById(R.id.title_content);
        this.middleLayout = (LinearLayout) view.findViewById(R.id.midd_layout);
        // 标题居中：左右边距取左右两侧中较宽者
        this.middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the margins come from the widths at the
                // first layout only. Later changes to the side buttons do not re-centre the title.
                TitleBarLayout.this.middleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int margin = TitleBarLayout.this.leftWrapper.getWidth();
                final int width = TitleBarLayout.this.rightWrapper.getWidth();
                // The same margin on both sides keeps the title centred. Left 120 px and right 200
                // px give 205 on each side; left 200 and right 120 give 200, with no extra 5 px.
                if (margin < width) {
                    margin = width + 5;
                }
                // These RelativeLayout params, and CENTER_IN_PARENT, only take effect when
                // middleLayout's parent is a RelativeLayout.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                TitleBarLayout.this.middleLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Only applyActiveStyle reads these values, so the title shown now stays the same.
     */
    public void setOverrideMiddleText(final String overrideMiddleText, final int overrideMiddleTextColor) {
        this.overrideMiddleText = overrideMiddleText;
        this.overrideMiddleTextColor = overrideMiddleTextColor;
    }

    /**
     * Works like setLeftResources, except that IMAGE mode clears any earlier text and also sets
     * the image of the active style.
     */
    public void setRightResource(final int rightImageResDefault, final DisplayMode rightDisplayMode) {
        this.rightDisplayMode = rightDisplayMode;
        if (rightImageResDefault <= 0) {
            this.rightLayout.setVisibility(View.GONE);
        } else {
            this.rightLayout.setVisibility(View.VISIBLE);
            if (rightDisplayMode == DisplayMode.IMAGE) {
                this.rightImageResDefault = rightImageResDefault;
                // rightImageRes is set as well, so the active style shows the same image for this
                // slot.
                this.rightImageRes = rightImageResDefault;
                final Drawable drawable = getResources().getDrawable(rightImageResDefault);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                this.rightButton.setText("");
                this.rightButton.setCompoundDrawables(drawable, null, null, null);
            } else if (rightDisplayMode == DisplayMode.TEXT) {
                rightText = getResources().getString(rightImageResDefault);
                // setRightResources checks visibility again and stores rightText a second time.
                setRightResources(getResources().getString(rightImageResDefault));
            }
        }
    }

    /**
     * Stores the default colour and bottom-line flag for setDefaultStyle and applies both at once.
     * The paint here uses barColor's own alpha, while setDefaultStyle later replaces that alpha
     * with the scroll alpha.
     */
    public void setBarColor(final int barColor, final boolean bottomLineVisibleDefault) {
        this.barColor = barColor;
        this.bottomLineVisibleDefault = bottomLineVisibleDefault;
        if (this.titleBar != null) {
            this.titleBar.setBackgroundColor(barColor);
        }
        if (this.bottomLine != null) {
            this.bottomLine.setVisibility(bottomLineVisibleDefault ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the first right slot into plain text. The slot is hidden when the text is null or
     * empty, any drawable is removed, and the colour becomes the default right colour.
     */
    public void setRightText(final String rightText, final int rightTextColorDefault) {
        if (TextUtils.isEmpty(rightText)) {
            this.rightLayout.setVisibility(View.GONE);
        } else {
            this.rightLayout.setVisibility(View.VISIBLE);
        }
        this.rightText = rightText;
        this.rightTextColorDefault = rightTextColorDefault;
        this.rightButton.setTextColor(rightTextColorDefault);
        this.rightButton.setText(rightText);
        this.rightButton.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Shows the title now and also sets what setDefaultStyle brings back. The active style uses
     * its own title colour.
     */
    public void setMiddleText(final String middleText, final int middleTextColor) {
        this.middleText = middleText;
        this.middleTextColor = middleTextColor;
        this.titleText.setTextColor(middleTextColor);
        this.titleText.setText(middleText);
    }

    public LinearLayout getLeftLayout() {
        return this.leftLayout;
    }

    public TextView getRightButton() {
        return this.rightButton;
    }

    public LinearLayout getRightLayout() {
        return this.rightLayout;
    }

    /**
     * padding is in dp and applies to the left and right sides only; top and bottom are set to 0.
     */
    public void setLeftButtonPadding(final int padding) {
        this.leftButton.setPadding((int)ScreenUtils.dpToPx(padding), 0, (int)ScreenUtils.dpToPx(padding), 0);
    }

    /**
     * While item 0 is off screen, the callback does nothing, so the bar keeps whichever style was
     * painted last.
     */
    public void setListView(final LoadMoreListView loadMoreListView) {
        loadMoreListView.setTitlebarScrollListener(new LoadMoreListView.TitlebarScrollListener() {

            @Override
            public void onTitlebarScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (firstVisibleItem == 0) {
                    final View firstChild = absListView.getChildAt(0);
                    // An empty list has no child and so no offset to measure.
                    if (firstChild == null) {
                        return;
                    }
                    // 根据第一项的滚动距离计算标题栏透明度
                    final float alpha = 1.0f - Math.min(Math.abs(firstChild.getTop()), TitleBarLayout.this.scrollHeight * ScreenUtils.getDensity()) / (TitleBarLayout.this.scrollHeight * ScreenUtils.getDensity());
                    // Only a full scroll reaches 0 and switches to the active style. Every smaller
                    // offset, including top 0 with alpha 1, repaints the default style.
                    if (alpha <= 0.0f) {
                        TitleBarLayout.this.applyActiveStyle();
                    } else {
                        TitleBarLayout.this.setDefaultStyle(alpha);
                    }
                }
            }
        });
    }

    /**
     * Looks up the string through AppUtils.getStringById. Like the String version, it leaves the
     * title colour unchanged.
     */
    public void setMiddResources(final int resId) {
        this.setMiddResources(AppUtils.getStringById(resId));
    }

    public void setMiddResources(final String middleText) {
        this.middleText = middleText;
        this.titleText.setText(middleText);
    }

    public void setMiddleContentEllipsizeType(final TextUtils.TruncateAt ellipsize) {
        if (this.titleText != null) {
            this.titleText.setEllipsize(ellipsize);
        }
    }

    /**
     * Replaces whatever the middle holds, including the default title view, and centres the new
     * view.
     */
    public void setMiddleView(final View view) {
        this.middleLayout.removeAllViews();
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.middleLayout.addView(view, 0, layoutParams);
    }

    /**
     * findViewById returns null when the layout has no iv_msg_dot, which this check covers.
     */
    public void setMsgDotStatus(final boolean visible) {
        if (this.msgDotView != null) {
            this.msgDotView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This field is shared with setOverrideMiddleText, so whichever of the two runs last sets the
     * active title colour.
     */
    public void setActiveMiddleTextColor(final int overrideMiddleTextColor) {
        this.overrideMiddleTextColor = overrideMiddleTextColor;
    }

    /**
     * applyActiveStyle uses this colour only while rightText is not empty and the mode is TEXT or
     * ALL.
     */
    public void setActiveRightTextColor(final int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    public void setOnLeft2ClickListener(final OnClickListener onClickListener) {
        this.leftLayout2.setOnClickListener(onClickListener);
    }

    /**
     * Click listeners are attached to the slot layouts, not to the TextViews inside them.
     */
    public void setOnLeftClickListener(final OnClickListener onClickListener) {
        this.leftLayout.setOnClickListener(onClickListener);
    }

    public void setOnMiddleClickListener(final OnClickListener onClickListener) {
        this.middleLayout.setOnClickListener(onClickListener);
    }

    public void setOnRight2ClickListener(final OnClickListener onClickListener) {
        this.rightLayout2.setOnClickListener(onClickListener);
    }

    public void setOnRightClickListener(final OnClickListener onClickListener) {
        this.rightLayout.setOnClickListener(onClickListener);
    }

    public void setRightButtonPadding(final int padding) {
        this.rightButton.setPadding((int)ScreenUtils.dpToPx(padding), 0, (int)ScreenUtils.dpToPx(padding), 0);
    }

    /**
     * Shows or hides the first right slot depending on whether the text is empty, and stores the
     * text for the styles' colour checks. Unlike setRightText, it keeps the current colour and any
     * drawable.
     */
    public void setRightResources(final String text) {
        if (TextUtils.isEmpty(text)) {
            this.rightLayout.setVisibility(View.GONE);
        } else {
            this.rightLayout.setVisibility(View.VISIBLE);
        }
        this.rightText = text;
        this.rightButton.setText(text);
    }

    /**
     * Does the same for the second right slot. The styles colour rightButton2 only while
     * rightText2 is not empty.
     */
    public void setRightResources2(final String text) {
        if (TextUtils.isEmpty(text)) {
            this.rightLayout2.setVisibility(View.GONE);
        } else {
            this.rightLayout2.setVisibility(View.VISIBLE);
        }
        this.rightText2 = text;
        this.rightButton2.setText(text);
    }

    /**
     * The value is in dp. The scroll listener scales it by density and divides by it, so it needs
     * to be above 0.
     */
    public void setScrollHeight(final int scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    public void setTitleBarBottomLineColor(final int backgroundColor) {
        if (this.bottomLine != null) {
            this.bottomLine.setBackgroundColor(backgroundColor);
        }
    }

}
