/*
 * Builds one menu-style row by inflating fragment_mine_item into itself and filling it from XML
 * attributes read in the three-argument constructor, which the other two constructors reach with
 * null attributes and style 0. After construction, callers change the row only through the
 * setters, which work on views cached in fields: the centre and right texts, the dot's visibility
 * and the heights of the two inner containers. Every id looked up here must exist in the inflated
 * layout, as the setters and the constructor use the found views without null checks.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.qbike.R;

/**
 * 1.左侧显示图片
 * 2.中间展示主要信息
 * 3.右侧标注显示信息或者图标
 */

public class MineCustomLayout extends LinearLayout {

    private TextView centerName;//中间文本
    private TextView rightName;//右侧文本
    /**
     * Its starting visibility comes from the layout file; afterwards only setDotVisibleStatus
     * changes it.
     */
    private ImageView dotImage;
    LinearLayout mineLinear;
    RelativeLayout mineRelative;

    public MineCustomLayout(Context context) {
        this(context,null);
    }

    public MineCustomLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MineCustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MineCustomLayout, defStyleAttr, 0);
        // Unset string attributes come back as null, which setText shows as empty text; the three
        // show flags and isVisible default to true and leftImage to 0, so a bare tag shows every
        // part.
        String centerString = ta.getString(R.styleable.MineCustomLayout_centerString);
        String rightString = ta.getString(R.styleable.MineCustomLayout_rightString);
        boolean isShowRightIv = ta.getBoolean(R.styleable.MineCustomLayout_isShowRightIv, true);
        boolean isShowRightString = ta.getBoolean(R.styleable.MineCustomLayout_isShowRightString, true);
        boolean isShowLeftIv = ta.getBoolean(R.styleable.MineCustomLayout_isShowLeftIv,true);
        int resourceId = ta.getResourceId(R.styleable.MineCustomLayout_leftImage,0);
        boolean isVisible = ta.getBoolean(R.styleable.MineCustomLayout_isVisible, true);
        /**
         *解析xml布局文件
         **/
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_mine_item,this,true);
        //设置整体可点击
        setClickable(true);
        //获取主题对应的水波纹
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the theme's pressed-state drawable ends up in
        // typedValue.resourceId, which becomes mineLinear's background below rather than this
        // view's own.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        //小点
        dotImage = (ImageView) view.findViewById(R.id.iv_msg_dot);
        mineLinear = (LinearLayout) view.findViewById(R.id.mine_linear);
        mineRelative = (RelativeLayout) view.findViewById(R.id.mine_relative);
        mineLinear.setBackgroundResource(typedValue.resourceId);

        ImageView leftIv = (ImageView) view.findViewById(R.id.mine_left_image);
        centerName = (TextView) view.findViewById(R.id.mine_center_name);
        rightName = (TextView) view.findViewById(R.id.mine_right_name);
        //右侧icon
        ImageView rightIv = (ImageView) view.findViewById(R.id.mine_right_iv);
        View line = view.findViewById(R.id.mine_line_view);

        //设置显示
        leftIv.setImageResource(resourceId);
        centerName.setText(centerString);
        rightName.setText(rightString);
        //是否显示图标
        if(isShowLeftIv){
            leftIv.setVisibility(VISIBLE);
        }else {
            leftIv.setVisibility(GONE);
        }

        if(isShowRightIv){
            rightIv.setVisibility(VISIBLE);
        }else {
            rightIv.setVisibility(GONE);
        }
        if(isShowRightString){
            rightName.setVisibility(VISIBLE);
        }else {
            rightName.setVisibility(GONE);
        }

        // isVisible toggles only the view with id mine_line_view, never the row itself.
        if(isVisible){
            line.setVisibility(VISIBLE);
        }else {
            line.setVisibility(GONE);
        }
        // Recycled last; every attribute was copied into locals above, so nothing reads ta after
        // this.
        ta.recycle();

    }

    /**
     * GONE rather than INVISIBLE, so a hidden dot gives its space back to the layout.
     */
    public void setDotVisibleStatus(boolean visibleStatus) {
        dotImage.setVisibility(visibleStatus ? VISIBLE : GONE);
    }

    /**
     * height is in pixels and the inner relative container gets 2 less, e.g. setHeight(120) makes
     * mineLinear 120 and mineRelative 118; each params class must suit the parent that view has in
     * the layout, since parents read children's params as their own type.
     */
    public void setHeight(int height){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        mineLinear.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height - 2);
        mineRelative.setLayoutParams(relativeParams);
        this.requestLayout();
    }

    /**
     * 设置中间文本
     *
     * @param text
     */
    public void setText(String text) {
        centerName.setText(text);
    }
    /**
     * Overload that keeps any spans on the text, such as coloured or resized ranges.
     */
    public void setText(SpannableString text){
        centerName.setText(text);
    }

    /**
     * 设置右侧文本
     *
     * @param text
     */
    public void setRightText(String text) {
        rightName.setText(text);
    }

    /**
     * color is a colour value such as 0xFF333333, not a colour resource id.
     */
    public void setRightTextColor(int color) {
        rightName.setTextColor(color);
    }

}
