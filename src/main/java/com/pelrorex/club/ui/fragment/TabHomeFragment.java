/*
 * Builds the home screen's category tabs. Tags are fetched once, when the root view is first
 * inflated; on failure or an empty result it falls back to the categories cached in CategoryStore.
 * showTabs puts a "hot" category with tag 0 first if it is missing, writes the list back to the
 * cache, and creates one CategoryListFragment per category in a ViewPager linked to the TabLayout.
 * Result messages 5 and 6 both end in showTabs, so the cache covers both failure and an empty
 * response.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.TabPagerAdapter;
import com.pelrorex.club.ui.bean.CategoryItem;
import com.pelrorex.club.ui.cache.CategoryStore;
import com.pelrorex.club.ui.home.HomeDataParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeFragment extends BaseFragment implements IHandlerMessage
{

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<CategoryListFragment> tabFragments;

    private WeakMessageHandler<TabHomeFragment> handler;

    public static TabHomeFragment newInstance()
    {
        return new TabHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // A new handler is made on each onCreateView, but the view is inflated and the tags are
        // requested only the first time, while rootView is null.
        handler = new WeakMessageHandler<>(this);
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_tab_home, container, false);
            setErrorRootView(rootView);
            tabLayout = (TabLayout) rootView.findViewById(R.id.home_tab_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.home_vp);


            showCommonLoadingView();
            loadTags();
        }
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dispatchPagePause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        dispatchPageResume();
    }

    @Override
    public void onFragmentPageShow()
    {
        super.onFragmentPageShow();
        BaofengStatistics.onUmengEvent(getContext(), "homepage");
    }

    /**
     * An empty body returns null from onLoadFinish. parseTags sets errno 10000 with the parsed
     * categories, or errno 5 if the JSON cannot be parsed.
     */
    private void loadTags()
    {
        HttpUrl.Builder builder = HttpUrl.parse("https://api.example/base/tags").newBuilder();
        Request request = new Request.Builder().url(builder.build()).get().build();
        HttpClient.enqueue(request, new NetCallback()
        {
            @Override
            public BaseNet onLoadFinish(String json) throws Exception
            {
                if (TextUtils.isEmpty(json))
                {
                    return null;
                }
                return parseTags(json);
            }

            @Override
            public void onTaskSucc(Object o)
            {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = o;
                handler.sendMessage(msg);
            }

            @Override
            public void onTaskError(NetError error)
            {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only JSONException is caught, and any other exception from HomeDataParser propagates to the
     * NetCallback.
     */
    private static BaseNet parseTags(String json)
    {
        BaseNet net = new BaseNet();
        try
        {

            List<CategoryItem> items = HomeDataParser.parseCategories(new JSONObject(json));
            net.setErrno(10000);
            net.setData(items);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            net.setErrno(5);
        }
        return net;
    }

    @Override
    protected final void onPageChanged(int position)
    {
        // Moving to any page other than 0 while no tabs have been built retries the tag request.
        if (position != 0)
        {
            if (tabFragments == null || tabFragments.size() == 0)
            {
                loadTags();
            }
        }
    }

    @Override
    public void handlerCallback(Message msg)
    {
        switch (msg.what)
        {
            case 5:
            {
                List<CategoryItem> list = (List<CategoryItem>) msg.obj;
                showTabs(list);
                dismissCommonErrorView();
            }
            break;
            //tab标签加载失败或者没有标签
            case 6:
            {
                dismissCommonErrorView();
                // Passing null makes showTabs fall back to the cached categories.
                showTabs(null);
            }
            break;
            default:
                break;
        }
    }

    private void showTabs(List<CategoryItem> categoryItems)
    {
        List<CategoryItem> items = categoryItems;

        // Both a null list and an empty list fall back to the local cache.
        if (items == null || items.size() == 0)
        {
            //加载本地缓存
            items = CategoryStore.getInstance(getActivity()).loadCategories();
        }

        // With no tags and no cache, nothing is built and the pager stays without an adapter.
        if (items == null || items.size() == 0)
        {
            //无本地缓存,也没有标签
        }
        else
        {
            boolean hasHot = false;
            for (int i = 0; i < items.size(); i++)
            {
                CategoryItem item = items.get(i);
                // A category counts as the hot one when its tag is 0.
                if (item.getTag() == 0)
                {
                    hasHot = true;
                    break;
                }
            }
            if (!hasHot)
            {
                //添加热门
                CategoryItem hotItem = new CategoryItem();
                hotItem.setName(getString(R.string.hot));
                hotItem.setTag(0L);
                // Inserting at index 0 makes hot the first tab. The list from the parser or the
                // cache must therefore accept add.
                items.add(0, hotItem);
            }

            //保存本地
            CategoryStore.getInstance(getActivity()).clearCategories();
            CategoryStore.getInstance(getActivity()).saveCategories(items);

            // tabFragments is indexed in the same order as the tabs, which lets onTabReselected
            // map a tab position to its fragment.
            tabFragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < items.size(); i++)
            {
                tabFragments.add(CategoryListFragment.newInstance(items.get(i)));
                titles.add(items.get(i).getName());
            }
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFragments, titles);

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                    int index = tab.getPosition();
                    CategoryListFragment fragment = tabFragments.get(index);
                    fragment.refreshFragment();
                }
            });
            // The offscreen limit is set to the number of categories, so the pager keeps every
            // category page instead of destroying and recreating them.
            viewPager.setOffscreenPageLimit(items.size());
        }
    }
}
