// Plain stand-in for Meiqia's chat screen (customer-service chat SDK, not served by any registry): a local chat
// that greets the client by name and lists what the user sends; no agent answers.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

public class MQConversationActivity extends Activity {
    public static final String CUSTOMIZED_ID = "customizedId", CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(input, -1, -2);
        root.addView(send, -1, -2);
        setContentView(root);
        final ArrayAdapter<String> messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(messages);
        HashMap<?, ?> info = (HashMap<?, ?>) getIntent().getSerializableExtra(CLIENT_INFO);
        messages.add("客服: 您好" + (info != null && info.get("name") != null ? "，" + info.get("name") : "") + "，请问有什么可以帮您？");
        send.setOnClickListener(v -> {
            if (input.length() > 0) {
                messages.add("我: " + input.getText());
                input.setText("");
            }
        });
    }
}
