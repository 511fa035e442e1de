package one.widebox.cloudinventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.RealListCountAdapter;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.DisplayDto;
import one.widebox.cloudinventory.dtos.StocktakingRequestDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.entities.ProductEPC;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.MyApplication;
import one.widebox.cloudinventory.internal.PreferencesUtils;

/**
 * Collects scanned EPCs, groups them into rows keyed by sku, and shows a sorted copy of those
 * rows.
 */
public class TagRealCountList extends LinearLayout {
    private Context mContext;

    private RealListCountAdapter mRealListAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;

    private Map<String, Integer> map;
    private List<String> epcs;

    /**
     * displays1 keeps insertion order, so the indices stored in map stay valid. displays2 is the
     * list the adapter shows.
     */
    private List<DisplayDto> displays1, displays2;
    private ListView mTagRealList;
    private DisplayDto notDataDto;
    private boolean menuStatus;


    public TagRealCountList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public TagRealCountList(Context context) {
        super(context);
        initContext(context);
    }

    private void init() {
        //使某事物对应其在集合中的索引存储进Map
        map = new HashMap<>();
        epcs = new ArrayList<>();
        //显示的数据集合
        displays1 = new ArrayList<>();
        //进行动态排序后展示的集合
        displays2 = new ArrayList<>();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        int size = displays1.size();
        map.put("無記錄", size);
        displays1.add(notDataDto);

    }

    private void initContext(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tag_real_count_list, this);
        init();
        mTagRealList = findViewById(R.id.tag_real_list_view);
        menuStatus = PreferencesUtils.getBoolean(MyApplication.getContext(), "preferences_menuStatus", true);
        // The adapter is bound to the displays2 object. That list is only cleared and refilled,
        // never reassigned, so the adapter keeps seeing it.
        mRealListAdapter = new RealListCountAdapter(mContext, displays2, menuStatus);
        mTagRealList.setAdapter(mRealListAdapter);
        mTagRealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mOnItemSelectedListener != null) {
                    int length = displays2.size();
                    // The row position is counted from the end of displays2. With 3 rows, position
                    // 0 picks index 2.
                    DisplayDto displayDto = displays2.get(length - arg2 - 1);
                    String sku = displayDto.getSku();
                    String name = displayDto.getName();
                    List<String> strings = displayDto.getEpcs();
                    mOnItemSelectedListener.onItemSelected((ArrayList<String>) strings, name, sku);
                }
            }
        });
    }


    //往RealListAdapter里添加数据并将所有数据排序后显示
    public final void refreshList(String epcCount, Product product, boolean isCheck) {
        // This only stores the flag. The adapter's menu status changes only through filter1 or
        // filter2.
        menuStatus = isCheck;
        // The grouping key is the product's barcode, so each product gets its own row.
        String sku = product.getBarcode();
        String name = product.getName();
        LogUtils.d("RefreshLog-" + product.toString());
        // Every EPC is appended, duplicates included. getData emits one request per entry.
        epcs.add(epcCount);
        //map集合里是否已经存那个东西
        if (map.containsKey(sku)) {
            Integer index = map.get(sku);
            DisplayDto dto = displays1.get(index);
            dto.setNum(dto.getNum() + 1);
            dto.getEpcs().add(epcCount);
        } else {
            List<String> list = new ArrayList<>();
            list.add(epcCount);
            DisplayDto dto = new DisplayDto();
            dto.setSku(sku);
            dto.setId(product.getId());
            dto.setName(name);
            dto.setNum(1);
            dto.setEpcs(list);
            //global数据集合的index即dto将存放的index
            int size = displays1.size();
            //将sku对应集合中索引存储进map
            map.put(sku, size);
            displays1.add(dto);
        }
        // The sorted view is rebuilt from scratch on every call. It shares the DisplayDto objects
        // with displays1, and the order comes from DisplayDto's own comparison.
        displays2.clear();
        displays2.addAll(displays1);
        Collections.sort(displays2);

        mRealListAdapter.notifyDataSetChanged();
    }


    //清空所有标签记录
    public void dateClear() {
        // Restores the initial state with the placeholder at index 0. displays2 stays empty until
        // the next refreshList, so the list shows no rows.
        map.clear();
        epcs.clear();
        displays1.clear();
        displays2.clear();
        notDataDto = new DisplayDto("無記錄", "無記錄");
        int size = displays1.size();
        map.put("無記錄", size);
        displays1.add(notDataDto);
        mRealListAdapter.notifyDataSetChanged();
    }

    //生成数据
    public List<StocktakingRequestDto> getData() {
        List<StocktakingRequestDto> requestDtos = new ArrayList<>();
        // The results follow scan order, with one database lookup per EPC.
        for (int i = 0; i < epcs.size(); i++) {
            StocktakingRequestDto dto = new StocktakingRequestDto();
            ProductEPC dao = DaoManager.getProductEPCHelper().findProductEPCByCode(epcs.get(i));
            dto.setProductId(dao.getProductId());
            LogUtils.d("CreateStocktakingLog-2s=" + dao.toString());
            requestDtos.add(dto);
        }
        return requestDtos;
    }

    //视图切换
    public void filter1(boolean isCheck) {
        menuStatus = isCheck;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    //视图切换
    public void filter2(boolean isCheck) {
        menuStatus = isCheck;
        mRealListAdapter.setMenuStatus(menuStatus);
        mRealListAdapter.notifyDataSetChanged();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ArrayList<String> epcCounts, String name, String sku);
    }

    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }
}
