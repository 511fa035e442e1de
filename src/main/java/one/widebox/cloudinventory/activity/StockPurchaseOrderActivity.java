/*
 * Lists purchase orders and opens the stock-in screen for the one tapped. onCreate sends a web
 * request, and its success handler reloads mList from the local database; the response text itself
 * is only logged. Each change to the search text replaces the list with a name-based query on the
 * same local data. The list instance is shared with the adapter, so it is cleared and refilled in
 * place.
 */
package one.widebox.cloudinventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.StockPurchaseOrderAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.PurchaseOrder;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class StockPurchaseOrderActivity extends ProtectedActivity {

	private StockPurchaseOrderAdapter adapter;
	/**
	 * Owned here and filled in place; the adapter keeps this same instance, so replacing it would
	 * leave the screen showing stale rows.
	 */
	private List<PurchaseOrder> mList;
	private EditText searchWine;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_purchase_order);
		AppManager.getAppManager().addActivity(this);
		initToolbar();
		initView();
		new WebServiceClient().listPurchaseOrderPost(handler);
	}

	private void initView() {
		mList = new ArrayList<>();
		searchWine = findViewById(R.id.search_wine);
		// Starts non-focusable so the keyboard does not come up on its own; a tap makes it
		// focusable and opens the keyboard.
		searchWine.setFocusable(false);
		searchWine.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				KeyboardUtils.openKeyBoard(searchWine, StockPurchaseOrderActivity.this);
				KeyboardUtils.setFocusableAndShowKeyboard(StockPurchaseOrderActivity.this,searchWine);
				// Puts the cursor after the existing text.
				searchWine.setSelection(searchWine.getText().length());
			}
		});
		searchWine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs.
				return false;
			}
		});
		searchWine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Losing focus makes the field non-focusable again, so only another tap brings
					// the keyboard back.
					searchWine.setFocusable(false);
				}
			}
		});
		searchWine.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				// Runs the local query on every edit, one query per keystroke, and replaces the
				// list contents with its result.
				List<PurchaseOrder>purchaseOrders = DaoManager.getPurchaseOrderHelper().listPurchaseOrderLike(name);
				mList.clear();
				mList.addAll(purchaseOrders);
				adapter.notifyDataSetChanged();
				SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
			}
		});

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		adapter = new StockPurchaseOrderAdapter(this, mList);
		adapter.setOnItemClickListener((id) -> {
			Intent intent = new Intent(StockPurchaseOrderActivity.this, StockInActivity.class);
			// The stock-in screen reads the order by this extra name, "purchaseOrderId".
			intent.putExtra("purchaseOrderId", id);
			startActivity(intent);
		});
		recyclerView.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
	}
	@Override
	protected void onSuccessFromRequest(String result) {
		LogUtils.d4k("stockPurchaseLog-1-"+result);
		// Only success triggers a reload; until then the list is empty unless a search has filled
		// it.
		initData();
	}

	private void initData() {
		mList.clear();
		// Shows every stored order, ignoring any text already typed in the search field.
		List<PurchaseOrder>purchaseOrders = DaoManager.getPurchaseOrderHelper().listAllPurchaseOrder();
		mList.addAll(purchaseOrders);
		adapter.notifyDataSetChanged();
		SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
	}
	@Override
	protected void onAdditionalFromRequest() {

	}

	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
		initToolbar("進貨單列表", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(StockPurchaseOrderActivity.this);
				AppManager.getAppManager().finishActivity();
			}
		});
	}
}
