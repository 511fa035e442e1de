/*
 * Keeps a sales or stock sheet of scanned EPC codes grouped by product barcode and shows the
 * groups in sorted order. refreshList resolves each EPC through DaoManager and updates the
 * insertion-ordered displayDtos via map. It then rebuilds sortedDisplayDtos, the list the adapter
 * holds, so displayDtos is never shown directly. A row click hands the listener that row's EPCs,
 * name and barcode. getData turns the recorded EPC sequence back into ProductEPCRequestDto objects
 * with a fresh database lookup per EPC.
 */
package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListSalesAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.dtos.ProductEPCRequestDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

/**
 * 庫存單（銷售單）,可刷新自體,傳遞event
 */

public class TagRealSalesList extends LinearLayout {

    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;
    private RealListSalesAdapter mRealListAdapter;
    /**
     * Indexes into displayDtos, the insertion-ordered rows; sortedDisplayDtos is a sorted copy
     * rebuilt from it.
     */
    private Map<String, Integer> map;
    /**
     * Read from the "preferences_menuStatus" preference, default true, and handed to the adapter
     * at construction. refreshList stores later values here.
     */
    private boolean menuStatus;

    /**
     * Placeholder row with the text "無記錄", recreated by dataClear.
     */
    private DisplayDto notDataDto;
    /**
     * 顯示內容
     */
    private List<DisplayDto> displayDtos;
    private List<DisplayDto> sortedDisplayDtos;
    /**
     * Every EPC passed to refreshList, in order and with repeats. getData builds its result from
     * this list.
     */
    private List<String> epcs;

    public TagRealSalesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealSalesList(Context context) {
        super(context);
        initContext(context);
    }

    private void init() {
        map = new HashMap<>();
        epcs = new ArrayList<>();
        displayDtos = new ArrayList<>();
        sortedDisplayDtos = new ArrayList<>();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        // The placeholder goes into displayDtos only, so nothing shows until the first refreshList
        // copies it into sortedDisplayDtos.
        displayDtos.add(notDataDto);
    }

    private void initContext(Context context) {
        mContext = context;


        LayoutInflater.from(context).inflate(R.layout.tag_real_count_list, this);

        init();

        /**
         * Bind the ListView
         */
        ListView mTagRealList = findViewById(R.id.tag_real_list_view);
        // The preference is read through the application context, not the view's own context.
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        mRealListAdapter = new RealListSalesAdapter(mContext, sortedDisplayDtos, menuStatus);
        mTagRealList.setAdapter(mRealListAdapter);

        mTagRealList.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnItemSelectedListener != null) {
                int size = sortedDisplayDtos.size();
                // Rows are mapped back from the end. With 3 rows, position 0 reads
                // sortedDisplayDtos[2] and position 2 reads sortedDisplayDtos[0].
                DisplayDto displayDto = sortedDisplayDtos.get(size - position - 1);
                String sku = displayDto.getSku();
                String name = displayDto.getName();
                List<String> rowEpcs = displayDto.getEpcs();

                // The cast holds for rows built by refreshList, which always create their EPC list
                // as an ArrayList.
                mOnItemSelectedListener.onItemSelected((ArrayList<String>) rowEpcs, name, sku);
            }
        });
    }

    /*sales*/
    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<String> epcList, String name, String sku);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Example: on a fresh list, EPCs A and B of one barcode plus C of another leave displayDtos as
     * [placeholder, row(num 2, [A, B]), row(num 1, [C])]. The sorted copy then holds the same
     * three rows in DisplayDto's order.
     */
    public final void refreshList(String epc, boolean menuStatus) {
        this.menuStatus = menuStatus;
        ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epc);
        Long productId = productEPC.getProductId();
        Product product = DaoManager.getProductHelper().findProduct(productId);
        String sku = product.getBarcode();
        String name = product.getName();
        epcs.add(epc);

        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto displayDto = displayDtos.get(index);
            Integer num = displayDto.getNum();
            num++;
            displayDto.setNum(num);
            displayDto.getEpcs().add(epc);
        } else {
            List<String> rowEpcs = new ArrayList<>();
            rowEpcs.add(epc);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(rowEpcs);
            map.put(sku, displayDtos.size());
            displayDtos.add(dto);
        }

        // Sorting a copy leaves displayDtos in insertion order, so the indexes in map stay valid
        // while the shown order follows DisplayDto's natural ordering.
        sortedDisplayDtos.clear();
        sortedDisplayDtos.addAll(displayDtos);
        // Requires DisplayDto to be Comparable. The placeholder row is sorted together with the
        // product rows, since it sits in displayDtos.
        Collections.sort(sortedDisplayDtos);

        mRealListAdapter.notifyDataSetChanged();
    }

    public void dataClear() {
        // Clears in place so the adapter keeps its list. Afterwards sortedDisplayDtos is empty and
        // only displayDtos holds the placeholder.
        map.clear();
        epcs.clear();
        displayDtos.clear();
        sortedDisplayDtos.clear();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        map.put("無記錄", displayDtos.size());
        displayDtos.add(notDataDto);
        mRealListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list on each call, empty when nothing was scanned. A repeated EPC yields
     * repeated entries, since one entry is made per recorded scan.
     */
    public List<ProductEPCRequestDto> getData() {
        List<ProductEPCRequestDto> list = new ArrayList<>();
        for (int i = 0; i < epcs.size(); i++) {
            ProductEPCRequestDto dto = new ProductEPCRequestDto();
            ProductEPC productEPC = DaoManager.getProductEPCHelper().findProductEPCByCode(epcs.get(i));
            dto.setProductEPCId(productEPC.getId());
            dto.setProductId(productEPC.getProductId());
            dto.setCode(productEPC.getCode());
            // Logs each looked-up ProductEPC at debug level.
            LogUtils.d("CreateStocktakingLog-2s=" + productEPC.toString());
            list.add(dto);
        }
        return list;
    }

}
