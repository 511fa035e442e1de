/*
 * Builds a PopupWindow holding a white vertical column of TextView rows, one per menu item, and
 * shows it below an anchor view. The Builder collects options and items, and build() creates every
 * row at once. A row click dismisses the popup and then passes the row's index to the listener.
 * When dimming is on, showing the popup lowers the activity window's alpha, and the dismiss
 * listener sets it back to full.
 */
package one.widebox.cloudinventory.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import one.widebox.cloudinventory.dtos.MenuItem;

/**
 * A drop-down menu shown under a view: one row (icon and text) per item.
 */
public class RightTopMenu {

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    private final boolean dimBackground;

    /**
     * menuItems must be set on the builder before build(), because the loop below calls size() on
     * it.
     */
    private RightTopMenu(Builder builder) {
        mActivity = builder.activity;
        dimBackground = builder.dimBackground;
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The final true makes the popup focusable, so it takes key events such as back while it
        // is open.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (builder.needAnimationStyle) {
            mPopupWindow.setAnimationStyle(builder.animationStyle);
        }
        for (int i = 0; i < builder.menuItems.size(); i++) {
            // Copied into a final local so each click lambda keeps its own row index; for example,
            // the third row reports 2.
            final int position = i;
            MenuItem item = builder.menuItems.get(i);
            TextView row = new TextView(mActivity);
            row.setText(item.getText());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Padding in pixels: 32 on the left, 24 on the top and bottom, and 48 on the right,
            // which leaves room past the text.
            row.setPadding(32, 24, 48, 24);
            // getIcon() is a drawable resource id placed on the left; the three zeros mean no
            // drawable on the top, right or bottom.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            row.setOnClickListener(v -> {
                // Dismissing first runs the dismiss listener, which restores the window alpha
                // before the caller's handler runs.
                mPopupWindow.dismiss();
                if (builder.listener != null) {
                    builder.listener.onMenuItemClick(position);
                }
            });
            content.addView(row);
        }
        // Runs on every dismissal, whether from a row click or otherwise, so dimming set in
        // showAsDropDown never stays after the popup closes.
        mPopupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (dimBackground) {
            // 0.7 leaves the activity at 70 percent opacity behind the popup.
            setBackgroundAlpha(0.7f);
        }
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    private void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window's attributes, not only the anchor view's.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * position is the zero-based index into the list given to menuItems.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public static class Builder {
        private final Activity activity;
        private boolean dimBackground;
        /**
         * animationStyle is applied only when this flag is true; otherwise the popup keeps its
         * default animation.
         */
        private boolean needAnimationStyle;
        private int animationStyle;
        private List<MenuItem> menuItems;
        private OnMenuItemClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder dimBackground(boolean dim) {
            this.dimBackground = dim;
            return this;
        }

        public Builder needAnimationStyle(boolean need) {
            this.needAnimationStyle = need;
            return this;
        }

        public Builder animationStyle(int style) {
            this.animationStyle = style;
            return this;
        }

        public Builder menuItems(List<MenuItem> items) {
            this.menuItems = items;
            return this;
        }

        public Builder onMenuItemClickListener(OnMenuItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public RightTopMenu build() {
            return new RightTopMenu(this);
        }
    }
}
