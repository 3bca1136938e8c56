/*
 * Loads the community list with a single GET each time the fragment resumes or becomes unhidden,
 * and shows it in an ExpandableListView. parseCommunities accepts the body only when errno is
 * 10000, then decodes "data" with Gson. The callback posts the result to the handler as what 2001
 * or 2002. handlerCallback fills the adapter, expands every group and consumes group clicks so
 * that groups stay open.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.CommunityAdapter;
import com.pelrorex.club.ui.bean.CommunityList;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;

public class TabCommunityFragment extends BaseFragment implements IHandlerMessage
{

    private View rootView;
    private ExpandableListView listView;
    private CommunityAdapter adapter;
    private WeakMessageHandler handler;

    public static TabCommunityFragment newInstance()
    {
        return new TabCommunityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate so it exists before the load that onResume starts.
        handler = new WeakMessageHandler<>(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is cached and reused when the view is recreated. onViewCreated
        // therefore runs again on the same view and attaches a new, empty adapter.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_community, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setErrorRootView(rootView);
        listView = (ExpandableListView) rootView.findViewById(R.id.content_listview);

        adapter = new CommunityAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadCommunities();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden)
        {
            loadCommunities();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * The loading view is shown before every request. errno 1 marks a body that parseCommunities
     * rejected.
     */
    private void loadCommunities()
    {
        showCommonLoadingView();
        HttpUrl.Builder builder = HttpUrl.parse("https://api.example/lboard/community/list").newBuilder();
        Request request = new Request.Builder().url(builder.build()).get().build();
        HttpClient.enqueue(request, new NetCallback()
        {
            @Override
            public BaseNet<CommunityList> onLoadFinish(String json) throws Exception
            {
                BaseNet<CommunityList> baseNet = new BaseNet<>();
                CommunityList list = parseCommunities(json);
                if (list != null)
                {
                    baseNet.setData(list);
                    baseNet.setErrno(10000);
                }
                else
                {
                    baseNet.setErrno(1);
                }
                return baseNet;
            }

            @Override
            public void onTaskSucc(Object o)
            {
                CommunityList communityList = (CommunityList) o;
                Message msg = Message.obtain();
                msg.what = 2001;
                msg.obj = communityList;
                handler.sendMessage(msg);
            }

            @Override
            public void onTaskError(NetError error)
            {
                Message msg = Message.obtain();
                msg.what = 2002;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns null when errno is not 10000, when "data" is empty, or on any exception, such as
     * malformed JSON or a missing "errno" key, since getInt throws.
     */
    private static CommunityList parseCommunities(String json)
    {
        CommunityList list = null;
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            int errno = jsonObject.getInt("errno");
            if (errno == 10000)
            {
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data))
                {
                    Gson gson = new Gson();
                    list = gson.fromJson(data, CommunityList.class);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void handlerCallback(Message msg)
    {
        dismissCommonErrorView();
        switch (msg.what)
        {
            case 2001:
            {
                CommunityList list = (CommunityList) msg.obj;
                if (list == null || list.getBody().size() == 0)
                {
                    showCommonEmptyView();
                }
                else
                {
                    adapter.setData(list);
                }

                // Expansion runs on both branches and expands whatever groups the adapter
                // currently holds.
                for (int i = 0; i < adapter.getGroupCount(); i++)
                {
                    listView.expandGroup(i);
                }

                // Returning true consumes the click, so tapping a group header never collapses it.
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
                {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                    {
                        return true;
                    }
                });

            }
            break;
            case 2002:
            {
                // On failure, data that is already shown stays, and the error view and toast
                // appear only when the list is empty.
                if (adapter.getGroupCount() == 0)
                {
                    showCommonErrorView();
                    ToastUtils.show(getActivity(), R.string.fail_to_load);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected final void reload()
    {
        // loadCommunities shows the loading view itself, so only the error view needs clearing
        // first.
        dismissCommonErrorView();
        loadCommunities();
    }
}
