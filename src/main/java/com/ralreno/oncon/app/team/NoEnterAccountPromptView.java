package com.ralreno.oncon.app.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralreno.oncon.R;

/**
 * Covers a tab for a user without an enterprise account: a message and no way through (it
 * takes all touches).
 */
public class NoEnterAccountPromptView extends FrameLayout {

    public NoEnterAccountPromptView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.appcenter_no_enter_prompt, this, true);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
