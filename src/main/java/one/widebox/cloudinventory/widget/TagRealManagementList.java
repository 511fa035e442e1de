/*
 * Displays scanned RFID EPC codes as one row per product barcode, each row with a count and the
 * EPCs it holds. refreshList resolves an EPC to its ProductEPC and then its Product through
 * DaoManager. It then bumps the matching row, found through map, or appends a new one. The adapter
 * is built on the same displayDtos list, so notifyDataSetChanged redraws it in place. Item clicks
 * are forwarded unchanged to an optional listener, and getData exposes the raw EPC sequence.
 */
package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;

/**
 * 倉庫管理頁commodityList,可刷新自體,傳遞event
 */

public class TagRealManagementList extends LinearLayout {

    private ListView mTagRealList;
    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;
    private RealListCountAdapter mRealListAdapter;
    /**
     * Barcode to row index in displayDtos. Rows are only appended, never moved, so a stored index
     * stays valid until the collections are reset.
     */
    private Map<String, Integer> map;
    /**
     * Every EPC passed to refreshList, in call order. Nothing checks for repeats, so scanning the
     * same tag twice records it twice.
     */
    private List<String> scannedEpcs;
    private List<DisplayDto> displayDtos;

    public TagRealManagementList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealManagementList(Context context) {
        super(context);
        initContext(context);
    }

    /**
     * Replaces all three collections with new ones rather than clearing them, then puts the
     * placeholder row at index 0 under the key "無記錄" so the list never starts empty.
     */
    private void init() {
        map = new HashMap<>();
        scannedEpcs = new ArrayList<>();
        displayDtos = new ArrayList<>();
        DisplayDto notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);
    }

    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tag_real_count_list, this);

        // Must run before the adapter is created, because the adapter is handed the displayDtos
        // list that init builds.
        init();

        /**
         * Bind the ListView
         */
        mTagRealList = findViewById(R.id.tag_real_list_view);
        mRealListAdapter = new RealListCountAdapter(mContext, displayDtos, true);
        mTagRealList.setAdapter(mRealListAdapter);

        mTagRealList.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(view, position, id);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position, long id);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The flag is not read. The call only redraws the current rows.
     */
    public void refreshItem(Boolean itemStatus) {
        mRealListAdapter.notifyDataSetChanged();
    }

    /**
     * Example: EPCs A then B of the same product, on a fresh list, first append a row at index 1
     * (the placeholder holds 0) with num 1 and epcs [A]. The second finds map entry 1 and leaves
     * num 2, epcs [A, B].
     */
    public final void refreshList(String epc, boolean menuStatus) {
        ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
        Long productId = productEPC.getProductId();
        Product product = DaoManager.getProductHelper().findProduct(productId);
        String sku = product.getBarcode();
        String name = product.getName();
        scannedEpcs.add(epc);

        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto displayDto = displayDtos.get(index);
            Integer num = displayDto.getNum();
            num++;
            displayDto.setNum(num);
            displayDto.getEpcs().add(epc);
        } else {
            List<String> epcs = new ArrayList<>();
            epcs.add(epc);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setId(product.getId());
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(epcs);
            map.put(sku, displayDtos.size());
            displayDtos.add(dto);
        }
        mRealListAdapter.notifyDataSetChanged();
    }

    /*Filtration and sorting，過濾排序,1*/
    public void filter1(boolean menuStatus) {
        // Only passes the flag to the adapter and redraws. No rows are removed or reordered here,
        // and filter2 does the same.
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    /*Filtration and sorting，過濾排序,2*/
    public void filter2(boolean menuStatus) {
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    public void dataClear() {
        // init() swaps in new collections instead of clearing them, so a list obtained earlier
        // from getData keeps the old EPCs. The adapter's list is refilled in place from them.
        List<DisplayDto> shown = displayDtos;
        init();
        shown.clear();
        shown.addAll(displayDtos);
        // Points the field back at the adapter's list, so later refreshList calls edit the rows
        // that are actually shown.
        displayDtos = shown;
        mRealListAdapter.notifyDataSetChanged();
    }

    public List<String> getData() {
        return scannedEpcs;
    }
}
