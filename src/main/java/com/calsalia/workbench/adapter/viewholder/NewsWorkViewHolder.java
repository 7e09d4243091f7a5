/*
 * Card holder for news items: each JSON object from the base bind is parsed into a
 * WorkItemNewsEntity and shown as a pager page with an image, title and publish time. Tapping a
 * page opens the item's own scheme, while the header and the swipe-past-end jump come from the
 * base class.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.BaseWorkPagerAdapter;
import com.calsalia.workbench.entity.WorkBenchListAbstractBean;
import com.calsalia.workbench.entity.WorkItemNewsEntity;

import java.util.ArrayList;
import java.util.List;

public class NewsWorkViewHolder extends AbsWorkViewHolder {

    public NewsWorkViewHolder(Context context) {
        super(context);
    }


    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onBind(WorkBenchListAbstractBean cardItem) {
        super.onBind(cardItem);
        if (cardItem != null) {
            // A new list and adapter are built per bind, so pages from a recycled card are
            // replaced; an empty cardItems gives an empty pager.
            List<WorkItemNewsEntity> items = new ArrayList<>();
            for (int i = 0; i < cardItems.size(); i++) {
                JsonObject jsonObject = cardItems.get(i);
                WorkItemNewsEntity item = new Gson().fromJson(jsonObject, WorkItemNewsEntity.class);
                items.add(item);
            }
            WorkNewsAdapter adapter = new WorkNewsAdapter(items);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
        }
    }

    private class WorkNewsAdapter extends BaseWorkPagerAdapter<WorkItemNewsEntity> {

        WorkNewsAdapter(List<WorkItemNewsEntity> data) {
            super(data);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_work_news;
        }

        @Override
        public void fillData(View view, int position) {
            ImageView imageView = view.findViewById(R.id.iv_news_img);
            TextView tvTitle = view.findViewById(R.id.tv_news_title);
            TextView tvDate = view.findViewById(R.id.tv_news_date);
            final WorkItemNewsEntity item = getItem(position);
            if (item != null) {
                // The news placeholder is shown while the image loads and also when loading fails.
                LxGlide.with(context).load(item.img).placeholder(R.mipmap.news_default).error(R.mipmap.news_default)
                        .into(imageView);
                tvTitle.setText(item.title);
                // pubTime is shown as received, while the general and meeting cards format
                // createTime with TimeUtils.daysBetween.
                tvDate.setText(item.pubTime);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = item.title;
                        String schema = item.schema;
                        SchemeUtil.openCommonURI(context, schema, name, "1",false,true);
                    }
                });
            }
        }
    }
}
