package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * Transfer types of PaymentPopupWindow. The row title must be the type's name, which the popup
 * compares with the string resources. payType "0" (no card bound yet) adds a hint.
 */
public class PaymentAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<TransferType> data;
    public String payType;

    public PaymentAdapter(Context context, ArrayList<TransferType> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<TransferType>() : data;
    }

    public void setPayType(String payType) {
        this.payType = payType;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<TransferType> data) {
        this.data = data == null ? new ArrayList<TransferType>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TransferType getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bottom_payment_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.pay_payment_card_name);
        TextView hint = (TextView) convertView.findViewById(R.id.pay_payment_card_hint);
        name.setText(getItem(position).name);
        if ("0".equals(payType)) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(R.string.payment_not_bound);
        } else {
            hint.setVisibility(View.GONE);
        }
        return convertView;
    }
}
