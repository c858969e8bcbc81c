/*
 * Shows a mixed list where each TempletEntity's index type, mapped through MessageTemplet.getType,
 * selects a head row, a body row or an empty placeholder. The head row displays an unread
 * referee-message count and opens RefereeMessagesActivity when tapped. The body row hosts a
 * ListView driven by a MessageListAdapter, and tapping a message opens SystemMsgDetailActivity
 * with that message as an extra. Each entity's payload must match its type, a String for Head and
 * a List of MessageInfo for Body, because binding casts it directly.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.RefereeMessagesActivity;
import com.wellanex.howard.activity.SystemMsgDetailActivity;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.templet.MessageTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageMainAdapter extends RecyclerView.Adapter {

    private List<TempletEntity> templetList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Hold the most recently bound head and body holders; each bind overwrites them.
     */
    private HeadViewHolder headViewHolder;
    private BodyViewholder bodyViewholder;

    public MessageMainAdapter(Context context, List<TempletEntity> templetList){
        this.context = context;
        this.templetList = templetList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The raw int from getItemViewType is mapped back to a template; a null result and any
        // unmatched template both fall back to the empty placeholder.
        MessageTemplet templet = MessageTemplet.getType(viewType);
        if (templet != null){
            switch (templet) {
                case Head:
                    view = mInflater.inflate(R.layout.mine_message_head, null);
                    viewHolder = new HeadViewHolder(context,view);
                    break;
                case Body:
                    view = mInflater.inflate(R.layout.mine_message_list, null);
                    viewHolder = new BodyViewholder(context,view);
                    break;
                default:
                    view = mInflater.inflate(R.layout.mine_message_item_empty, null);
                    viewHolder = new EmptyViewHolder(context, view);
                    break;
            }
        }else {
            view = mInflater.inflate(R.layout.mine_message_item_empty, null);
            viewHolder = new EmptyViewHolder(context, view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An index type with no template returns before any cast, leaving the holder, here an
        // empty placeholder, unbound.
        MessageTemplet templet = MessageTemplet.getType(templetList.get(position).getIndexType());
        TempletEntity templetEntity = templetList.get(position);
        if (templet == null) {
            return;
        }
        switch (templet) {
            case Head:
                headViewHolder = (HeadViewHolder)holder;
                // The cast throws ClassCastException if a Head entity carries anything but a
                // String.
                headViewHolder.refreshData((String) templetEntity.getTempletData());
                break;
            case Body:
                bodyViewholder = (BodyViewholder)holder;
                bodyViewholder.refresh((List<MessageInfo>) templetEntity.getTempletData());
                break;
            default:

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's index type is used directly as the RecyclerView view type, so holders are
        // only recycled between entries of the same template.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        return templetList == null ? 0 : templetList.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder{

        private TextView referee_msg_tv;

        /**
         * The click listener is attached once at creation and needs no per-row data, because it
         * always opens the same activity.
         */
        public HeadViewHolder(final Context context, View itemView) {
            super(itemView);
            referee_msg_tv = (TextView) itemView.findViewById(R.id.referee_msg_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, RefereeMessagesActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        public void refreshData(String msgCount){

            referee_msg_tv.setText("推荐人消息("+msgCount+"条未读)");
        }
    }

    class BodyViewholder extends RecyclerView.ViewHolder{

        private ListView msg_listview;
        private MessageListAdapter msgListAdapter;
        /**
         * The holder owns this list and passes it to its MessageListAdapter; refresh mutates it in
         * place so the item click handler indexes the same entries the ListView shows.
         */
        private List<MessageInfo> datas = new ArrayList<MessageInfo>();
        /**
         * One Intent is reused for every tap; setClass and putExtra overwrite the previous target
         * and "messageInfo" extra each time.
         */
        private Intent intent = new Intent();
        public BodyViewholder(final Context context,View itemView) {
            super(itemView);
            msg_listview = (ListView) itemView.findViewById(R.id.msg_listview);
            msgListAdapter = new MessageListAdapter(context,datas,R.layout.mine_message_item_list);
            msg_listview.setAdapter(msgListAdapter);

            msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //点击详情
                    intent.setClass(context, SystemMsgDetailActivity.class);
                    intent.putExtra("messageInfo", datas.get(i));
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Replaces the contents rather than the list reference, then notifies the inner adapter so
         * the ListView redraws.
         */
        public void refresh(List<MessageInfo> list){
            datas.clear();
            datas.addAll(list);
            msgListAdapter.notifyDataSetChanged();
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(Context context,View itemView) {
            super(itemView);
        }
    }
}
