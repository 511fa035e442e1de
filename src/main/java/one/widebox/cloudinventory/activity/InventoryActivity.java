/*
 * Runs a live RFID stocktake screen. On opening it offers to refresh the local product table from
 * the server, and only once that prompt is settled can the start button or a hardware key begin a
 * repeating reader inventory. Each tag read is de-duplicated through epcSet, looked up locally,
 * counted as documented or undocumented, and passed to the tag list. Reader callbacks re-issue the
 * inventory while the loop flags are set, so scanning continues until it is stopped. Server
 * outcomes arrive through onSuccessFromRequest or the listener methods and are routed as messages
 * into StartHandler.
 */
package one.widebox.cloudinventory.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.ApiCallBackListener;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.internal.PreferencesUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.internal.ToastUtils;
import one.widebox.cloudinventory.webservice.WebServiceClient;
import one.widebox.cloudinventory.widget.TagRealCountList;

import org.json.JSONObject;

public class InventoryActivity extends ProtectedActivity implements ApiCallBackListener, View.OnClickListener {
    /**
     * Every assignment in this class sets both flags together, so the pair acts as one running
     * state; the toggles only act when both are false or both are true.
     */
    private boolean isLoop; // 循環讀取標籤
    private boolean isScan;  // 掃描觸發
    private TextView mStartStop;
    private TagRealCountList tagRealCountList;
    /**
     * When true the total title counts only documented products; when false it adds the
     * undocumented ones. It is persisted under preferences_menuStatus and defaults to true.
     */
    private boolean menuStatus;
    private MenuItem menuItem;
    private MenuItem menu_statistics;
    /**
     * Counts distinct EPCs whose product is named 無記錄, while commodityCount counts the rest; both
     * are reset on create and on submit result "2".
     */
    private int unDocumented;
    private int commodityCount;
    private Context mContext;
    /**
     * Holds the EPCs seen this session; a false return from add() drops repeat reads, so each tag
     * is counted once.
     */
    private Set<String> epcSet = new HashSet<>();
    /**
     * Gates starting a scan. It opens when the update prompt is answered or dismissed with back,
     * when the network check fails, or when StartHandler handles any message.
     */
    private boolean DBUpdateAccomplish;

