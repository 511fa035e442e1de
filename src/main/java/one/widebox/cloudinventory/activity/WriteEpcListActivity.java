/*
 * Lists the EPC tags for the SKU passed in the launching intent and opens a details screen for the
 * chosen tag. onCreate builds the ListView and its adapter around the list field, and the adapter
 * holds that list by reference. This lets onResume refill the same list and call
 * notifyDataSetChanged to redraw. On every resume the rows are rebuilt from the products stored
 * under the SKU, plus one extra entry that carries a fixed new EPC and a NEW status. The adapter
 * reports inner row clicks to itemClick, the menu shows the row count, and the home button goes
 * back.
 */
package one.widebox.cloudinventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.WriteEpcListAdapter;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.dtos.WriteEpcDisplayDto;
import one.widebox.cloudinventory.entities.Product;
import one.widebox.cloudinventory.widget.WriteEpcList2;

public class WriteEpcListActivity extends ProtectedActivity implements WriteEpcListAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener {

    /**
     * Backing rows shared with writeEpcListAdapter. The list must be changed in place rather than
     * replaced, or the adapter keeps showing the old instance.
     */
    private List<WriteEpcDisplayDto> list;
    private WriteEpcListAdapter writeEpcListAdapter;
    private String sku;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_epc_list);
        // This is read before the views are set up because the search widget and onResume both use
        // it. A missing extra leaves it null.
        sku = getIntent().getStringExtra("sku");
        AppManager.getAppManager().addActivity(this);

        initToolbar();
        list = new ArrayList<>();
        ListView listView = findViewById(R.id.write_epc_list_view);
        WriteEpcList2 searchList = findViewById(R.id.write_epc_view);
        searchList.setCommodityText(sku);
        writeEpcListAdapter = new WriteEpcListAdapter(this, list, false);
        // Clicks on inner parts of a row arrive at itemClick below.
        writeEpcListAdapter.setOnInnerItemOnClickListener(this);
        listView.setAdapter(writeEpcListAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        initToolbar("標籤列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared first so that coming back from the details screen does not append a
        // second copy of every row. It is rebuilt from the database each time.
        list.clear();
        //查询对应的商品
        List<Product> products = DaoManager.getProductHelper().listProductBySkuCode(sku);
        // One row is added per product with the SKU, and only oldEpc is set on it. With two
        // products the list ends up with three rows, the last being the entry added below.
        for (Product product : products) {
            WriteEpcDisplayDto dto = new WriteEpcDisplayDto();
            dto.setOldEpc("");
            list.add(dto);
        }
        WriteEpcDisplayDto dto = new WriteEpcDisplayDto();
        dto.setOldEpc("");
        dto.setNewEpc("123456789");
        dto.setLocalStatus("NEW");
        list.add(dto);
        writeEpcListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSuccessFromRequest(String message) {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.write_list_epc_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_count);
        // The title uses the row count at the moment the menu is built. For example, three rows
        // give 數量：3.
        item.setTitle("數量：" + list.size());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void itemClick(View v) {
        // The row position comes from the clicked view's tag, which must hold an Integer index
        // into list.
        int pos = (Integer) v.getTag();
        WriteEpcDisplayDto dto = list.get(pos);
        String localStatus = dto.getLocalStatus();
        // A row whose status equals the literal VAILD is refused with a toast. Every other status,
        // including NEW and null, opens the details screen with that row's new EPC.
        if ("VAILD".equals(localStatus)) {
            Toast.makeText(this, "已寫入，請選擇其他標籤。", Toast.LENGTH_SHORT).show();
        } else {
            String epc = dto.getNewEpc();
            Intent intent = new Intent(this, WriteEpcDetailsActivity.class);
            intent.putExtra("new_epc", epc);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes back through onBackPressed, and the return below reports the event as
                // handled. Other items fall through to the superclass.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
