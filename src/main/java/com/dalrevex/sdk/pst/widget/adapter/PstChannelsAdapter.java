/*
 * Binds each channel row of a list: the icon loads with rounded corners, the name is shown, and
 * the rebate badge and ad tip appear only when cft is 2. All view ids and the layout are looked up
 * by name through Resource at bind time. The adapter registers itself as the row's click listener
 * and passes each click it receives in click on to the itemAction given at construction.
 */
package com.dalrevex.sdk.pst.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalrevex.sdk.base.adapter.BaseViewHolder;
import com.dalrevex.sdk.base.adapter.ListAdapter;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.pst.bean.PstResult;

public class PstChannelsAdapter extends ListAdapter<PstResult.PstChannel> {
    private Context context;
    private BiConsumer<View, ItemData<PstResult.PstChannel>> itemAction;

    public PstChannelsAdapter(Context context, BiConsumer<View, ItemData<PstResult.PstChannel>> itemAction) {
        super(context);
        this.context = context;
        this.itemAction = itemAction;
    }

    @Override
    public void onBindViewBinding(BaseViewHolder holder, int position, PstResult.PstChannel data) {
        // RoundedCorners takes pixels, so the 8 dp radius is converted for the screen first.
        Glide.with(getContext()).load(data.icon)
                .transform(new RoundedCorners(Screen.getPixelsFromDp(context, 8)))
                .into((ImageView) holder.getView(Resource.getId(getContext(), "iv_pst_channel_choose_logo")));
        holder.setText(Resource.getId(getContext(), "tv_pst_channel_choose_name"), data.name);
        AppCompatTextView tvDesc = (AppCompatTextView) holder.getView(Resource.getId(getContext(), "tv_pst_channel_choose_tip"));
        // Both branches set the badge, the tip visibility and the tip text, so nothing from an
        // earlier bind carries over to this row.
        if (data.cft == 2) {
            holder.setVisible(Resource.getId(getContext(), "btn_pst_channel_choose_rebate"), true);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(data.ad);
        } else {
            holder.setVisible(Resource.getId(getContext(), "btn_pst_channel_choose_rebate"), false);
            // INVISIBLE, not GONE, keeps the tip's space in the layout.
            tvDesc.setVisibility(View.INVISIBLE);
            tvDesc.setText("");
        }
        holder.setOnClick(Resource.getId(getContext(), "lin_pst_channel_choose"), this);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return Resource.getLayout(getContext(), "union_item_pst_channel");
    }

    @Override
    protected void click(View view, ItemData<PstResult.PstChannel> data) {
        // With no itemAction, taps on the row do nothing.
        if (itemAction != null) {
            // Any Throwable from the callback is printed and swallowed, so it never leaves the
            // click handler.
            try {
                itemAction.accept(view, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
