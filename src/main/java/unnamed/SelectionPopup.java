/*
 * A full-width popup at the bottom of the screen that lists payment cards as single-choice rows.
 * Nothing is loaded at construction. Each showAtLocation call asks the listener for the card list
 * and the checked index, builds the adapter from the cards' display names and then shows the
 * popup. Tapping a row dismisses the popup and then passes the position, with the list it indexes,
 * back to the listener. The close icon only dismisses.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;

/**
 * Bottom popup to choose one of the bound payment cards. The listener supplies the cards and the
 * current choice when the popup is shown and hears the row tapped.
 */
public class SelectionPopup extends PopupWindow {

    /**
     * The listener is asked again on every show, so the cards and the checked row can change
     * between shows. onSelected receives a position into datas, the list built at that show.
     */
    public interface Listener {
        int getSelectedIndex();

        ArrayList<PaymentData> getPaymentList();

        void onSelected(int position, ArrayList<PaymentData> datas);
    }

    public Context context;
    public View contentView;
    public ListView listView;
    public TextView emptyView;
    public Listener listener;
    /**
     * Rows and this list are built together in showAtLocation, so a tapped position always indexes
     * the matching card here.
     */
    public ArrayList<PaymentData> datas = new ArrayList<>();

    public SelectionPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.bottom_payment_popwindow, null);
        ((TextView) contentView.findViewById(R.id.pay_title)).setText(R.string.payment_choose_card);
        listView = (ListView) contentView.findViewById(R.id.pay_payment_lv);
        emptyView = (TextView) contentView.findViewById(R.id.pay_payment_empty);
        // When the listener supplies no cards, the empty text view takes the list's place.
        listView.setEmptyView(emptyView);
        // Single-choice mode lets setItemChecked mark exactly one row in the radio-style row
        // layout used by the adapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is already closing before the listener hears the choice, whatever the
                // listener then does.
                dismiss();
                if (listener != null) {
                    listener.onSelected(position, datas);
                }
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input, so the back key closes it.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fills the rows from the listener before showing.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A new list is made here rather than clearing the old one in place, so a list already
        // handed to onSelected is not changed.
        datas = new ArrayList<>();
        int selected = 0;
        if (listener != null) {
            // A null card list leaves datas empty, and the empty view shows.
            if (listener.getPaymentList() != null) {
                datas.addAll(listener.getPaymentList());
            }
            // Without a listener the checked index stays at 0, which is out of range for the empty
            // list, so no row is checked.
            selected = listener.getSelectedIndex();
        }
        ArrayList<String> names = new ArrayList<>();
        for (PaymentData d : datas) {
            names.add(d.getDisplayName());
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        // An out-of-range index leaves every row unchecked, for example -1 for no choice, or 3
        // when there are two cards.
        if (selected >= 0 && selected < names.size()) {
            listView.setItemChecked(selected, true);
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