    protected static final int INFO_CHECK_DB_SUCCESS = 13; // 檢查盤點資料成功
    protected static final int INFO_CHECK_DB_FAIL = 14; // 檢查盤點失敗
    protected static final int INFO_UPDATE_DB_FAIL = 15; // 更新資料失敗
    /**
     * Network outcomes are posted here so that StartHandler does its UI work on the thread that
     * created the activity.
     */
    private final Handler hMsg = new StartHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        mContext = this;
        // 應用程式介面是否打開軟體鍵盤
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mStartStop = findViewById(R.id.startstop);
        TextView mySubmitStop = findViewById(R.id.submitstop);
        tagRealCountList = findViewById(R.id.tag_real_list);
        mStartStop.setOnClickListener(this);
        mySubmitStop.setOnClickListener(this);
        // Scanning stays locked until the update prompt below is resolved.
        DBUpdateAccomplish = false;
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(),
                "preferences_menuStatus",true);
        unDocumented = 0;
        commodityCount = 0;
        // An empty EPC is ignored by refreshList, so this call leaves the list and counters
        // untouched.
        refresh();
        // 資料庫更新
        List<Product> products = DaoManager.getProductHelper().listAllProduct();
        // With no products stored, the prompt has no cancel button, and pressing back both opens
        // the gate and finishes the activity.
        if (products.size() == 0) {
            AlertDialog updateDialog = new AlertDialog.Builder(mContext)
                    .setTitle("商品庫存為空請更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {
                        // Without a network the update is skipped, but the gate still opens so
                        // scanning can run against the existing data.
                        if (!NetUtils.isAvailable(mContext)) {
                            DBUpdateAccomplish = true;
                            Toast.makeText(mContext,
                                    getText(R.string.general_network_errors),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The progress dialog is dismissed in StartHandler when a result message
                        // arrives.
                        showProgressDialog();
                        webPost();
                    }).create();
            updateDialog.show();
            // Outside touches cannot dismiss the dialog, so only a button or back ends it.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_DOWN){
                    DBUpdateAccomplish = true;
                    finish();
                }
                // Returning false lets the dialog's default back handling dismiss it as well.
                return false;
            });
        } else {
            // When products already exist the update is optional; cancel or back opens the gate
            // and keeps the current table.
            AlertDialog updateDialog = new AlertDialog.Builder(mContext)
                    .setTitle("是否確認更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {
                        if (!NetUtils.isAvailable(mContext)) {
                            DBUpdateAccomplish = true;
                            Toast.makeText(mContext,
                                    getText(R.string.general_network_errors),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        showProgressDialog();
                        webPost();
                    })
                    .setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, which) -> {
                        DBUpdateAccomplish = true;
                    }).create();
            updateDialog.show();
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_DOWN){
                    DBUpdateAccomplish = true;
                }
                return false;

            });
        }

        // Tapping a row opens SearchActivity with that row's EPCs, name and SKU as extras.
        tagRealCountList.setOnItemSelectedListener((epcs, name, sku) -> {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("epcs", epcs);
            intent.putExtra("name", name);
            intent.putExtra("sku", sku);
            startActivity(intent);
        });
    }

    // 更新商品庫存
    private void webPost() {
        // Passes the shared handler field rather than this listener, so the outcome comes back
        // through that handler.
        new WebServiceClient().doUpdateDatePost(handler);

    }


    // Toolbar
    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.rfid_6c_inventory);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 創建 toolbar 菜單
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items are cached here, because checkSelect and refreshTotalTitle update them
        // later and depend on this having run.
        getMenuInflater().inflate(R.menu.inventory_menu, menu);
        // 獲得選擇的 menu 列表
        menuItem = menu.findItem(R.id.menu_select);
        menu_statistics = menu.findItem(R.id.menu_statistics);
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
        }
        // 取得全部結果及全部有記錄結果
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
        return super.onCreateOptionsMenu(menu);
    }

    public void refresh() {
        refreshList("");
    }

    // 更改按鈕名稱 、顏色
    private void refreshStartStop(boolean b) {
        // true gives the running look, with the button labelled stop; false restores the start
        // look.
        if (b) {
            mStartStop.setBackgroundResource(R.drawable.button_disenabled_background);
            mStartStop.setText(getResources().getString(R.string.stop_inventory));
        } else {
            mStartStop.setBackgroundResource(R.drawable.button_background);
            mStartStop.setText(getResources().getString(R.string.start_inventory));
        }
    }

    @Override
    public void onClick(View view) {
        // 開始停止盤點
        if (view.getId() == R.id.startstop) {
            // Taps are ignored until the update prompt is settled.
            if (!DBUpdateAccomplish) {
                return;
            }

            // A tap flips the pair between all-false and all-true; a mixed state would leave it
            // unchanged.
            if (!isLoop && !isScan) {
                isLoop = true;
                isScan = true;
                refreshStartStop(true);
                // Starting clears nothing: counters and epcSet persist across stop and start, so
                // tags seen before are not counted again.
                startInventory();
            } else if (isLoop && isScan) {
                isLoop = false;
                isScan = false;
                refreshStartStop(false);
            }
        }

        // 提交盤點
        if (view.getId() == R.id.submitstop) {
            if (!NetUtils.isAvailable(mContext)) {
                Toast.makeText(mContext,
                        getText(R.string.general_network_errors),
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Submitting is refused while a scan is running, so the scan must be stopped first.
            if (isLoop && isScan) {
                Toast.makeText(this, "請先停止盤點，再提交盤點", Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog();
            isLoop = false;
            isScan = false;
            refreshStartStop(false);
            // This activity is the listener, so the result returns through onSuccess or onFail.
            new WebServiceClient().createStocktakingPost(tagRealCountList.getData(), this);
        }
    }

    // 開始實時盤點
    public void startInventory() {
        refresh();
        byte nRepeat = 0x0f;  //15
        // Issues one inventory round. The reader callbacks call this method again while the pair
        // is set, which produces continuous scanning.
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    //產品名和EPC列表
    private void refreshList(String epc) {
        // Blank EPCs are skipped, which makes refresh() a no-op.
        if (StringHelper.isNotBlank(epc)) {
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
            Product product = DaoManager.getProductHelper().findProduct(productEPC.getProductId());
            // A product named 無記錄 counts as undocumented; any other name counts as a commodity.
            if ("無記錄".equals(product.getName())) {
                unDocumented++;
            } else {
                commodityCount++;
            }
            // The title is updated before the row is added, so the total already includes this
            // tag.
            refreshTotalTitle();
            tagRealCountList.refreshList(epc, product, menuStatus);
        }
    }

    // 監聽返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirmation. Confirming clears the flags so pending
        // reader callbacks will not re-issue inventory, then leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog exitDialog = new AlertDialog.Builder(mContext)
                    .setTitle("退出會清空本次盤點是否確認退出?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                        onBackPressed();
                    })
                    .setNegativeButton(getString(R.string.general_cancel), (dialog, which) -> {
                    })
                    .create();
            exitDialog.show();
            return true;
        }
        //!!keyCode可以其他手持機器按鈕Scan鍵，這段代碼可以不加，此段代碼是用實體按鈕觸發開始和停止盤點操作
        if ((keyCode == 188 || keyCode == 288) && DBUpdateAccomplish) {
            if (!isLoop && !isScan) {
                isLoop = true;
                isScan = true;
                refreshStartStop(true);
                startInventory();
                // Only the start case consumes the key; the stop case falls through to default key
                // handling.
                return true;
            } else if (isLoop && isScan) {
                isLoop = false;
                isScan = false;
                refreshStartStop(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSuccessFromRequest(String method) {
        switch (method) {
            // Result "1" (products updated) goes to StartHandler as a success, which opens the
            // start gate. Result "2" resets the session: EPC set, list and both counters. The next
            // scan then counts from zero.
            case "1":
                hMsg.sendEmptyMessage(INFO_CHECK_DB_SUCCESS);
                break;
            case "2":
                epcSet.clear();
                tagRealCountList.dataClear();
                unDocumented = 0;
                commodityCount = 0;
                menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
                ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_success));
                return;
            // Any other method value only shows the success toast below.
            default:
                break;
        }
        ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_success));
    }

    @Override
    protected void onAdditionalFromRequest() {
        // Treated as an update failure: StartHandler dismisses progress, opens the gate and shows
        // the failure toast.
        hMsg.sendEmptyMessage(INFO_UPDATE_DB_FAIL);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    // 選擇按鈕
    private void checkSelect() {
        // Flips and persists the filter. filter2 is called when switching to true and filter1 when
        // switching to false.
        menuStatus = !menuStatus;
        PreferencesUtils.putBoolean(MyApplication.getContext(), "preferences_menuStatus", menuStatus);
        if (menuStatus) {
            menuItem.setIcon(R.mipmap.select);
            tagRealCountList.filter2(menuStatus);
        } else {
            menuItem.setIcon(R.mipmap.not_select);
            tagRealCountList.filter1(menuStatus);
        }
        // Relies on the menu items cached in onCreateOptionsMenu.
        refreshTotalTitle();
    }

    // 取得全部結果及全部有記錄結果
    private void refreshTotalTitle() {
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : commodityCount + unDocumented));
    }

    // toolbar 點選
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow gets the same exit confirmation as the back key.
            case android.R.id.home: {
                AlertDialog exitDialog = new AlertDialog.Builder(mContext)
                        .setTitle("退出會清空本次盤點是否確認退出?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {
                            isLoop = false;
                            isScan = false;
                            refreshStartStop(false);
                            onBackPressed();
                        })
                        .setNegativeButton(getString(R.string.general_cancel), (dialog, which) -> {
                        })
                        .create();
                exitDialog.show();
            }
            break;
            case R.id.menu_select:
                checkSelect();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver and the reader callback are registered here and removed in onPause, so tags
        // are only handled while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.rfid.batteryLowElec");
        filter.addAction("com.sunmi.rfid.onLostConnect");
        registerReceiver(br, filter);
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(br);
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    /**
     * rfid回調
     */
    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, DataParameter dataParameter) {
            // Each callback checks isDestroyed before and after posting to the UI thread, and
            // ignores commands other than 0x89 and 0x8b.
            if (isDestroyed()) {
                return;
            }
            InventoryActivity.this.runOnUiThread(() -> {
                if (!(cmd == (byte) 0x89 || cmd == (byte) 0x8b)) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                InventoryActivity.this.runOnUiThread(() -> {
                            if (isDestroyed()) {
                                return;
                            }
                            // A finished round restarts the inventory while the pair is set, which
                            // forms the scan loop.
                            if (isLoop && isScan) {
                                startInventory();
                            }
                        }
                );
            });
        }

        @Override
        public void onTag(byte cmd, byte status, DataParameter dataParameter) {
            if (isDestroyed()) {
                return;
            }
            InventoryActivity.this.runOnUiThread(() -> {
                if (!(cmd == (byte) 0x89 || cmd == (byte) 0x8b)) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                InventoryActivity.this.runOnUiThread(() -> {
                    // Status 1 marks a tag read; reads that arrive after stopping are dropped.
                    if (status == 1) {
                        if (!isLoop && !isScan) {
                            return;
                        }
                        // Spaces are removed so the same tag always gives one key; for example "AB
                        // CD" becomes "ABCD".
                        String epc = dataParameter.getString("tag_epc").replace(" ", "");
                        if (epcSet.add(epc)) {
                            refreshList(epc);
                        }
                    }
                });
            });
        }

        @Override
        public void onFiled(byte cmd, byte eCode, String sErr) {
            if (isDestroyed()) {
                return;
            }
            InventoryActivity.this.runOnUiThread(() -> {
                if (!(cmd == (byte) 0x89 || cmd == (byte) 0x8b)) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                InventoryActivity.this.runOnUiThread(() -> {

                            // Failures also restart the round, so an error does not end a scan
                            // that is running.
                            if (isLoop && isScan) {
                                startInventory();
                            }
                        }
                );
            });
        }
    };

    /**
     * 電量 + 連接狀態通知
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A lost connection only shows a warning and leaves the scanning flags unchanged.
            if (Objects.equals(intent.getAction(), "com.sunmi.rfid.onLostConnect")) {
                Toast.makeText(mContext, R.string.rfid_please_check_device_connect, Toast.LENGTH_SHORT).show();
            } else if (Objects.equals(intent.getAction(), "com.sunmi.rfid.batteryLowElec")) {
                // The battery percentage defaults to 0 when the extra is absent.
                byte elec = intent.getByteExtra("battery_remaining_percent", (byte) 0);
                Toast.makeText(mContext, getString(R.string.rfid_low_power_hint) + "(" + elec + "%)", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onSuccess(JSONObject responseJson, Integer value) {
        // Only value 1 posts the success message. Any other value leaves the progress dialog
        // open.
        if (value == 1) {
            hMsg.sendEmptyMessage(INFO_CHECK_DB_SUCCESS);
        }
    }

    @Override
    public void onFail() {
        // A failed request is shown as the failure toast via StartHandler.
        hMsg.sendEmptyMessage(INFO_CHECK_DB_FAIL);
    }

    /**
     * This is an inner class, so it reaches the activity's fields directly; the weak reference
     * only decides the early return.
     */
    class StartHandler extends Handler {
        WeakReference<Activity> mActivityRef;

        StartHandler(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            final Activity mActivity = mActivityRef.get();
            // Every message dismisses progress and opens the scan gate, even when the activity
            // reference has been cleared.
            dismissProgressDialog();
            DBUpdateAccomplish = true;
            if (mActivity == null) {
                return;
            }

            switch (msg.what) {
                case INFO_CHECK_DB_SUCCESS:
                    DaoManager.getAppHelper().saveOrUpdate(handler);
                    ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_success));
                    break;
                case INFO_UPDATE_DB_FAIL:
                case INFO_CHECK_DB_FAIL:
                    ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_fail));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so that StartHandler does not run after destruction.
        hMsg.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
