/*
 * RecyclerView adapter for the discovery list: onBindViewHolder fills each row's image, title and
 * description from one FindInfo.ReturnMsgBean and stores that bean as the row's tag. The adapter
 * itself is the single click listener for every row, and onClick reads the bean back from the tag.
 * On click, it checks the login object stored in preferences to decide between opening
 * LoginActivity and logging the click through SubmitService. After logging, it opens the screen
 * selected by the bean's find type.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.FindInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

//发现模块List
public class FindListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    /**
     * Kept by reference, not copied; may be null, which getItemCount reports as zero rows.
     */
    private List<FindInfo.ReturnMsgBean> mDatas;

    /**
     * Used only in onClick to read the stored LoginInfo on every click, so a login made after
     * binding is seen.
     */
    private PreferenceUtils mPreferenceUtils;

    public FindListAdapter(Context context, List<FindInfo.ReturnMsgBean> datas) {
        mContext = context;
        mDatas = datas;
        mPreferenceUtils = new PreferenceUtils(mContext);
    }

    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the item root's XML layout
        // parameters.
        View view = View.inflate(mContext, R.layout.main_find_list_item, null);
        return new MyViewholder(view);
    }

    //绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewholder findViewHolder = (MyViewholder) holder;
        BitmapManager.get().display(findViewHolder.img_find, mDatas.get(position).getFindImg());
        findViewHolder.tv_title.setText(mDatas.get(position).getFindTitle());
        findViewHolder.tv_des.setText(mDatas.get(position).getFindDesc());
        // The else branch is needed because holders are recycled, and a row reused from position 0
        // would otherwise keep its divider visible.
        if (0 == position) {
            findViewHolder.line.setVisibility(View.VISIBLE);
        } else {
            findViewHolder.line.setVisibility(View.GONE);
        }
        // One listener is shared by all rows; the tag set next is what tells onClick which bean
        // was tapped.
        findViewHolder.content_layout.setOnClickListener(this);
        findViewHolder.content_layout.setTag(mDatas.get(position));
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View v) {
        // Views without a bean tag are ignored.
        if (v.getTag() instanceof FindInfo.ReturnMsgBean) {
            FindInfo.ReturnMsgBean bean = (FindInfo.ReturnMsgBean)v.getTag();
            LoginInfo loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
            // Example: a bean with findFlag 1 and no stored LoginInfo opens LoginActivity only,
            // with no log submission and no navigation; findFlag 0 skips the check even when
            // logged out.
            if (bean.getFindFlag() == 1 && loginInfo == null) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                // Sent before routing, with user id "0" when logged out; a find type other than 0,
                // 1 or 2 is still logged but opens nothing.
                SubmitService.startSubmitService(bean.getLogTitle(), loginInfo == null ? "0" : loginInfo.getUserId());
                if (bean.getFindType() == 0) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", bean.getFindUrl());
                    mContext.startActivity(intent);
                } else if (bean.getFindType() == 1) {
                    Intent intent = new Intent(mContext, SignActivity.class);
                    mContext.startActivity(intent);
                } else if (bean.getFindType() == 2) {
                    Intent intent = new Intent(mContext, CommonTrobuleActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    }


    /**
     * Looks up the row's views once per inflated item view so binding does not search the
     * hierarchy again.
     */
    class MyViewholder extends RecyclerView.ViewHolder {

        private LinearLayout content_layout;
        private ImageView img_find;
        private TextView tv_title;
        private TextView tv_des;
        private View line;

        public MyViewholder(View itemView) {
            super(itemView);
            content_layout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            img_find = (ImageView) itemView.findViewById(R.id.img_find);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            line = itemView.findViewById(R.id.line);
        }
    }
}
