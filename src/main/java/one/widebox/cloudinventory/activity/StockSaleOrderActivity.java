/*
 * Shows the sale-order list and lets the user filter it and open one order for stock-out. onCreate
 * builds the toolbar and views, then starts a sale-order list request through the inherited
 * handler. When onSuccessFromRequest runs, the list is reloaded from the local database rather
 * than from the result string. Typing in the search box re-queries the local database on every
 * edit, and tapping a row opens StockOutActivity with that order's id.
 */
package one.widebox.cloudinventory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.SaleOrderAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.SoftKeyBoardListener;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.entities.SaleOrder;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class StockSaleOrderActivity extends ProtectedActivity {
	private Context mContext;
	/**
	 * Backing rows for the adapter; it is cleared and refilled in place each time, never
	 * reassigned.
	 */
	private List<SaleOrder> mList;
	private SaleOrderAdapter adapter;
	/**
	 * Search box that stays non-focusable until tapped, so the keyboard does not open by itself
	 * when the screen appears.
	 */
	private EditText searchWine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_sale_order);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		
		// initView must run before the request is sent, because initData on success uses the
		// adapter that initView creates.
		initToolbar();
		initView();
		new WebServiceClient().listSaleOrderPost(handler);
	}
		
	@Override
	protected void onSuccessFromRequest(String result) {
		// The result string is ignored; the rows shown are whatever listAllSaleOrder returns from
		// the local database at this point.
		initData();
	}

	@Override
	protected void onAdditionalFromRequest() {

	}

	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
		initToolbar("銷售單列表", v -> {
			KeyboardUtils.hideKeyboard(StockSaleOrderActivity.this);
			AppManager.getAppManager().finishActivity();
		});
	}

	private void initView() {
		mList = new ArrayList<>();

		searchWine = findViewById(R.id.search_wine);
		searchWine.setFocusable(false);
		// A tap makes the box focusable, shows the keyboard and moves the cursor to the end of the
		// current text.
		searchWine.setOnClickListener(v -> {
			KeyboardUtils.openKeyBoard(searchWine,mContext);
			KeyboardUtils.setFocusableAndShowKeyboard(StockSaleOrderActivity.this,searchWine);
			searchWine.setSelection(searchWine.getText().length());
		});
		searchWine.setOnEditorActionListener((textView, actionId, keyEvent) -> false);
		// Dropping focus makes the box non-focusable again, so the next tap goes back through the
		// click listener.
		searchWine.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				searchWine.setFocusable(false);
			}
		});
		searchWine.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String search = s.toString();
				// Runs on every edit, so each keystroke issues a local listSaleOrderLike query
				// with the full current text.
				List<SaleOrder> list = DaoManager.getSaleOrderHelper().listSaleOrderLike(search);
				mList.clear();
				mList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		});

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager) ;
		adapter = new SaleOrderAdapter(this, mList);
		adapter.setOnItemClickListener(new SaleOrderAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Long id) {
				// The clicked order's id is passed as the "saleOrderId" extra.
				Intent intent = new Intent(mContext, StockOutActivity.class);
				intent.putExtra("saleOrderId", id);
				startActivity(intent);
			}
		});

		recyclerView.setAdapter(adapter);

		// Sticky full-screen mode is applied again both when the soft keyboard appears and when it
		// hides.
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
			}

			@Override
			public void keyBoardHide(int height) {
				SystemUIUtil.setStickFullScreen(getWindow().getDecorView());
			}
		});
	}

	private void initData() {
		mList.clear();
		List<SaleOrder> list = DaoManager.getSaleOrderHelper().listAllSaleOrder();
		mList.addAll(list);
		adapter.notifyDataSetChanged();
	}



}
