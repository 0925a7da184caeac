/*
 * Base for the packet and transfer send screens. A subclass inflates its layout in initView and
 * wires the shared money, memo and submit helpers, and bindReceiverCountView attaches an
 * AmountWatcher to the money field and to an optional count field. The watcher keeps receiverCount
 * current and writes the computed total into the submit button label. The submit click parses that
 * amount back out of the label, checks it against receiverCount and builds a Coupon that
 * LuckyPacketPresenter.loadPending receives. MoneyInputFilter limits the money field to a plain
 * decimal with two places, and packetType, sendMode and selectedMembers are read at click time, so
 * subclasses may set them after the listeners exist.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupMemberData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Coupon;
import unnamed.EmojiUtils;
import unnamed.LuckyPacketPresenter;

/**
 * 支付view
 */

public abstract class PacketView extends LinearLayout {
    /**
     * Created in initSender before initView runs, so the listeners installed during initView can
     * reach it.
     */
    public LuckyPacketPresenter packetSender;
    public ArrayList<GroupMemberData> members;
    public TextView memberCountView;
    public TextView submitButton;
    public EditText memoInput;
    public EditText moneyInput;
    /**
     * Receiver count as text. bindReceiverCountView sets it, and each AmountWatcher pass
     * overwrites it; it is "1" when no count field is bound. It is parsed as a number only at
     * submit.
     */
    public String receiverCount;
    public String packetType;
    public String sendMode;
    public String receiverMobile; //收款人
    /**
     * Chosen members, keyed by the map key (the mobile number when filled by
     * SearchGroupMemberListFragment); for special packets its keys become the Coupon receivers. It
     * is initialized at declaration, so it already exists when initView runs from the constructor.
     */
    public HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();

    public TextView summaryView;



    /**
     * Each constructor runs initSender and then the subclass initView inside the base constructor.
     * Subclass field initializers run only after this returns, so a subclass field given an
     * initializer would overwrite whatever initView stored in it.
     */
    public PacketView(Context context) {
        super(context);
        initSender();
        initView();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSender();
        initView();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSender();
        initView();
    }

