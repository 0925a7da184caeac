package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

/**
 * Purchase of a store app that must be bought (install_status "0", extra "data"): the app,
 * its price and the terms to agree to. App-store payment is billing, which this build does not
 * have: the purchase answers unpaid, the app stays unbought and the user is told to buy again.
 */
public class BuyAppAgreeTermActivity extends Activity {
    public PersonAppData app;
    public CheckBox agreeBox;
    public Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_buy_app);
        app = (PersonAppData) getIntent().getSerializableExtra("data");
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.page_title)).setText(R.string.appcenter_buy);
        TextView info = findViewById(R.id.page_message);
        if (app == null) {
            info.setText(R.string.app_detail_no_app);
        } else {
            String price = TextUtils.isEmpty(app.price) ? "0" : app.price;
            info.setText(getString(R.string.appcenter_buy_info, app.app_name == null ? "" : app.app_name, price));
        }
        agreeBox = findViewById(R.id.buy_agree);
        buyButton = findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeBox.isChecked()) {
                    Toast.makeText(BuyAppAgreeTermActivity.this, R.string.appcenter_agree_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                buy();
            }
        });
    }

    /** Billing stand-in: no payment is taken, so the answer is always "unpaid". */
    public boolean buy() {
        Toast.makeText(this, R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_SHORT).show();
        return false;
    }
}
