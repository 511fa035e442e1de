/*
 * Finds the single RFID tag in range and records its EPC against the product passed in the intent.
 * The search button or a device key clears earlier results and starts a real-time inventory. The
 * reader callback gathers distinct EPCs during the inventory, and when the inventory finishes it
 * stores a ProductEPCLocal row only if exactly one tag was seen. The callback is registered in
 * onResume and removed in onPause. Leaving through back or home resets the state and sets a
 * different output power.
 */
package one.widebox.cloudinventory.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.ApiCallBackListener;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.ProductEPCLocal;
import one.widebox.cloudinventory.internal.StringHelper;

import org.json.JSONObject;

public class WriteEpcDetailsActivity extends ProtectedActivity implements View.OnClickListener, ApiCallBackListener {
	private TextView new_epc;
	private TextView productNameText;
	/**
	 * Counts output-power retries after a command 118 failure. For example, counts 0 to 3 each
	 * retry and increment, and at 4 it resets to 0 without retrying.
	 */
	private int powerRetryCount;
	private Context mContext;
	private Long productId;
	private String selectedEpc;
	/**
	 * Used with mAccessList: add() returning false filters out repeat reads, while the list keeps
	 * first-seen order for indexing.
	 */
	private Set<String> seenEpcs;
	private List<String> mAccessList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_epc_details);
		AppManager.getAppManager().addActivity(this);
		initToolbar();
		mContext = this;
		Button button_write = findViewById(R.id.button_write);
		Button button_search_epc = findViewById(R.id.button_search_epc);
		new_epc = findViewById(R.id.new_epc);
		Intent intent = getIntent();
		// 99999 is only the fallback that getLongExtra returns when the "id" extra is absent.
		productId = intent.getLongExtra("id",99999);
		String skuExtra = intent.getStringExtra("sku");
		String nameExtra = intent.getStringExtra("name");
		
		TextView mTagAccessListText = findViewById(R.id.tag_access_list_text);
		productNameText = findViewById(R.id.product_name);
		mTagAccessListText.setText(skuExtra);
		new_epc.setText("無標籤");
		productNameText.setText(nameExtra+"");
		selectedEpc = "";
		powerRetryCount = 0;
		button_write.setOnClickListener(this);
		button_search_epc.setOnClickListener(this);
		seenEpcs = new HashSet<>();
		mAccessList = new ArrayList<>();
	}

	private void initToolbar() {
		final ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setTitle("新增");
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Radio + Access
	 * @param nPosition
	 */
	@SuppressLint("SetTextI18n")
	private void setAccessSelectText(int nPosition) {
		RFIDManager.getInstance().getHelper().cancelAccessEpcMatch();
		// Callers pass 0 only when mAccessList holds exactly one EPC.
		selectedEpc = mAccessList.get(nPosition);
		new_epc.setText( selectedEpc);
		ProductEPCLocal lastProductEPCLocal = DaoManager.getProductEPCLocalHelper().findLast();
		ProductEPCLocal productEPCLocal = new ProductEPCLocal();
		// Ids come from the last stored row plus one, or 1 for an empty table. For example, a last
		// id of 5 gives this row id 6.
		if(lastProductEPCLocal==null){
			productEPCLocal.setId(1L);
		}else {
			productEPCLocal.setId(lastProductEPCLocal.getId() + 1);
		}
		productEPCLocal.setProductId(productId);
		productEPCLocal.setCode(""+selectedEpc);
		// Uses the handler inherited from ProtectedActivity; the toast appears right after the
		// call, without waiting for any result.
		DaoManager.getProductEPCLocalHelper().saveOrUpdateProductEPCLocal(productEPCLocal,handler);
		Toast.makeText(mContext,"設置完成，請繼續新增商品。",Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);
		// Output power is set to 12 here. Leaving through clearAndGoBack sets it to 30.
		RFIDManager.getInstance().getHelper().setOutputAllPower((byte)12);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means no reader callbacks reach this screen while it is paused.
		RFIDManager.getInstance().getHelper().unregisterReaderCall();
	}

	// 实现RFIDLib
	private final ReaderCall mReaderCall = new ReaderCall() {
		@Override
		public void onSuccess(byte btCmdType, final DataParameter dataParameter) {
			// Each callback drops out once the activity is destroyed, and checks again inside the
			// posted runnables because they run later.
			if(isDestroyed()){
				return;
			}

			runOnUiThread(() -> {
				switch (btCmdType) {
					case -126:
						// Success here clears the collected tags, shows a success toast and closes
						// the screen.
						writeOperating(true);
						finish();
						break;

					case -119:
					case -117:
						if(isDestroyed()){
							return;
						}
						runOnUiThread(() -> {
							if (isDestroyed()) {
								return;
							}
							// Runs when the inventory command reports success. More than one tag
							// or no tag asks for a new search, and exactly one is recorded.
							if (mAccessList.size() > 1) {
								Toast.makeText(mContext, "檢索標籤數量過多，請重新檢索。", Toast.LENGTH_SHORT).show();
							} else if(mAccessList.size() == 0) {
								Toast.makeText(mContext, "檢索標籤數量："+mAccessList.size()+"，請重新檢索。", Toast.LENGTH_SHORT).show();
							} else {
								setAccessSelectText(0);
							}

						});
						break;
				}
			});
		}
		@SuppressLint("SetTextI18n")
		@Override
		public void onTag(byte btCmdType, byte btReadId, final DataParameter dataParameter) {
			if(isDestroyed()){
				return;
			}
			runOnUiThread(() -> {
				if (btCmdType == -119
						|| btCmdType == -117) {
					if(isDestroyed()){
						return;
					}
					runOnUiThread(() -> {
						if (btReadId == 0x01) {
							// Only reads with id 0x01 are kept, and spaces are removed, so "E2 00
							// 12" becomes "E20012".
							String accessEPC = dataParameter.getString("tag_epc").replace(" ", "");
							if (seenEpcs.add(accessEPC)) {
								mAccessList.add(accessEPC);
							}
						}
					});
				}
			});
		}

		@Override
		public void onFiled(byte btCmdType, byte btErrorCode, String szErrorMessage) {
			if(isDestroyed()){
				return;
			}
			runOnUiThread(() -> {
				switch (btCmdType) {
					case -126:
						writeOperating(false);
						break;

					case 118:
						// Power is set again to 12 on each failure until the counter passes 3. The
						// counter then resets, so a later failure starts a new round of retries.
						if (powerRetryCount > 3) {
							powerRetryCount = 0;
						} else {
							RFIDManager.getInstance().getHelper().setOutputAllPower((byte) 12);
							powerRetryCount += 1;
						}
						break;
				}
			});
		}
	};
	public void startInventory() {
		// Clears the previous results first, so each inventory is counted on its own.
		seenEpcs.clear();
		mAccessList.clear();
		selectedEpc = "";
		new_epc.setText("無標籤");
		RFIDManager.getInstance().getHelper().realTimeInventory((byte)2);
	}
	private void writeOperating(boolean success) {
		// Both outcomes clear the tag state so the next inventory starts empty.
		seenEpcs.clear();
		mAccessList.clear();
		new_epc.setText("無標籤");
		Toast.makeText(mContext, success ? "新增成功。" : "新增失敗，請重新檢索標籤。", Toast.LENGTH_SHORT).show();
		selectedEpc = "";
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_write) {
			// A blank selection only shows a toast; other cases do nothing here.
			if (StringHelper.isBlank(selectedEpc)) {
				Toast.makeText(mContext, "未選中任何標籤", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.button_search_epc) {
			startInventory();
		}
	}

	private void clearAndGoBack() {
		seenEpcs.clear();
		mAccessList.clear();
		new_epc.setText("無標籤");
		selectedEpc = "";
		// Power goes to 30 only on this exit path; onResume sets it back to 12 the next time this
		// screen is shown.
		RFIDManager.getInstance().getHelper().setOutputAllPower((byte) 30);
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the reset and power change run before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearAndGoBack();
			return true;
		} else {
			// device-specific keys that start an inventory
			if (keyCode == 188 || keyCode == 288) {
				startInventory();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSuccessFromRequest(String result) {

	}

	@Override
	protected void onAdditionalFromRequest() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			clearAndGoBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSuccess(JSONObject data, Integer tag) {

	}

	@Override
	public void onFail() {

	}
}
