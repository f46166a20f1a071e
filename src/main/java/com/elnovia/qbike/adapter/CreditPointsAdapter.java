/*
 * List adapter for credit-point history rows. When no view is recycled, getView inflates
 * item_creditpoints with a new CreditPointsHolder; otherwise it takes the holder from the recycled
 * view's tag. bindData then fills in the event name, the formatted creation time and the score
 * string. The holder and the current item are kept in fields, so createView or the tag lookup must
 * run before bindData for the same row.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.credit.CreditPointsList;
import com.elnovia.qbike.utils.AppUtils;

/**
 * 积分明细列表的Adapter
 */
public class CreditPointsAdapter extends BaseListAdapter<CreditPointsList.CreditPoints> {

    /**
     * Scratch fields that are overwritten on each getView call.
     */
    private CreditPointsList.CreditPoints creditPoints = null;
    private CreditPointsHolder holder = null;

    public CreditPointsAdapter(Context context) {
        super(context);
    }

    /**
     * 创建View对象
     */
    private View createView(View convertView) {
        holder = new CreditPointsHolder();
        // Inflated with a null parent, so the layout params declared on the item layout's root are
        // not applied.
        convertView = inflater.inflate(R.layout.item_creditpoints, null);
        holder.eventsText = (TextView) convertView.findViewById(R.id.tv_credit_events);
        holder.timeText = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.scoreText = (TextView) convertView.findViewById(R.id.tv_events_score);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 数据渲染
     */
    private void bindData(int position) {
        creditPoints = getItem(position);
        holder.eventsText.setText(creditPoints.getCreditEvents());
        // The creation time passes through AppUtils.formatDateTime before it is shown.
        holder.timeText.setText(AppUtils.formatDateTime(creditPoints.getCreateTime()));
        holder.scoreText.setText(creditPoints.getEventsScoreStr());
    }

    class CreditPointsHolder {
        TextView timeText;
        TextView scoreText;
        TextView eventsText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(convertView);
        } else {
            holder = (CreditPointsHolder) convertView.getTag();
        }
        bindData(position);
        return convertView;
    }
}
