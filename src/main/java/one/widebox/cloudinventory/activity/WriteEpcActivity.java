/*
 * Lists every local product so the user can pick one to tag, and uploads the EPC links collected
 * locally. Rows are built from the local product table in onCreate, and tapping a row's inner
 * control opens WriteEpcDetailsActivity for that product. Submitting sends all ProductEPCLocal
 * rows to the server with this activity as the callback; a successful upload stores the returned
 * links as ProductEPC rows and empties the local table. Results reach the UI as messages to
 * StartHandler, which closes the progress dialog opened by submit. Leaving while local rows remain
 * asks whether to submit first.
 */
package one.widebox.cloudinventory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.WriteEpcAdapter;
import one.widebox.cloudinventory.components.ApiCallBackListener;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.dtos.wrapper.ProductEPCRequestWrapper;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.internal.JsonHelper;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.webservice.WebServiceClient;

import org.json.JSONObject;

public class WriteEpcActivity extends ProtectedActivity implements WriteEpcAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener, ApiCallBackListener, View.OnClickListener {

    private Context mContext;
    /**
     * Display rows in the same order as listAllProduct returns them, so an adapter position
     * indexes straight into this list.
     */
    private List<DisplayDto>list;

    /**
     * Created during field initialisation, so it is bound to the main thread's looper, and the
     * toasts posted through it run on the UI thread.
     */
    private Handler hMsg = new StartHandler(this);
    /**
     * The what codes StartHandler switches on for the upload outcome.
     */
    protected static final int INFO_UPDATE_DB_SUCCESS = 16;
    protected static final int INFO_UPDATE_DB_FAIL = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_epc);
        AppManager.getAppManager().addActivity(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null){
            bar.setTitle("商品列表");
        }
        mContext = this;
        list = new ArrayList<>();
        ListView listView;
        listView = findViewById(R.id.write_epc_list_view);
        List<Product> products = DaoManager.getProductHelper().listAllProduct();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            // Every row gets an empty sku, so the details screen always receives an empty "sku"
            // extra.
            String sku = "";
            String name = product.getName();
            DisplayDto dto = new DisplayDto();
            dto.setId(product.getId());
            dto.setSku(sku);
            dto.setName(name);
            list.add(dto);
        }

        WriteEpcAdapter writeEpcAdapter = new WriteEpcAdapter(mContext, list, false);
        writeEpcAdapter.setOnInnerItemOnClickListener(this);
        listView.setAdapter(writeEpcAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void itemClick(View v) {
        // The view's tag must hold the row position as an Integer; the cast throws if the tag is
        // missing or of another type.
        int position = (int) v.getTag();
        Intent intent = new Intent(this, WriteEpcDetailsActivity.class);
        intent.putExtra("sku",list.get(position).getSku());
        intent.putExtra("name",list.get(position).getName());
        intent.putExtra("id",list.get(position).getId());
        startActivity(intent);
    }

    /**
     * 设置菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.write_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * KeyCode事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the pending-upload check runs instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivityOrShowDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSuccessFromRequest(String result) {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    /**
     * Back Activity or show dialog
     */
    private void backActivityOrShowDialog() {
        List<ProductEPCLocal> productEPCLocals  = DaoManager.getProductEPCLocalHelper().listAllProductEPCLocal();
        LogUtils.d("WriteLog-" + productEPCLocals.size());
        // With no pending rows the screen just closes. Answering yes submits and stays on the
        // screen. Answering no leaves, and the local rows are kept for a later submit.
        if (productEPCLocals.size() == 0){
           onBackPressed();
        }else {
            new AlertDialog.Builder(mContext)
                    .setTitle("部分標籤已寫入但未提交是否提交?")
                    .setPositiveButton(getResources().getString(R.string.general_yes), (dialog, which) -> submit())
                    .setNegativeButton(getResources().getString(R.string.general_no), (dialog, which) -> onBackPressed()).create().show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit:
                // Submit and home both return true directly, so neither falls through to the next
                // case.
                submit();
            return true;
            case android.R.id.home:
                backActivityOrShowDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void submit(){
        List<ProductEPCLocal> productEPCLocals  = DaoManager.getProductEPCLocalHelper().listAllProductEPCLocal();
        // An empty local table gives a toast and no request. Only a non-empty table shows the
        // progress dialog, which StartHandler later dismisses.
        if (productEPCLocals.size() == 0){
            Toast.makeText(mContext, "無上載內容。", Toast.LENGTH_SHORT).show();
        }else {
            showProgressDialog();
            new WebServiceClient().createProductEPCPost(productEPCLocals,this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(JSONObject data, Integer tag) {
        // 8 is the request tag of the EPC upload
        if(tag == 8)  {
            // The links the server stored are kept as ProductEPC rows.
            JSONObject result = data.optJSONObject("data");
            // A missing "data" object skips storing links, but the local table is still cleared
            // below.
            if (result != null) {
                ProductEPCRequestWrapper wrapper = JsonHelper.fromJson(result.toString(), ProductEPCRequestWrapper.class);
                for (ProductEPCRequestDto dto : wrapper.getProductEPCRequestDtos()) {
                    DaoManager.getProductEPCHelper().saveOrUpdate(dto, null);
                }
            }
            // The local rows are deleted whether or not any links were stored, and the delete
            // result decides which message is sent.
            if(DaoManager.getProductEPCLocalHelper().deleteAllProductEPCLocal()){
                hMsg.sendEmptyMessage(INFO_UPDATE_DB_SUCCESS);
            }else  {
                hMsg.sendEmptyMessage(INFO_UPDATE_DB_FAIL);
            }

        }
    }

    @Override
    public void onFail() {
        // Any request failure reports a failed operation and leaves the local rows for another
        // attempt.
        hMsg.sendEmptyMessage(INFO_UPDATE_DB_FAIL);
    }

    class StartHandler extends Handler {
        /**
         * Weak reference, so a pending message does not keep a finished activity alive.
         */
        WeakReference<Activity> mActivityRef;

        StartHandler(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed before the activity check, so it is closed even
            // when the message is then ignored.
            dismissProgressDialog();
            Activity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case  INFO_UPDATE_DB_SUCCESS:
                    Toast.makeText(WriteEpcActivity.this, getText(R.string.info_oper_success), Toast.LENGTH_SHORT).show();
                break;
                case INFO_UPDATE_DB_FAIL:
                    Toast.makeText(WriteEpcActivity.this, getText(R.string.info_oper_fail), Toast.LENGTH_SHORT).show();
                break;
                default:
                break;

            }
        }
    }

}
