/*
 * Base RecyclerView adapter that places an optional header at position 0 and an optional footer at
 * the last position around a list of items. getItemViewType returns 1 for the header, 2 for the
 * footer and 0 for items. createItemHolder and bindItem switch on this type, and getRealPosition
 * shifts adapter positions back to list indexes before convert is called on the subclass. In grid
 * and staggered layouts, the header and footer span the full row. Clicks reach ItemClickListener
 * with the list index, not the adapter position.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.qbike.utils.ImageLoadUtils;

import java.util.List;

/**
 * 支持Header和Footer的RecyclerView Adapter基类
 */
public abstract class HeaderFooterRecyclerAdapter<Model> extends RecyclerView.Adapter {

    protected Context context;//上下文
    protected LayoutInflater inflater;//布局加载器
    protected List<Model> items; //泛型数据
    /**
     * Inflated for each type-0 row in createItemHolder.
     */
    protected final int layoutId;//adapter中的layout布局在内部初始化，通过构造方法传递
    private ItemClickListener itemClickListener;//item点击监听
    /**
     * When non-null, each of these adds one row to getItemCount.
     */
    private View headerView, footerView;//头和尾


    public HeaderFooterRecyclerAdapter(Context context, List<Model> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Notifies the whole list, because adding or removing the footer changes the item count.
        notifyDataSetChanged();
    }

    /**
     * 具体子类Adapter中必须实现该方法绑定Item数据
     *
     * @param holder   Item的ViewHolder
     * @param item     泛型数据
     * @param position item在Adapter中的位置
     */
    public abstract void convert(RecyclerViewHolder holder, Model item, int position);

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * description: 添加数据
     */
    public void addItems(List<Model> items) {
        // Appends to the list given in the constructor, so that list must be modifiable, and the
        // caller's list changes too.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * description: 清空Adapter数据
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * 返回条目数
     */
    @Override
    public int getItemCount() {
        // Example: 10 items with a footer and no header give 11.
        int count = items.size();
        if (footerView != null) {
            count++;
        }
        if (headerView != null) {
            count++;
        }
        return count;
    }

    /**
     * 获取条目的type类型
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        // Index of the last row; with 10 items and a footer, it is 10.
        int itemCount = getItemCount() - 1;
        // The header check runs first. With only a footer and no items, the count is 1 and
        // position 0 becomes the footer.
        if (position == 0 && headerView != null) {
            itemViewType = 1;
        } else if (itemCount == position && footerView != null) {
            itemViewType = 2;
        }
        return itemViewType;
    }

    /**
     * RecyclerView为GridLayoutManager的时候 设置Header和Footer为一行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers are left unchanged here; staggered grids are handled in
        // setFullSpanForHeaderFooter.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Header and footer rows get the full span count and items get 1, so in a 3-column
            // grid a header fills all 3 columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == 1 || itemViewType == 2) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * description: 绑定ItemView数据RecyclerViewHolder, item position
     */
    public void bindItem(final RecyclerViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // Header and footer views are supplied whole and receive no data binding or click
        // listeners.
        if (itemViewType == 2 || itemViewType == 1) {
            return;
        }

        // With a header present, adapter position 5 maps to list index 4.
        int itemPosition = getRealPosition(position);
        convert(holder, getItem(itemPosition), itemPosition);

        // 注册item点击事件
        if (itemClickListener != null) {
            // The list index is captured at bind time, and each bind replaces the listeners set on
            // the reused itemView.
            final int finalItemPosition = itemPosition;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.itemView, finalItemPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.itemView, finalItemPosition);
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver a click when the finger lifts.
                    return false;
                }
            });
        }
    }

    /**
     * description: 创建ItemViewHolder
     */
    public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder recyclerViewHolder;
        if (viewType == 1) {
            recyclerViewHolder = new RecyclerViewHolder(headerView);
        } else if (viewType == 2) {
            recyclerViewHolder = new RecyclerViewHolder(footerView);
        } else {
            View itemView = inflater.inflate(layoutId, parent, false);
            recyclerViewHolder = new RecyclerViewHolder(itemView);
        }
        return recyclerViewHolder;
    }

    /**
     * 初始化Header和Footer的params
     */
    public void setFullSpanForHeaderFooter(RecyclerViewHolder holder) {
        // Calls the base RecyclerView.Adapter hook directly, because this class overrides
        // onViewAttachedToWindow to call this method.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid params have setFullSpan; grid layouts rely on the span lookup from
        // onAttachedToRecyclerView instead.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            int itemViewType = getItemViewType(holder.getPosition());
            if (itemViewType == 1 || itemViewType == 2) {
                p.setFullSpan(true);
            }
        }
    }

    /**
     * 通过position获取泛型数据
     */
    public Model getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取真实的itemPosition
     */
    private int getRealPosition(int position) {
        // The header takes position 0, so every item index is one less than its adapter position
        // when a header exists.
        return headerView != null ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //绑定数据
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        bindItem(recyclerViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        setFullSpanForHeaderFooter(viewHolder);
    }

    /**
     * description：RecyclerView Item点击监听接口
     */
    public interface ItemClickListener {
        public void onItemClick(View itemView, int itemPosition);

        public void onItemLongClick(View itemView, int itemPosition);
    }

    /**
     * 封装ViewHolder的基类
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.views = new SparseArray<>();
        }

        /**
         * 通过调用成员方法findView(viewId)来查找item中的view
         */
        public <T extends View> T findView(int viewId) {
            // The same per-id cache as AdapterViewHolder: each id is looked up once, and a missing
            // id stores null and is searched again.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        // Some common setter，当然你也可以自己写
        public void setText(int viewId, String value) {
            // Unlike AdapterViewHolder.setText, the value is set as given, without turning null
            // into "".
            TextView view = findView(viewId);
            view.setText(value);
        }

        public void setImage(int viewId, String url) {
            ImageView view = findView(viewId);
            ImageLoadUtils.loadImage(view, url);
        }
    }
}
