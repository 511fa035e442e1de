/*
 * Main menu screen shown after login: it fills the shared toolbar with the logged-in user's name,
 * opens the stock, inventory, sales and EPC-writing screens, and runs two web requests (logout and
 * product data update). The field webServiceName records which request was last started, so the
 * single success callback inherited from the base class can tell them apart. Logout starts from an
 * EventBus "Main_Logout" event: a confirm dialog, then a network check, then the request, and on
 * success a return to ChooseCompanyActivity. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, where it also disconnects the RFID reader.
 */
package one.widebox.cloudinventory.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.sunmi.rfid.RFIDManager;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.User;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;
import one.widebox.cloudinventory.utils.BaseEvent;
import one.widebox.cloudinventory.utils.DialogUtil;
import one.widebox.cloudinventory.utils.EventBusUtil;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ProtectedActivity implements View.OnClickListener {
    /**
     * Name of the request in flight; it must be set before the request is sent, because
     * onSuccessFromRequest switches on it and a switch on a null String throws
     * NullPointerException.
     */
    private String webServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registering with AppManager lets initToolbar pass AppManager's current activity to the
        // toolbar, and lets logout later find ChooseCompanyActivity in the stack.
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        EventBusUtil.register(this);

        findViewById(R.id.btn_open_stock_in).setOnClickListener(this);
        findViewById(R.id.btn_open_stock_out).setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        // A missing login id falls back to 0L; if no user is found the name stays "", which still
        // makes the right-hand toolbar text visible, only empty.
        long userId = PreferencesUtils.getLong(MyApplication.getContext(), "preferences_loginId", 0L);
        User user = DaoManager.getUserHelper().findUser(userId);
        String name = "";
        if (user != null) {
            name = user.getName();
        }
        // With returnOrNot true and a non-blank left text, the base class hides the back image and
        // shows this text instead; the non-null activity also shows the menu icon and attaches a
        // DynamicOnClickListener to the user name.
        initToolbar("", true, "\u7248\u672c\uff1a1.3", null, name, AppManager.getAppManager().currentActivity());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Full-screen mode is reapplied on every start and again after dialogs and responses,
        // since those can bring the system bars back.
        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RFIDManager.getInstance().disconnect();
        EventBusUtil.unregister(this);
        KeyboardUtils.hideKeyboard(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent baseEvent) {

        // Events are matched only on their type string; any other type is ignored here.
        if (baseEvent != null && "Main_Hide".equals(baseEvent.type)) {
            SystemUIUtil.setStickFullScreen(this.getWindow().getDecorView());
        }

        if (baseEvent != null && "Main_Logout".equals(baseEvent.type)) {
            AlertDialog dialog = DialogUtil.simpleDialog(
                    mContext,
                    getString(R.string.title_label),
                    getString(R.string.main_confirm_logout),
                    null,
                    getString(R.string.general_yes),
                    getString(R.string.general_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With no network the request is never sent and webServiceName is left
                            // as it was.
                            if (!NetUtils.isAvailable(mContext)) {
                                showToast(R.string.general_network_errors);
                                return;
                            }
                            webServiceName = "logoutPost";
                            new WebServiceClient().logoutPost(handler);
                            SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
                        }
                    }
            );
            dialog.show();
            DialogUtil.settingDialogStyle(dialog, mContext);
        }
    }

    @Override
    protected void onSuccessFromRequest(String response) {
        // A switch on a String uses equals, so a type that matches no case does nothing beyond the
        // full-screen call below.
        LogUtils.d4k("mainLog-" + webServiceName);
        switch (webServiceName) {
            case "logoutPost":
                outAndBackToLoginActivity();
                break;
            case "listProduct":
                Toast.makeText(this, getText(R.string.info_oper_success), Toast.LENGTH_SHORT).show();
                break;
        }
        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
    }

    private void outAndBackToLoginActivity() {
        // 通知隐藏进度条
        dismissProgressDialog();
        // If ChooseCompanyActivity is still in AppManager's stack the app goes back to it;
        // otherwise a new instance is started on top.
        if (AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class)) {
            LogUtils.d4k("mainLog-2-1");
            AppManager.getAppManager().backToLoginActivity(ChooseCompanyActivity.class);
        } else {
            LogUtils.d4k("mainLog-2-2");

            Intent intent = new Intent();
            intent.setClass(mContext, ChooseCompanyActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onAdditionalFromRequest() {
        Toast.makeText(this, getText(R.string.info_oper_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * The View argument is unused; each of these methods only starts its target activity.
     */
    public void onOpenInventoryActivity(View v) {
        Intent intent = new Intent(MainActivity.this, Inventory2Activity.class);
        startActivity(intent);
    }

    public void onOpenStockActivity(View v) {
        Intent intent = new Intent(MainActivity.this, StockActivity.class);
        startActivity(intent);
    }

    public void onOpenWriteEpcActivity(View v) {
        Intent intent = new Intent(MainActivity.this, WriteEpcActivity.class);
        startActivity(intent);
    }

    public void onOpenSalesActivity(View v) {
        Intent intent = new Intent(MainActivity.this, SalesActivity.class);
        startActivity(intent);
    }

    public void onUpdateData(View v) {
        // The progress dialog is shown before the request; on the "listProduct" success path this
        // class shows a toast but does not dismiss it itself.
        showProgressDialog();
        webServiceName = "listProduct";
        new WebServiceClient().doUpdateDatePost(handler);
    }

    @Override
    public void onClick(View v) {
        // Two separate checks rather than else-if; only one can match, since a view has a single
        // id.
        if (v.getId() == R.id.btn_open_stock_in) {
            Intent intent = new Intent(MainActivity.this, StockPurchaseOrderActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.btn_open_stock_out) {
            Intent intent = new Intent(MainActivity.this, StockSaleOrderActivity.class);
            startActivity(intent);
        }

    }
}
