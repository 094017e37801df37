package com.dalrevex.sdk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrevex.sdk.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of T. A subclass gives the item layout and binds each item; a
 * click on a view it registered through BaseViewHolder.setOnClick reaches click with that item.
 */
public abstract class ListAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final List<T> list = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setList(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemLayoutId(getItemViewType(position)), parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.position = position;
        onBindViewBinding(holder, position, getItem(position));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The item's root view carries its holder; the clicked view is that root or inside it.
        View itemView = view;
        while (!(itemView.getTag() instanceof BaseViewHolder)) {
            itemView = (View) itemView.getParent();
        }
        int position = ((BaseViewHolder) itemView.getTag()).position;
        click(view, new ItemData<>(getItem(position)));
    }

    public abstract void onBindViewBinding(BaseViewHolder holder, int position, T data);

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void click(View view, ItemData<T> data);
}
