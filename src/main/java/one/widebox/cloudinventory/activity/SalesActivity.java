/*
 * Runs a sales scan screen: the start control, or key code 188 or 288, starts chained real-time
 * RFID inventory rounds. Each newly read EPC is looked up in the local product tables, counted and
 * added to the list, and the submit control posts the list to the web service. When a round for
 * command -119 or -117 ends, whether it succeeds or fails, another starts while isLoop and isScan
 * are both true. DBUpdateAccomplish must be true before a scan can start. The reader callback and
 * broadcast receiver are attached in onResume and detached in onPause.
 */
package one.widebox.cloudinventory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.internal.PreferencesUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.internal.ToastUtils;
import one.widebox.cloudinventory.webservice.WebServiceClient;
import one.widebox.cloudinventory.widget.TagRealSalesList;

public class SalesActivity extends ProtectedActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mStartStop;

    private TagRealSalesList mTagRealList;

    /**
     * EPCs already counted in this session. When add() returns false the read is a repeat, so each
     * tag is counted once until a "2" reply clears the set.
     */
    private Set<String> epcSet = new HashSet<>();

    /**
     * Blocks starting a scan until the product table is known to be filled. It becomes true if
     * products already exist, after a "1" or "2" reply, after a failed request, or when the update
     * dialog is left with back.
     */
    private boolean DBUpdateAccomplish;
    /**
     * True makes the total show only commodityCount; false makes it show commodityCount plus
     * unDocumented. The value is loaded from preferences in onCreate and written back by
     * checkSelect.
     */
    private boolean menuStatus;

    /**
     * Counts scanned tags whose product name equals "無記錄".
     */
    private int unDocumented;
    /**
     * Counts scanned tags whose product has any other name.
     */
    private int commodityCount;

    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem menu_statistics;

    /**
     * Every handler here sets or clears isScan and isLoop together. A new round starts only when
     * both are true, while onTag accepts a tag when either one is.
     */
    private boolean isScan = false;
    private boolean isLoop = false;

    /**
     * Counts resends of the power setting after command 118 fails; onFiled resets it after the
     * fourth resend.
     */
    private int powerRetryCount;


    /**
     * Shows a toast when the reader loses its connection, and another for low battery. The battery
     * percent falls back to 0 when the extra is absent.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.sunmi.rfid.onLostConnect")) {
                ToastUtils.makeShortToast(mContext, getString(R.string.rfid_please_check_device_connect));
            } else if (Objects.equals(intent.getAction(), "com.sunmi.rfid.batteryLowElec")) {
                byte batteryPercent = intent.getByteExtra("battery_remaining_percent", (byte) 0);
                ToastUtils.makeShortToast(mContext, getString(R.string.rfid_low_power_hint) + "(" + batteryPercent + "%)");
            }
        }
    };

    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, final DataParameter params) {
            // isDestroyed is checked again inside the posted work because the activity can finish
            // before that work runs.
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    //单次寻找，和实时寻找都会进来
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                if (!isDestroyed()) {
                                    // Each finished round of 15 repeats starts the next one, so
                                    // inventory keeps running until stop clears the flags.
                                    if (isLoop && isScan) {
                                        startInventory();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onTag(final byte cmd, final byte state, final DataParameter tag) {
            if (!isDestroyed()) {

                SalesActivity.this.runOnUiThread(() -> {
                    //单次寻找，和实时寻找都会进来
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            SalesActivity.this.runOnUiThread(() -> {
                                if (state == 1) {
                                    if (isLoop || isScan) {
                                        // Spaces are stripped so the set and findProductEPCByCode
                                        // both receive one compact string per tag.
                                        String epc = tag.getString("tag_epc").replace(" ", "");
                                        // Only the first read of a tag reaches refreshList, so
                                        // counters and the list grow once per tag.
                                        if (epcSet.add(epc)) {
                                            refreshList(epc);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onFiled(final byte cmd, final byte errorCode, final String msg) {
            if (!isDestroyed()) {
                runOnUiThread(() -> {
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                // A failed round also starts the next one, so a single error does
                                // not end the scan loop.
                                if (isLoop && isScan) {
                                    startInventory();
                                }
                            });
                        }
                    } else if (cmd == 118) {
                        // 设置功率失败时重试
                        if (powerRetryCount > 3) {
                            // The first four failures resend power 15 while the count goes from 0
                            // to 3. The fifth failure only resets the count to 0, so the cycle can
                            // begin again.
                            powerRetryCount = 0;
                        } else {
                            byte btOutputPower = 15;
                            RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
                            powerRetryCount++;
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        ActionBar actionBar = getSupportActionBar();
        mContext = this;
        if (actionBar != null) {
            actionBar.setTitle("銷售");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);

        mStartStop = findViewById(R.id.startstop);
        TextView mSubmitStop = findViewById(R.id.submitstop);
        mTagRealList = findViewById(R.id.tag_real_list);

        mStartStop.setOnClickListener(this);
        mSubmitStop.setOnClickListener(this);


        // Stays closed until the product table is known to have rows.
        DBUpdateAccomplish = false;
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        unDocumented = 0;
        commodityCount = 0;
        powerRetryCount = 0;

        refreshList("");

        List<Product> products = DaoManager.getProductHelper().listAllProduct();

        // An empty product table opens a dialog whose confirm button downloads products through
        // WebServiceClient with the shared handler. The gate stays false until
        // onSuccessFromRequest or onAdditionalFromRequest sets it.
        if (products.size() == 0) {
            //Dialog
            AlertDialog updateDialog = new AlertDialog.Builder(mContext).setTitle("商品庫存為空請更新商品庫存?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {

                        // Without a network the dialog still closes on confirm and the gate stays
                        // false. Start then does nothing until the activity is created again.
                        if (!NetUtils.isAvailable(mContext)) {
                            ToastUtils.makeShortToast(mContext, getString(R.string.general_network_errors));
                            return;
                        }

                        showProgressDialog();
                        new WebServiceClient().doUpdateDatePost(handler);
                    }).create();

            updateDialog.show();
            // Blocks dismissal by touching outside, so the dialog closes only through confirm or
            // back.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back opens the gate and finishes the activity. Returning false lets the
                    // dialog's own back handling run as well.
                    DBUpdateAccomplish = true;
                    finish();
                }
                return false;
            });
        } else {
            DBUpdateAccomplish = true;
        }



        // Tapping a row opens SearchActivity with that row's EPCs, name and SKU. SearchActivity
        // casts "epcs" to List<String>.
        mTagRealList.setOnItemSelectedListener((epcs, name, sku) -> {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("epcs", epcs);
            intent.putExtra("name", name);
            intent.putExtra("sku", sku);
            startActivity(intent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sales_menu, menu);

        menu_statistics = menu.findItem(R.id.menu_statistics);
        // The title uses the same total as refreshTotalTitle(). It is also built here because
        // menu_statistics is null until the menu exists.
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : ((commodityCount) + unDocumented)));

        return super.onCreateOptionsMenu(menu);
    }

    public void refresh() {
        refreshList("");
    }

    /**
     * True shows the stop label on the disabled-style background, and false restores the start
     * look.
     */
    private void refreshStartStop(boolean status) {
        if (status) {
            mStartStop.setBackgroundResource(R.drawable.button_disenabled_background);
            mStartStop.setText(getResources().getString(R.string.stop_search));
        } else {
            mStartStop.setBackgroundResource(R.drawable.button_background);
            mStartStop.setText(getResources().getString(R.string.start_search));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startstop:
                // Start works only after the gate opens and both flags are false. Stop works only
                // when both flags are true, and mixed flags are ignored.
                if (DBUpdateAccomplish) {
                    if (!isLoop && !isScan) {
                        isLoop = true;
                        isScan = true;
                        refreshStartStop(true);
                        startInventory();
                    } else if (isLoop && isScan) {
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                    }
                }
                break;
            case R.id.submitstop:

                // Submitting is refused while the scan loop runs, so the list cannot change while
                // it is being posted.
                if (isLoop && isScan) {
                    ToastUtils.makeShortToast(mContext, "請先停止檢索，再提交售出商品");
                } else {

                    if (!NetUtils.isAvailable(mContext)) {
                        ToastUtils.makeShortToast(mContext, getString(R.string.general_network_errors));
                        return;
                    }

                    showProgressDialog();

                    // The flags are cleared again in case they are mixed, so no round restarts
                    // while the post is pending.
                    isLoop = false;
                    isScan = false;
                    refreshStartStop(false);

                    // Posts the current list contents. The list stays as it is until a "2" reply
                    // clears it.
                    new WebServiceClient().doSoldProductEPCPost(mTagRealList.getData(), handler);
                }

                break;
        }
    }

    /**
     * Asks the reader for one real-time inventory with repeat count 15. Results arrive through
     * mReaderCall, whose completion handlers call this method again while both flags are true.
     */
    public void startInventory() {
        refresh();
        byte nRepeat = (byte) (15);
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }

    /**
     * A blank EPC does nothing. Otherwise the EPC leads to a ProductEPC and then to a Product.
     * Both results are used directly, so each scanned EPC must have a ProductEPC row and that row
     * must point to a Product.
     */
    private void refreshList(String epc) {

        if (StringHelper.isNotBlank(epc)) {
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
            Long productId = productEPC.getProductId();
            Product product = DaoManager.getProductHelper().findProduct(productId);

            if ("無記錄".equals(product.getName())) unDocumented++;
            else commodityCount++;

            // Requires the options menu to exist already, because refreshTotalTitle() writes to
            // menu_statistics.
            refreshTotalTitle();

            // menuStatus is passed along so the list follows the same counting mode as the title.
            mTagRealList.refreshList(epc, menuStatus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation first. Returning true consumes the key, so the screen closes
        // only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog exitDialog = new AlertDialog.Builder(mContext)
                    .setTitle("退出會清空本次檢索是否確認退出?")
                    .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {

                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                        // Raises output power to 30 before leaving; this screen's onResume sets
                        // 15.
                        byte btOutputPower = 30;
                        RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);

                        onBackPressed();
                    })
                    .setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, which) -> {
                    })
                    .create();

            exitDialog.show();

            return true;

        } else if (keyCode == 188 || keyCode == 288) {
            if (DBUpdateAccomplish) {
                if (!isLoop && !isScan) {
                    LogUtils.d("SalesLog-1");
                    isLoop = true;
                    isScan = true;
                    refreshStartStop(true);
                    startInventory();
                    return true;
                } else {
                    if (isLoop && isScan) {
                        LogUtils.d("SalesLog-2");
                        isLoop = false;
                        isScan = false;
                        refreshStartStop(false);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSuccessFromRequest(String response) {
        // "1" saves the update time and opens the start gate. "2" ends the session: it clears the set, the list and the
        // counters so the same tags can be scanned again.
        if ("1".equals(response)) {
            DBUpdateAccomplish = true;
            DaoManager.getAppHelper().saveOrUpdate(handler);
        } else if ("2".equals(response)) {
            DBUpdateAccomplish = true;

            epcSet.clear();
            mTagRealList.dataClear();

            unDocumented = 0;
            commodityCount = 0;
            // Both counters are 0 here, so the title reads 總數：0 in either mode.
            menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : ((commodityCount) + unDocumented)));
        }
        // This toast appears for any reply, including ones other than "1" and "2".
        ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_success));
    }

    @Override
    protected void onAdditionalFromRequest() {
        // A failed request also opens the gate, so a failed download does not leave start blocked.
        DBUpdateAccomplish = true;
        ToastUtils.makeShortToast(mContext, getString(R.string.info_oper_fail));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }



    /**
     * Switches which total is shown and stores the choice under "preferences_menuStatus", which
     * onCreate reads back.
     */
    private void checkSelect() {
        menuStatus = !menuStatus;
        PreferencesUtils.putBoolean(MyApplication.getContext(), "preferences_menuStatus", menuStatus);

        refreshTotalTitle();

    }

    /**
     * Builds the title from the counters. For example, 3 named tags and 2 "無記錄" tags give 總數：3
     * when menuStatus is true and 總數：5 when it is false.
     */
    private void refreshTotalTitle() {
        menu_statistics.setTitle("總數：" + (menuStatus ? commodityCount : ((commodityCount) + unDocumented)));
    }

    /**
     * menu_select switches the counting mode. Home shows the same exit confirmation as the back
     * key, including the power change to 30.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select:
                checkSelect();
                return true;
            case android.R.id.home:
                AlertDialog exitDialog = new AlertDialog.Builder(mContext).setTitle("退出會清空本次檢索是否確認退出?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm), (dialog, which) -> {
                            isLoop = false;
                            isScan = false;
                            refreshStartStop(false);
                            byte btOutputPower = 30;
                            RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);

                            onBackPressed();
                        }).setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, which) -> {
                        }).create();
                exitDialog.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver and reader callback are registered on every resume and removed in onPause,
        // so the calls stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.rfid.batteryLowElec"); // 注册电池低电量广播 监听
        filter.addAction("com.sunmi.rfid.onLostConnect"); // 失去连接广播
        registerReceiver(br, filter);
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);

        // Power is set to 15 on each resume. Leaving through the exit dialog sets it to 30.
        byte btOutputPower = 15;
        RFIDManager.getInstance().getHelper().setOutputAllPower(btOutputPower);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the callback is removed, no new round starts. The flags can still be true on
        // return, so the next start press then works as stop.
        unregisterReceiver(br);
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