    @TargetApi(21)
    public PacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSender();
        initView();
    }

    public abstract void initView();

    /**
     * True when the application's account info holds a non-empty payment user id.
     */
    public boolean hasPaymentAccount() {
        return !TextUtils.isEmpty(MyApplication.getInstance().accountInfo.getAlipayUserId());
    }

    public void initSender() {
        packetSender = new LuckyPacketPresenter(getContext());
    }

    /**
     * Must run after the layout is inflated. The watcher only warns about emoji and keeps the
     * text; the submit click refuses a memo that still has emoji. memberCountView is looked up
     * here, so setMemberCount depends on this call.
     */
    public void initMemoInput() {
        memoInput = findViewById(R.id.memo);

        memoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(EmojiUtils.containsEmoji(s.toString()))
                    packetSender.toastToMessage(R.string.luckypacket_forbidden_input_emoji);

            }
        });
        memberCountView = findViewById(R.id.member_count_memo);
    }


    /**
     * setFilters replaces any filters the layout put on the field, so this filter is the only one
     * left.
     */
    public void initMoneyInput() {
        moneyInput = findViewById(R.id.money);

        MoneyInputFilter moneyInputFilter = new MoneyInputFilter();
        InputFilter[] inputFilters = {moneyInputFilter};
        moneyInput.setFilters(inputFilters);

    }

    /**
     * The first label is picked from packetType as it is at this moment; a subclass that sets
     * packetType later gets the lucky-packet label until AmountWatcher rewrites it.
     */
    public void initSubmitButton() {
        submitButton = findViewById(R.id.submit);
        if(Coupon.TYPE_TRANSFER.equals(packetType))
           submitButton.setText(getResources().getString(R.string.transfer_delive,""));
        else
            submitButton.setText(getResources().getString(R.string.luckypacket_delive,""));
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read back from the label AmountWatcher wrote, by deleting the
                // description and currency-unit strings. What remains must parse as a number, so
                // the label format and these strings have to stay in step.
                String money;
                if(Coupon.TYPE_TRANSFER.equals(packetType))
                    money = submitButton.getText().toString().replace(getResources().getString(R.string.transfer_delive_desc), "").replace(getResources().getString(R.string.transfer_yuan), "").trim();
                else
                    money = submitButton.getText().toString().replace(getResources().getString(R.string.luckypacket_delive_desc), "").replace(getResources().getString(R.string.luckypacket_yuan), "").trim();

                // A parse failure of either the leftover label text or receiverCount lands in the
                // catch and ends the click with no message.
                try {
                    if(Coupon.TYPE_LUCKY.equals(packetType)){
                      if(TextUtils.isEmpty(receiverCount)){
                          ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                          return;
                      }
                      double count = Double.parseDouble(receiverCount);
                      if(count==0){
                          ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                          return;
                      }
                        if(TextUtils.isEmpty(money)){
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        double m = Double.parseDouble(money);
                        if(m==0){
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        // Each receiver must get at least 0.01: 0.05 over 10 receivers gives 0.005
                        // and is refused, while 0.10 over 10 gives 0.01 and passes.
                        if((m/count)<0.01){
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money_enough);
                            return;
                        }
                    }else{
                        if(TextUtils.isEmpty(receiverCount)){
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                        if(Double.parseDouble(receiverCount)==0){
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                    if(TextUtils.isEmpty(money)){
                        ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                        return;
                    }
                    if(Double.parseDouble(money)==0){
                        ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                        return;
                    }
                    }

                } catch (Throwable e) {
                    return;
                }
                Coupon ret = new Coupon();
                ret.money = money;
                ret.receiverCount = receiverCount;
                ret.packetType = packetType;
                ret.sendMode = sendMode;
                ret.receiverMobile = receiverMobile;
                // A transfer with a blank memo is sent with the default transfer text; other types
                // keep the memo as typed, empty included.
                ret.memo = (TextUtils.isEmpty(memoInput.getText().toString())&&Coupon.TYPE_TRANSFER.equals(ret.packetType))?getResources().getString(R.string.transfer):memoInput.getText().toString();

                if(EmojiUtils.containsEmoji(ret.memo)){
                    packetSender.toastToMessage(R.string.luckypacket_forbidden_input_emoji);
                    return;
                }
                // Order matters: transfer is tested before person mode, and person mode before the
                // special type, so a person-mode packet gets the person title whatever its
                // packetType.
                if(Coupon.TYPE_TRANSFER.equals(ret.packetType)){
                    ret.title = getResources().getString(R.string.transfer_person);
                    ret.type= "2";
                    ret.receivers.add(receiverMobile);
                }else if(Coupon.MODE_PERSON.equals(sendMode)){ //个人
                    ret.title = getResources().getString(R.string.luckypacket_person);
                    ret.type= "2";
                }else if(Coupon.TYPE_SPECIAL.equals(ret.packetType)){  //专属
                    ret.title = getResources().getString(R.string.luckypacket_special);
                    ret.receivers.addAll((selectedMembers).keySet());
                    ret.type= packetType;
                }else{
                    ret.title = getResources().getString(R.string.luckypacket_lucky);
                    ret.type= packetType;
                }
                // All checks passed; the presenter takes over the send.
                packetSender.loadPending(ret);

            }
        });
    }

    /**
     * Uses memberCountView, so initMemoInput must have run first.
     */
    public void setMemberCount(String count) {
        memberCountView.setText(getResources().getString(R.string.luckypacket_members_count, count));
    }

    /**
     * 根据人数和金额更新提交按钮与汇总文字
     */
    public class AmountWatcher implements TextWatcher {
        public TextView countView;
        public TextView amountView;
        public TextView submitView;
        public TextView summaryView;

        public AmountWatcher(TextView countView, TextView amountView, TextView submitView,TextView summaryView) {
            this.countView = countView;
            this.amountView = amountView;
            this.submitView = submitView;
            this.summaryView = summaryView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // With no count view the count is fixed at "1"; otherwise it is the count text with
            // the unit string removed. receiverCount takes this value before any check, so invalid
            // text is stored and then refused at submit.
            String count=null;
            if(countView==null){
                count = "1";
            }else{
                final String unit = getResources().getString(R.string.luckypacket_receiver_count_unit);
                count = countView.getText().toString().replace(unit, "");
            }
            receiverCount = count;
            String amount = amountView.getText().toString();
            try {
                // An empty field, or a count that is not digits only, is sent to the catch, which
                // clears the amount from the labels.
                if (TextUtils.isEmpty(count) || TextUtils.isEmpty(amount) || !TextUtils.isDigitsOnly(count)) {
                    throw new Exception();
                }
                float c = Float.parseFloat(count);
                float m = Float.parseFloat(amount);
                float t;
                // For packetType "2" the amount is per receiver and the total is count times
                // amount: count 3 and amount 1.5 give 4.5, shown as "4.50". For any other type the
                // amount is already the total.
                if(packetType.equals("2"))
                    t = c * m;
                else
                    t=m;
                // A total that rounds to 0.00, such as 0.004, leaves the button with no amount,
                // and the submit click then reads the amount as empty.
                String action = new DecimalFormat("0.00").format(t);
                if(Coupon.TYPE_TRANSFER.equals(packetType)){  //转账
                    if ("0.00".equals(action)) {
                        submitView.setText(getResources().getString(R.string.transfer_delive,""));
                        return;
                    }
                    submitView.setText(getResources().getString(R.string.transfer_delive,action+getResources().getString(R.string.transfer_yuan)));
                }else{   //红包
                    if ("0.00".equals(action)) {
                        submitView.setText(getResources().getString(R.string.luckypacket_delive,""));
                        if(summaryView!=null)
                            summaryView.setText(getResources().getString(R.string.luckypacket_special_sumary_money_persion, "", ""));
                        return;
                    }

                    submitView.setText(getResources().getString(R.string.luckypacket_delive, action + getResources().getString(R.string.luckypacket_yuan)));
                    // The summary shows the typed amount and the count as a whole number, not the
                    // computed total.
                    if(summaryView!=null)
                        summaryView.setText(getResources().getString(R.string.luckypacket_special_sumary_money_persion, ""+m,""+(int)c));
                }
            } catch (Throwable e) {
                if(Coupon.TYPE_TRANSFER.equals(packetType)){  //转账
                    submitView.setText(getResources().getString(R.string.transfer_delive, ""));
                }else{
                    submitView.setText(getResources().getString(R.string.luckypacket_delive, ""));
                    if(summaryView!=null)
                        summaryView.setText(getResources().getString(R.string.luckypacket_special_sumary_money_persion, "", ""));

                }
            }
        }
    }


    /**
     * One watcher listens to both fields, so editing either recomputes the total. summaryView must
     * be set before this call, because the watcher keeps the reference it is given here.
     */
    public void bindReceiverCountView(TextView countView) {
        AmountWatcher amountWatcher = new AmountWatcher(countView, moneyInput, submitButton,summaryView);
        moneyInput.addTextChangedListener(amountWatcher);
        if(countView!=null){
            countView.addTextChangedListener(amountWatcher);
            receiverCount = countView.getText().toString();
        }else
            receiverCount = "1";
    }


    /**
     * Returning "" drops the typed text. Returning dest.subSequence(dstart, dend) keeps the text
     * that would be replaced, so the edit has no effect. Returning sourceText accepts the edit.
     */
    public class MoneyInputFilter implements InputFilter {
        public static final int maxAmount = 2147483647;   //2147483647_21亿
        public static final int decimalDigits = 2;
        public static final String dot = ".";
        public static final String zero = "0";
        /**
         * Matches digits and dots only; the empty string matches too.
         */
        public Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText = dest.toString();
            // Deletions arrive with an empty source, and returning "" lets them through.
            if (TextUtils.isEmpty(sourceText)) {
                return "";
            }
            Matcher matcher = mPattern.matcher(source);
            if (destText.contains(dot)) {
                if (matcher.matches()) {
                    // A second dot is refused.
                    if(dot.equals(source.toString()))
                        return "";

                    // When the cursor is after the dot, this counts the decimals the text would
                    // hold. In "12.3", 4 - 2 = 2 and a digit is allowed. In "12.34", 5 - 2 = 3 and
                    // the digit is refused. Insertions before the dot are not limited.
                    int index = dend > destText.indexOf(dot) ? destText.length() - (dend - dstart) - destText.indexOf(dot) : 0;
                    if (index > decimalDigits) {
                        return dest.subSequence(dstart, dend);
                    }
                } else {
                    return "";
                }
            } else {
                if (matcher.matches()) {
                    // A dot cannot start the text; "0." is still allowed.
                    if(dot.equals(source.toString())&&TextUtils.isEmpty(destText))
                        return "";

                    // After a lone "0" only a dot may follow, so "05" cannot be typed.
                    if(!dot.equals(source.toString())&&zero.equals(destText))
                        return "";



                } else {
                    return "";
                }
            }

            double sumText;
            try {
                // This check appends the new text at the end, wherever the cursor is. A value
                // above maxAmount, or one that fails to parse (a pasted "1.2.3" into empty text),
                // leaves the field unchanged.
                sumText = Double.parseDouble(destText + sourceText);
            } catch (NumberFormatException e) {
                return dest.subSequence(dstart, dend);
            }
            if (sumText > maxAmount) {
                return dest.subSequence(dstart, dend);
            }

            // The typed text replaces any selected text.
            return sourceText;
        }
    }

}
