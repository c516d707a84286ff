/*
 * Static common-questions page that only sets its layout and header title and closes when the back
 * arrow is tapped.
 */
package com.dalmelia.learn.loginmodule.center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;

/**
 * 常见问题
 */
public class NormalQuestionActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from this layout; nothing is loaded at runtime.
        setContentView(R.layout.lm_activity_normal_question);
        TextView title = (TextView) findViewById(R.id.head_tv);
        title.setText(R.string.lm_common_question);
        ImageView back = (ImageView) findViewById(R.id.head_iv_back);
        // Back uses the shared NoDoubleClickListener like the other screens, and finish is its
        // only action.
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
