/*
 * Stand-in for the Umeng feedback SDK's conversation screen (the SDK can't be had): this install's feedback
 * thread from the backend stand-in, with a box to send more. Built in code, as the SDK brings no app resources.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ConversationActivity extends Activity {
    private FeedbackAgent agent;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = new FeedbackAgent(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("意见反馈");
        title.setTextSize(18);
        title.setPadding(20, 20, 20, 20);
        root.addView(title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        input = new EditText(this);
        input.setHint("请输入您的反馈");
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = input.getText().toString().trim();
                if (text.length() == 0) return;
                input.setText("");
                agent.send("", text, new FeedbackAgent.Listener() {
                    @Override
                    public void onDone(boolean ok) {
                        if (!ok) {
                            input.setText(text);
                            Toast.makeText(ConversationActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                        show();
                    }
                });
            }
        });
        root.addView(send);
        setContentView(root);
        agent.sync(new FeedbackAgent.Listener() {
            @Override
            public void onDone(boolean ok) {
                show();
            }
        });
    }

    private void show() {
        adapter.clear();
        adapter.addAll(agent.getMessages());
    }
}
