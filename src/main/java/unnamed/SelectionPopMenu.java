/*
 * Adds a select-all menu to a text view. PopMenuBuilder fills the menu's fields, and build
 * attaches long-click and click listeners. A long click highlights the whole text with a
 * background span, then either asks the callback to show its own pop or shows a built-in row of
 * items above the text. A click while the popup shows closes it; otherwise it reports the first
 * link or the plain click. The current span and popup are kept in fields so that dismiss can undo
 * both.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字消息的选择菜单：长按选中整段文字（高亮），在文字上方弹出“复制 / 全选”等菜单项。
 * 用 PopMenuBuilder 配置。
 */
public class SelectionPopMenu {

    public interface PopMenuCallback {
        void onReset();

        void onTextSelected(CharSequence text);

        void onClick(View v);

        void onLongClick(View v);

        void onClickUrl(String url);

        void onDismiss();

        void onDismissCustomPop();

        void onSelectAllShowCustomPop();

        void onScrolling();
    }

    public TextView textView;
    public int cursorColor;
    public float cursorSize;
    public int selectedColor;
    public boolean scrollHandling;
    public boolean urlClick;
    public boolean customPop;
    public boolean selectAllEnabled;
    public int popBackground;
    public int popArrow;
    /**
     * Menu items in the order they were added; the popup reads them only when it is first built.
     */
    public List<PopEntry> entries = new ArrayList<PopEntry>();
    public PopMenuCallback callback;
    /**
     * Created lazily on the first showPop and reused afterward.
     */
    public PopupWindow popup;
    /**
     * The highlight currently applied, kept so it can be removed later; null when nothing is
     * selected.
     */
    public BackgroundColorSpan selectionSpan;

    public static class PopEntry {
        public int icon;
        public int text;
        public PopMenuBuilder.PopMenuItemListener listener;
    }

    public static class PopMenuBuilder {

        public interface PopMenuItemListener {
            void onClick();
        }

        private final SelectionPopMenu menu = new SelectionPopMenu();

        public PopMenuBuilder(TextView textView) {
            menu.textView = textView;
        }

        public PopMenuBuilder setCursorColor(int color) {
            menu.cursorColor = color;
            return this;
        }

        public PopMenuBuilder setCursorSize(float size) {
            menu.cursorSize = size;
            return this;
        }

        public PopMenuBuilder setSelectedColor(int color) {
            menu.selectedColor = color;
            return this;
        }

        public PopMenuBuilder enableScrollHandling(boolean enable) {
            menu.scrollHandling = enable;
            return this;
        }

        public PopMenuBuilder enableUrlClick(boolean enable) {
            menu.urlClick = enable;
            return this;
        }

        public PopMenuBuilder enableCustomPop(boolean enable) {
            menu.customPop = enable;
            return this;
        }

        public PopMenuBuilder enableSelectAll(boolean enable) {
            menu.selectAllEnabled = enable;
            return this;
        }

        public PopMenuBuilder setPopStyle(int background, int arrow) {
            menu.popBackground = background;
            menu.popArrow = arrow;
            return this;
        }

        public PopMenuBuilder addMenuItem(int icon, int text, PopMenuItemListener listener) {
            PopEntry entry = new PopEntry();
            entry.icon = icon;
            entry.text = text;
            entry.listener = listener;
            menu.entries.add(entry);
            return this;
        }

        /**
         * Listeners are attached here, so a menu works only after build. The callback may be set
         * later, because the listeners read it when an event arrives.
         */
        public SelectionPopMenu build() {
            menu.attach();
            return menu;
        }
    }

    private void attach() {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectAll();
                if (callback != null) {
                    callback.onLongClick(v);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the menu is showing only closes it and goes no further.
                if (popup != null && popup.isShowing()) {
                    dismiss();
                    return;
                }
                if (urlClick && callback != null && textView.getText() instanceof Spannable) {
                    // The first URLSpan anywhere in the text is reported, not necessarily the one
                    // under the finger; with no link, the tap falls through to onClick.
                    URLSpan[] spans = ((Spannable) textView.getText()).getSpans(0, textView.length(), URLSpan.class);
                    if (spans.length > 0) {
                        callback.onClickUrl(spans[0].getURL());
                        return;
                    }
                }
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
    }

    public void setCallback(PopMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * Highlights the whole text, reports it as selected and shows the menu above the text.
     */
    public void selectAll() {
        CharSequence text = textView.getText();
        // Plain text is wrapped in a SpannableString copy so that a span can be added, and the
        // copy is set back on the view below.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        // Any earlier highlight is removed first, so repeated long presses do not stack spans.
        if (selectionSpan != null) {
            spannable.removeSpan(selectionSpan);
        }
        selectionSpan = new BackgroundColorSpan(selectedColor);
        // The span covers 0 to the full length, for example 0 to 12 for a 12-character message.
        spannable.setSpan(selectionSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!(text instanceof Spannable)) {
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        if (callback != null) {
            // The callback gets the text as a plain string, without spans.
            callback.onTextSelected(text.toString());
            if (customPop) {
                callback.onSelectAllShowCustomPop();
            }
        }
        // With a custom pop, the callback shows its own UI and the built-in popup is never built.
        if (!customPop) {
            showPop();
        }
    }

    private void showPop() {
        Context context = textView.getContext();
        if (popup == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            if (popBackground != 0) {
                layout.setBackgroundResource(popBackground);
            }
            // Each entry becomes a white text item, with its icon above the label when one is set;
            // a tap runs the entry's listener, which may be null.
            for (final PopEntry entry : entries) {
                TextView item = new TextView(context);
                item.setText(entry.text);
                item.setTextColor(Color.WHITE);
                item.setPadding(24, 16, 24, 16);
                if (entry.icon != 0) {
                    item.setCompoundDrawablesWithIntrinsicBounds(0, entry.icon, 0, 0);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry.listener != null) {
                            entry.listener.onClick();
                        }
                    }
                });
                layout.addView(item);
            }
            popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that touches outside the popup can close it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing by any route also clears the highlight; the popup is no longer
                    // showing at this point, so dismiss does not call popup.dismiss again.
                    dismiss();
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
        }
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        // The popup is placed 120 px above the text's top in window coordinates, clamped at 0:
        // text at y=80 gives y=0, and text at y=300 gives y=180.
        popup.showAtLocation(textView, Gravity.NO_GRAVITY, location[0], Math.max(0, location[1] - 120));
    }

    /**
     * Clears the highlight and closes the menu.
     */
    public void dismiss() {
        CharSequence text = textView.getText();
        // onReset fires only when a highlight was actually removed, so calling dismiss with
        // nothing selected reports nothing.
        if (selectionSpan != null && text instanceof Spannable) {
            ((Spannable) text).removeSpan(selectionSpan);
            selectionSpan = null;
            if (callback != null) {
                callback.onReset();
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
