/*
 * Shows an identity-choice screen from the choose_iden layout: tapping the dianpu row opens
 * RegisterActivity, and the back text closes this screen.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.BaseActivity;

public class ChooseIdenActivity extends BaseActivity {

    /**
     * Only dianpu and back get click listeners; hezuoshe is looked up but has no handler here.
     */
    private LinearLayout dianpu;
    private TextView hezuoshe, back;

    @Override
    protected int getContentViewId() {
        return R.layout.choose_iden;
    }

    @Override
    protected void initView() {
        dianpu = findViewById(R.id.iden_dianpu);
        hezuoshe = findViewById(R.id.iden_hezuoshe);
        back = findViewById(R.id.back);
        dianpu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so pressing back from registration returns to
                // it.
                startActivity(new Intent(ChooseIdenActivity.this, RegisterActivity.class));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
