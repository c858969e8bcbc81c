/*
 * Shows a two-pane category screen: a left menu of commodity types and a right pull-to-refresh
 * list of items, both filled from form POSTs to the service. initData loads the menu first; on
 * success refreshMenuData puts two fixed entries ahead of the server types and loads items for the
 * selected entry. Menu clicks, pull-down and pull-up all go through requestData, which builds the
 * parameters, then requestServer, whose callback parses the reply by status code and hands list
 * data to refreshData. The paging state (mPage, selectedPosition, typeId) and the shared mParams
 * map link these steps, so the order of changes to them matters.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.ShopListAdapter;
import com.wellanex.howard.adapter.TypeMenuAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.AllTypeParent;
import com.wellanex.howard.bean.TypeInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.flow.AllTypeInfo;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class AllTypeFragment extends BaseFragment {

    /**
     * go_to_top's visibility is driven by the adapter's move-to-top callback, and clicking it
     * scrolls the list back to row 0.
     */
    private ImageView image_back,go_to_top;
    private TextView center_title_tv;

    private final static int ALL_TYPE_MENU_CODE = 1;//全部分类菜单
    private final static int TARGET_TYPE_INFO_CODE = 2;//目标单类的商品
    private final static int WILL_OPEN_INFO_CODE = 3;//即将开奖的商品

    private ListView menuListView;//左侧菜单项目列表视图
    private PullToRefreshListView postPullListView;
    /**
     * Inner ListView of postPullListView; the adapter and scrolling work on this view, not on the
     * pull wrapper.
     */
    private ListView mPullLv;//回到顶部
    private TypeMenuAdapter typeMenuAdapter;//左侧菜单项目适配器
    private ShopListAdapter shopListAdapter;//右侧列表

    public AllTypeFragment() {
    }

    /**
     * Rebuilt for every request: requestData clears it and then adds only the keys that request
     * code needs.
     */
    private Map<String,String> mParams = new ArrayMap<>();
    /**
     * Latest parsed reply for each request code; refreshMenuData and refreshData read these after
     * onResponse has set them.
     */
    private TypeInfo typeInfo;
    private AllTypeInfo allTypeInfo;
    private WillOpenInfo willOpenInfo;
    /**
     * Index 0 is always the "即将开奖" entry (id -2) and index 1 the "精选" entry (id -1) once the menu
     * loads; server types follow from index 2.
     */
    private List<TypeInfo.DataBean> typeMenuLists = new ArrayList<>();
    /**
     * Holds AllTypeInfo.DataBean and WillOpenInfo.DataBean rows together, marked apart by showType
     * 1 and 2.
     */
    private List<AllTypeParent> shopBeanLists = new ArrayList<>();
    private int selectedPosition = 0;//当前选中菜单的位置（默认为0）

    /**
     * Empty for the two fixed menu entries, whose ids are negative; otherwise the decimal id of
     * the chosen server type.
     */
    private String typeId = "";
    /**
     * Next page to fetch. It goes up by one after each non-empty page, so after page 1 loads a
     * pull-up sends page=2.
     */
    private int mPage = 1;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(),R.layout.all_type_main_fragment,null);

        image_back = (ImageView) view.findViewById(R.id.image_back);
        center_title_tv = (TextView) view.findViewById(R.id.center_title_tv);
        menuListView = (ListView) view.findViewById(R.id.type_menu_lv);
        postPullListView = (PullToRefreshListView) view.findViewById(R.id.post_pull_list);
        go_to_top = (ImageView) view.findViewById(R.id.go_to_top);
        go_to_top.setOnClickListener(this);

        image_back.setVisibility(View.GONE);
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        center_title_tv.setText("全部分类");

        // Adapters and listeners are set here, after every view is found, because both init
        // methods use those fields.
        initWidget();

        return view;
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private void initWidget() {
        initMenuListView();
        initShopListView();
    }

    /**
     * 初始化左侧类别菜单
     */
    private void initMenuListView() {
        typeMenuAdapter = new TypeMenuAdapter(getActivity(),typeMenuLists,R.layout.all_type_menu_item);
        menuListView.setAdapter(typeMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the entry that is already selected does nothing, so the list is not
                // reloaded.
                if(position!=selectedPosition){
                    // The page goes back to 1 before the request so refreshData clears the old
                    // category's rows and turns pull-up back on.
                    mPage = 1;
                    selectedPosition = position;
                    typeMenuAdapter.setSelectPosition(position);

                    int menuId = typeMenuLists.get(position).getId();
                    // For example id 7 gives "7", while id -1 ("精选") gives "" and the search is
                    // sent with an empty type id.
                    typeId = menuId < 0 ? "" : ("" + menuId);

                    if(menuId==-2)
                    	requestData(WILL_OPEN_INFO_CODE);
                    else 
                    	requestData(TARGET_TYPE_INFO_CODE);
                }
            }
        });
    }

    /**
     * 初始化右侧显示商品列表
     */
    private void initShopListView() {
        mPullLv = postPullListView.getRefreshableView();
        postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        shopListAdapter = new ShopListAdapter(getActivity(),shopBeanLists,R.layout.all_type_shop_item,postPullListView);
        shopListAdapter.setLineShow(true);
        mPullLv.setAdapter(shopListAdapter);

        shopListAdapter.setMoveToListener(new DrawDetailMoveTopListener() {
            @Override
            public void isVisible(int v) {
                go_to_top.setVisibility(v);
            }
        });

        postPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 1;
                if(selectedPosition == 0)
                	requestData(WILL_OPEN_INFO_CODE);
                else
                	requestData(TARGET_TYPE_INFO_CODE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	if(selectedPosition == 0)
                	requestData(WILL_OPEN_INFO_CODE);
                else
                	requestData(TARGET_TYPE_INFO_CODE);
            }
        });

        shopListAdapter.setListItemClickListener(new ListItemClickListener<AllTypeParent>() {
            @Override
            public void onItemClick(AllTypeParent bean) {
                if(bean instanceof AllTypeInfo.DataBean){
                    AllTypeInfo.DataBean dataBen = ((AllTypeInfo.DataBean)bean);
                    toDrawDetailActivity(dataBen.getActivity().getId(),dataBen.getActivity().getCommodityId());
                }else if (bean instanceof WillOpenInfo.DataBean){
                    WillOpenInfo.DataBean dataBen = ((WillOpenInfo.DataBean)bean);
                    toDrawDetailActivity(dataBen.getActivity().getId(),dataBen.getActivity().getCommodityId());
                }
            }
        });

    }

    /**
     * Passes both ids as int extras under the keys "activityId" and "commodityId".
     */
    private void toDrawDetailActivity(int activityId,int commodityId){
        Intent intent = new Intent(getActivity(),MyOpenDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activityId",activityId);
        bundle.putInt("commodityId",commodityId);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    protected void initData() {
        requestData(ALL_TYPE_MENU_CODE);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_top:
                mPullLv.setSelection(0);//ListView滚动到顶部
                break;
        }
    }

    /**
     * 刷新数据(用于刷新全部分类菜单成功时候)
     */
    private void refreshMenuData(){
        // An empty or missing type list leaves the menu and item list as they were, and no item
        // request is sent.
        if(typeInfo.getData()!=null && typeInfo.getData().size()>0){
            typeMenuLists.clear();
            // The fixed entries are added again after each clear, so reloading the menu does not
            // duplicate them.
            typeMenuLists.add(new TypeInfo.DataBean("",-2,"即将开奖",0,0));
            typeMenuLists.add(new TypeInfo.DataBean("",-1,"精选",1,0));

            typeMenuLists.addAll(typeInfo.getData());

            // selectedPosition is kept across reloads; at its default of 0 the first item load is
            // the "即将开奖" list.
            typeMenuAdapter.setSelectPosition(selectedPosition);

            int menuId = typeMenuLists.get(selectedPosition).getId();
            
            if(menuId==-2)
            	requestData(WILL_OPEN_INFO_CODE);
            else 
            	requestData(TARGET_TYPE_INFO_CODE);

        }
    }

    /**
     * 刷新数据
     * @param requestCode
     */
    private void refreshData(int requestCode){
        // A first page starts a fresh list and turns pull-up back on, in case an earlier empty
        // page had limited it to pull-down.
        if(mPage == 1){
            postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
            shopBeanLists.clear();
        }

        if(requestCode == TARGET_TYPE_INFO_CODE){
            List<AllTypeInfo.DataBean> list = allTypeInfo.getData();
            if(list!=null && list.size()>0){
                for(AllTypeInfo.DataBean listBean:list){
                    listBean.setShowType(1);
                }

                // The page is raised only when rows came back, so a later pull-up asks for the
                // next page and not for the same one again.
                mPage++;
                shopBeanLists.addAll(list);
            }else{
                // An empty page means no more data, so only pull-down stays on until a page-1 load
                // turns both directions back on.
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }else if(requestCode == WILL_OPEN_INFO_CODE){
            List<WillOpenInfo.DataBean> list = willOpenInfo.getData();
            if(list!=null && list.size()>0){

                for(WillOpenInfo.DataBean listBean:list){
                    listBean.setShowType(2);
                }

                mPage++;
                shopBeanLists.addAll(list);
            }else{
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }

        shopListAdapter.notifyDataSetChanged();
    }

    /**
     * 请求数据接口
     */
    private void requestData(int requestCode){
        // With an unknown code the URL stays empty and the map stays cleared, and the call still
        // goes to requestServer.
        String httpUrl = "";
        mParams.clear();

        switch (requestCode){
            case ALL_TYPE_MENU_CODE:
                httpUrl = "https://www.service-host.example/hydbWS/json/hydb/commodity_searchCommodityTypeList.ws";
                break;
            case TARGET_TYPE_INFO_CODE:
                mParams.put("vo.typeId",typeId);
                // Pages hold 10 rows; the page number is sent as text, for example mPage 3 gives
                // "3".
                mParams.put("page",""+mPage);
                mParams.put("pageSize","10");
                httpUrl = "https://www.service-host.example/hydbWS/json/hydb/commodity_searchActivityList.ws";
                break;
            case WILL_OPEN_INFO_CODE:
                mParams.put("page",""+mPage);
                mParams.put("pageSize","10");
                httpUrl = "https://www.service-host.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws";
                break;
            default:

                break;
        }

        requestServer(httpUrl,requestCode);
    }

    /**
     * 请求网络
     * @param httpUrl
     * @param requestCode
     */
    private void requestServer(String httpUrl,final int requestCode) {
        // When isNetwork reports false, no dialog is shown and no request is made, so a pull in
        // progress is not ended here.
        if (!isNetwork(getActivity()))
            return;

        showProgressDialog("正在加载数据...");
        PostFormBuilder formBuilder = OkHttpUtils.post().url(httpUrl);
        formBuilder.params(mParams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(AllTypeFragment.class.getSimpleName(), "onError:" + e.getMessage());
                // On failure the dialog and pull indicator are both closed, so the list does not
                // stay in its refreshing state.
                cancelProgressDialog();
                postPullListView.onRefreshComplete();
                ToastUtil.showToast("加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(AllTypeFragment.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                // The pull indicator is closed before parsing, so it also stops when the reply
                // cannot be read.
                postPullListView.onRefreshComplete();
                try {
                    JSONObject object = new JSONObject(response);
                    // optString gives "" when status is missing; Integer.parseInt("") then throws
                    // and the catch below shows the parse-failure toast.
                    String status = object.optString("status");
                    // 状态码：0 成功，97 参数异常，99 暂无数据，100 服务异常
                    if (requestCode == ALL_TYPE_MENU_CODE) {
                        if (Integer.parseInt(status) == 0) {
                            typeInfo = JSON.parseObject(response, TypeInfo.class);
                            // Replies that fastjson parses to null are reported as a load failure;
                            // refreshMenuData is not reached.
                            if (typeInfo == null) {
                                ToastUtil.showToast(getContext(),"加载数据失败");
                                return;
                            }

                            refreshMenuData();
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(),"参数异常");
                        }else if (Integer.parseInt(status) == 99) {
                            ToastUtil.showToast(getActivity(), "暂无数据");
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getContext(),"服务异常");
                        }
                    }else if(requestCode == TARGET_TYPE_INFO_CODE){
                        if (Integer.parseInt(status) == 0) {
                            allTypeInfo = JSON.parseObject(response, AllTypeInfo.class);
                            if (allTypeInfo == null) {
                                ToastUtil.showToast(getContext(),"加载数据失败");
                                return;
                            }

                            refreshData(requestCode);
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(),"参数异常");
                        }else if (Integer.parseInt(status) == 99) {
                            // For this list a "no data" reply on page 1 empties the rows; on a
                            // later page it only turns pull-up off, as an empty page does in
                            // refreshData.
                            if(mPage == 1) {
                                ToastUtil.showToast(getContext(), "暂无数据");
                                shopBeanLists.clear();
                                shopListAdapter.notifyDataSetChanged();
                            } else
                                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getContext(),"服务异常");
                        }
                    }else if(requestCode == WILL_OPEN_INFO_CODE){
                        if (Integer.parseInt(status) == 0) {
                            willOpenInfo = JSON.parseObject(response, WillOpenInfo.class);
                            if (willOpenInfo == null) {
                                ToastUtil.showToast(getActivity(),"加载数据失败");
                                return;
                            }

                            refreshData(requestCode);

                            OLog.d(AllTypeFragment.class.getSimpleName(),willOpenInfo.toString());
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(),"参数异常");
                        }else if (Integer.parseInt(status) == 99) {
                            // Here a "no data" reply on page 1 shows the toast and changes no
                            // rows; on a later page it turns pull-up off.
                            if(mPage == 1)
                                ToastUtil.showToast(getContext(), "暂无数据");
                            else
                                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getActivity(),"服务异常");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("解析数据失败");
                }
            }
        });
    }

}
