package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MessageInfo;

import java.util.List;

public class MessageListAdapter extends CommonAdapter<MessageInfo> {

    private Context context;
    public MessageListAdapter(Context context, List<MessageInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, MessageInfo messageInfo) {

        String isRead;
        if (messageInfo.getMsgFlag().equals("N")){
              isRead = "未读";
            holder.setTextColor(R.id.tv_date,context.getResources().getColor(R.color.text_noread));
            holder.setTextColor(R.id.tv_content,context.getResources().getColor(R.color.text_noread));
        }else {
             isRead = "已读";
            holder.setTextColor(R.id.tv_date,context.getResources().getColor(R.color.text_readed));
            holder.setTextColor(R.id.tv_content,context.getResources().getColor(R.color.text_readed));
        }
        holder.setText(R.id.tv_date, messageInfo.getCreateDate() + "(" +isRead + ")")
                .setText(R.id.tv_content, messageInfo.getMsgText());
    }
}
