/*
 * Opens a top-right popup menu with a single 登出 item when the view it is attached to is clicked. A
 * tap on that item is turned into a Main_Logout event posted through EventBusUtil. The menu is
 * built on the first click, and the same instance is reused on later clicks.
 */
package one.widebox.cloudinventory.components;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.dtos.MenuItem;
import one.widebox.cloudinventory.utils.BaseEvent;
import one.widebox.cloudinventory.utils.EventBusUtil;
import one.widebox.cloudinventory.utils.EventFactory;

public class DynamicOnClickListener implements View.OnClickListener {
    View view;
    Activity mActivity;
    RightTopMenu mRightTopMenu;

    public DynamicOnClickListener(View view, Activity activity) {
        this.view = view;
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // The list is rebuilt on every click, but it is used only when the menu is first built.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.logout, "登出"));

        if(null ==mRightTopMenu){
            mRightTopMenu = new RightTopMenu.Builder(mActivity)
                    .dimBackground(true)           //背景变灰
                    .needAnimationStyle(true)   //显示动画
                    .animationStyle(R.style.RTM_ANIM_STYLE)
                    .menuItems(menuItems)
                    .onMenuItemClickListener(new RightTopMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Position 0 is the only item, the logout entry, so any other position
                            // is ignored.
                            if(position == 0){
                                BaseEvent baseEvent = EventFactory.getInstance();
                                baseEvent.type="Main_Logout";
                                baseEvent.content = "";
                                EventBusUtil.post(baseEvent);
                            }
                        }
                    })
                    .build();
        }
        // The menu is anchored to the view given to the constructor rather than the clicked view
        // v, with an x offset of 80 and a y offset of 0.
        mRightTopMenu.showAsDropDown(view, 80, 0);
    }
}
