/*
 * Shows a paged list of games fetched by POST from UrlData.APP_LIST with listType 2, with refresh,
 * load-more and tap-to-open GameDetailsActivity. onCreateView only inflates the layout and creates
 * the request queue. onResume rebuilds the list view's adapter from an empty list and requests the
 * first page, so returning to the fragment always reloads. initVolleyData sends both refreshes
 * (what 0) and loads (what 1), and the callbacks use the captured what to replace or append rows
 * in mAdapterList and to end the matching indicator.
 */
package com.wm.realname.fragment.app;

import com.wm.realname.data.UrlData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.adapter.AppFragmentAdapter;
import com.wm.realname.app.widget.AutoListView;
import com.wm.realname.data.GameInfoBean;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.ui.GameDetailsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles its own list's refresh, load-more and click callbacks.
 */
public class AppZxFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
    private RequestQueue mQueue;
    private View mView;
    private AutoListView mAutolvMain;
    /**
     * Offset for the next request, recalculated from the adapter when parameters are built.
     */
    private String pageRow;
    /**
     * Rows of the latest response only, merged into mAdapterList once the state is known.
     */
    private List<GameInfoBean> mList;
    private AppFragmentAdapter mAdapter;
    //用于listview适配器绑定的数据
    private List<GameInfoBean> mAdapterList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_list, container, false);
        mQueue = Volley.newRequestQueue(getActivity());
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers when the view is destroyed, so still-queued requests are
        // not processed.
        mQueue.stop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, discarding previously shown rows by creating a new adapter and
        // list.
        initView();
        // A refresh, so the offset is 0 after each resume.
        initVolleyData(0);
    }


    /**
     * 初始化Volley的StringRequest
     *
     * @param what 刷新或者加载
     */
    private void initVolleyData(final int what) {
        // Both callbacks receive the same what, so the response is always handled the way its
        // request was started.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.APP_LIST, listener(what), errorListener(what)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body; with 30 rows shown, a load sends pageRow "30".
                pageRow = String.valueOf(mAdapter.getCount());
                // A refresh ignores the current count and asks for the first page.
                if (what == 0) {
                    pageRow = "0";
                }
                params.put("pageRow", pageRow);
                params.put("verifyString", "YOUR_VERIFY_STRING");
                // Selects the server-side list; the other fragments here send 1 and 3 to the same
                // URL.
                params.put("listType", "2");
                return params;
            }
        };
        // One retry after a 10 s timeout; the 1.0 multiplier gives the retry 10000 + 10000 × 1.0 =
        // 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Volley请求异常回调
     *
     * @param what 刷新或者加载
     * @return Response
     */
    private Response.ErrorListener errorListener(final int what) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.getMessage();
                Log.e("ERROR", "err : " + err);
                // Ends the indicator that matches the failed request so further gestures can start
                // new ones.
                if (what == 0) {
                    mAutolvMain.onRefreshComplete();
                } else if (what == 1) {
                    mAutolvMain.onLoadComplete();
                }
            }
        };
    }

    /**
     * Volley请求成功后的回调
     *
     * @param what 刷新或者加载
     * @return Response.Listener<String>
     */
    private Response.Listener<String> listener(final int what) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    // A generic Map parse; small JSON integers come back as Integer, matching the
                    // casts that follow.
                    Map<String, Object> resultMap = om.readValue(response, Map.class);
                    Integer state = (Integer) resultMap.get("state");
                    Integer error = (Integer) resultMap.get("error");
                    String message = (String) resultMap.get("message");
                    List<Map<String, String>> resultList = (List<Map<String, String>>) resultMap.get("info");
                    // Starts empty for each response; a missing "info" leaves it empty.
                    mList = new ArrayList<>();
                    if (resultList != null) {
                        for (int i = 0; i < resultList.size(); i++) {
                            Map<String, String> map = resultList.get(i);
                            // Builds each row from size, download count and the download and
                            // detail URLs.
                            GameInfoBean gInfo = new GameInfoBean(map.get("id"), map.get("gameName"),
                                    map.get("gameIcon"), map.get("gameSize"),
                                    map.get("gameDownCount"), map.get("gameDownUrl"),
                                    map.get("gameDetailUrl"));
                            mList.add(gInfo);
                        }
                    }
                    // Only states 0 and 1 are handled; other values leave the list as it is.
                    switch (state) {
                        case 0:
                            // Error 9997 only sets the result size to 0 and makes no completion
                            // call and shows no toast.
                            if (error == 9997) {
                                mAutolvMain.setResultSize(0);
                            } else {
                                UIHelper.showToast(getActivity(), message);
                                if (what == 0) {
                                    mAutolvMain.onRefreshComplete();
                                } else if (what == 1) {
                                    mAutolvMain.onLoadComplete();
                                }
                            }
                            break;
                        case 1:
                            if (what == 0) {
                                mAutolvMain.onRefreshComplete();
                                // Refilled in place, keeping the same list instance that initView
                                // passed to the adapter.
                                mAdapterList.clear();
                                mAdapterList.addAll(mList);
                            } else if (what == 1) {
                                mAutolvMain.onLoadComplete();
                                mAdapterList.addAll(mList);
                            }
                            // Gets this page's count, e.g. 5 when a load appends 5 rows to 30, not
                            // the total of 35.
                            mAutolvMain.setResultSize(mList.size());
                            mAdapter.updateProgress();
                            break;
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 初始化数据
     */
    private void initView() {
        mAutolvMain = (AutoListView) mView.findViewById(R.id.autolv_main);
        mAutolvMain.setDividerHeight(0);
        // Recreated on every onResume, so each resume starts from an empty list.
        mAdapterList = new ArrayList<>();
        mAdapter = new AppFragmentAdapter(getActivity(), mAdapterList);
        mAutolvMain.setAdapter(mAdapter);
        mAutolvMain.setOnRefreshListener(this);
        mAutolvMain.setOnLoadListener(this);
        mAutolvMain.setOnItemClickListener(this);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        initVolleyData(1);
    }

    /**
     * 刷新listview
     */
    @Override
    public void onRefresh() {
        initVolleyData(0);
    }

    /**
     * listview被点击
     *
     * @param parent   ListView
     * @param view     View
     * @param position list 索引
     * @param id       Adapter中的 position
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is -1 have no game behind them and are ignored.
        if (id != -1) {
            // Uses id as the index into mAdapterList, relying on the adapter to report each item's
            // list index as its id.
            GameInfoBean gameInfoBean = mAdapterList.get((int) id);
            Log.e("gameName", gameInfoBean.toString());
            String gameId = gameInfoBean.getId();
            Intent intent = new Intent(getActivity(), GameDetailsActivity.class);
            intent.putExtra("gameId", gameId);
            getActivity().startActivity(intent);
        }
    }
}
