/*
 * Lists messages with their creation date, read state and text, coloring date and text differently
 * for unread and read messages. The adapter inflates each row, and the holder finds its two text
 * views once and attaches one click handler. That handler reports the clicked view and its current
 * layout position to whatever listener is set when the click happens.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.MessageInfo;

import java.util.List;

public class RefereeMessageAdapter extends RecyclerView.Adapter<RefereeMessageAdapter.MyViewHolder> {

    private Context context;

    private List<MessageInfo> datas;

    private OnMyItemClickListener onMyItemClickListener;

    public RefereeMessageAdapter(Context context, List<MessageInfo> datas) {
        this.context = context;
        this.datas = datas;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.mine_message_item_list, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String isRead;
        // getMsgFlag must not be null, because equals is called on it. Only the exact value "N"
        // counts as unread, and any other flag, such as "Y" or "n", is shown as read.
        if (datas.get(position).getMsgFlag().equals("N")) {
            isRead = "未读";
            // Both branches set both colors because rows are recycled; if one branch skipped this,
            // a reused row would keep the previous message's color.
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.text_noread));
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_noread));
        } else {
            isRead = "已读";
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.text_readed));
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_readed));
        }
        // The read state is appended in brackets after the date, giving a label like the date
        // followed by "(unread)".
        holder.tv_date.setText(datas.get(position).getCreateDate() + "(" + isRead + ")");
        holder.tv_content.setText(datas.get(position).getMsgText());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private TextView tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);

            // The click handler is added once per holder, not on each bind. It reads
            // onMyItemClickListener when the click happens, so a listener set after the rows exist
            // still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMyItemClickListener != null) {
                        onMyItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener {
        public void onItemClick(View v, int postion);
    }
}
