/*
 * Lists every locally stored product with its quantity and lets the user empty the product store
 * from the toolbar menu. onCreate copies each product into a DisplayDto in list, and that same
 * list instance backs the RealListCountAdapter. The delete menu item asks for confirmation, checks
 * the network, deletes all local products and hands the inherited handler to
 * DaoManager.getAppHelper().init. When onSuccess receives apiCode 3 it posts INFO_DELETE_SUCCESS
 * to hMsg, and StartHandler clears the lists and refreshes the adapter.
 */
package one.widebox.cloudinventory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.components.ApiCallBackListener;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.internal.NetUtils;

import org.json.JSONObject;

public class StockActivity extends ProtectedActivity implements ApiCallBackListener{

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so its messages run on that thread.
     */
    private Handler hMsg = new StartHandler(this);
    private RealListCountAdapter mRealListAdapter;
    /**
     * Message code that onSuccess posts and StartHandler.handleMessage matches to clear the
     * displayed list.
     */
    protected static final int INFO_DELETE_SUCCESS = 13;
    private List<DisplayDto> list;
    private Context mContext;
    private List<String> epcCounts;
    private Map<String, Integer> nameMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);

        AppManager.getAppManager().addActivity(this);

        initToolbar();
        mContext = this;
        epcCounts = new ArrayList<String>();
        nameMap = new HashMap<String,Integer>();
        list = new ArrayList<DisplayDto>();
        ListView mTagRealList = findViewById(R.id.tag_real_list_view);
        List<Product> products = DaoManager.getProductHelper().listAllProduct();

        // Every row gets an empty sku, whatever the product holds; for example, a product with
        // quantity 5 becomes a row with num 5 and sku "".
        for (int i=0;i<products.size();i++){
            Product product = products.get(i);
            String sku = "";
            String name = product.getName();
            DisplayDto displayDto =new DisplayDto();
            displayDto.setId(product.getId());
            displayDto.setSku(sku);
            displayDto.setName(name);
            displayDto.setNum(product.getQuantity());
            list.add(displayDto);
        }

        // The adapter keeps this list instance, so clearing list and calling notifyDataSetChanged
        // later empties the screen without making a new adapter.
        mRealListAdapter = new RealListCountAdapter(mContext, list,false);
        mTagRealList.setAdapter(mRealListAdapter);
        mTagRealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        // The navigation icon closes this screen through AppManager rather than by calling finish
        // directly.
        initToolbar("商品管理", v -> AppManager.getAppManager().finishActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock_menu, menu);
        menu.findItem(R.id.menu_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending INFO_DELETE_SUCCESS, so a late message cannot clear the list or show a
        // toast after the activity is gone.
        hMsg.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 异步回调成功
     *
     * @param responseJson 回调的json源文本
     */

    @Override
    public void onSuccess(JSONObject responseJson, Integer apiCode) {
        // Only apiCode 3 triggers the clearing; every other code is ignored, and posting to hMsg
        // moves the work onto the main thread.
        if (apiCode == 3){
            hMsg.sendEmptyMessage(INFO_DELETE_SUCCESS);
        }
    }

    /**
     * 异步回调失败
     */
    @Override
    public void onFail() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onSuccessFromRequest(String response) {
        showToast("提交成功");
        AppManager.getAppManager().backToActivity(MainActivity.class);
    }

    @Override
    protected void onAdditionalFromRequest() {
        showToast("操作失敗，請重新提交。");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_delete:
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("是否確認清空商品?")
                        .setPositiveButton(getResources().getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network the method returns before anything is deleted,
                                // so the local products stay intact.
                                if (!NetUtils.isAvailable(mContext)) {
                                    Toast.makeText(mContext, getText(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                showProgressDialog();
                                // The local products are removed before the init call. The
                                // on-screen list is not cleared here; that happens only in
                                // StartHandler when INFO_DELETE_SUCCESS arrives.
                                DaoManager.getProductHelper().deleteAllProduct();
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                DaoManager.getAppHelper().init(handler);

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                dialog.show();
                return  true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class StartHandler extends Handler {
        WeakReference<Activity> mActivityRef;

        StartHandler(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, even when the weak reference is
            // already cleared and the method returns.
            Activity theActivity = mActivityRef.get();
            dismissProgressDialog();
            if (theActivity == null) {
                return;
            }

            switch (msg.what) {

                case INFO_DELETE_SUCCESS:
                    // All three collections and the adapter view are reset together, so the screen
                    // shows no rows after a successful delete.
                    epcCounts.clear();
                    nameMap.clear();
                    list.clear();
                    mRealListAdapter.notifyDataSetChanged();
                    Toast.makeText(mContext, getText(R.string.info_oper_success), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
