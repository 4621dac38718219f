/*
 * Serves a fixed list of prebuilt views to a ViewPager, with page count equal to the list size.
 * instantiateItem attaches the view at the page index and returns that same view as the page key.
 * isViewFromObject matches the key by identity, and destroyItem detaches the view again.
 */
package com.bellatro.family;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SubscriptionPagerAdapter extends PagerAdapter {
    //界面列表
    private List<View> mListViews;

    public SubscriptionPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    /**
     * 作用：判断是否由对象生成界面
     * 如果不是的话不让显示
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * 获得当前界面数
     */
    @Override
    public int getCount() {

        return mListViews.size();
    }
    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(mListViews.get(position));
    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Index 0 inserts the page as the container's first child, and the same view instance is
        // reattached each time the page comes back.
        container.addView(mListViews.get(position), 0);

        return mListViews.get(position);
    }
}
