/*
 * Finds one tag among a product's EPCs passed from the sales screen. Each row holds an EPC with an
 * on/off status, and switching a row on starts chained real-time inventory rounds of repeat count
 * 2. A read of the selected EPC sets the music stream volume and plays a beep. Rounds restart
 * through mReaderCall while searchStatus is true. The callback is registered in onResume and
 * removed in onPause, and onResume also restarts a running search.
 */
package one.widebox.cloudinventory.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import java.util.ArrayList;
import java.util.List;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.adapter.SearchAdapter;
import one.widebox.cloudinventory.dtos.SearchDisplayDto;
import one.widebox.cloudinventory.widget.SearchsList;

/**
 * 搜索界面：按信号强度调整提示音量
 */
public class SearchActivity extends AppCompatActivity implements SearchAdapter.InnerItemOnclickListener, AdapterView.OnItemClickListener {

    private Context mContext;

    /**
     * True while some row is switched on; it decides whether finished rounds chain on.
     */
    private boolean searchStatus;
    private ListView mTagRealList;
    private List<SearchDisplayDto> list;
    private SearchAdapter detailsAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * The EPC of the row switched on last, cleared when a row is switched off.
     */
    private String selected = "";

    private final ReaderCall mReaderCall = new ReaderCall() {
        @Override
        public void onSuccess(byte cmd, final DataParameter params) {
            if (!isDestroyed()) {
                SearchActivity.this.runOnUiThread(() -> {
                    //单次寻找，和实时寻找都会进来
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                if (!isDestroyed()) {
                                    // The next round starts only while a search is on, so
                                    // switching the row off ends the chain after the current
                                    // round.
                                    if (searchStatus) {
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

                SearchActivity.this.runOnUiThread(() -> {
                    //单次寻找，和实时寻找都会进来
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            SearchActivity.this.runOnUiThread(() -> {
                                if (state == 1) {
                                    String epc = tag.getString("tag_epc").replace(" ", "");

                                    // Reads of other tags are ignored, so only the chosen tag
                                    // makes a sound.
                                    if (selected.equals(epc)) {
                                        // RSSI above 65 sets volume 7, 46 to 65 sets 5, and 45
                                        // or below sets 3.
                                        Integer tag_rssi = Integer.valueOf(tag.getString("tag_rssi"));
                                        // For example, RSSI 70 sets volume 7, 50 sets 5 and 40
                                        // sets 3. The volume follows the latest read of the
                                        // selected tag.
                                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        if (tag_rssi > 65) {
                                            am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                        } else if (tag_rssi <= 65 && tag_rssi > 45) {
                                            am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                        } else if (tag_rssi <= 45) {
                                            am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                        }
                                        // Each matching read plays the beep, so more matching
                                        // reads give more beeps.
                                        mediaPlayer.start();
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
                SearchActivity.this.runOnUiThread(() -> {
                    if (cmd == -119 || cmd == -117) {
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {
                                // A failed round also starts the next one while the search is on.
                                if (searchStatus) {
                                    startInventory();
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The intent must carry "epcs" as a serializable List<String>, as SalesActivity sets it,
        // because the loop below reads its size.
        List<String> epcs = (List<String>) getIntent().getSerializableExtra("epcs");
        String name = getIntent().getStringExtra("name");
        String sku = getIntent().getStringExtra("sku");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(sku + " 搜索");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mContext = this;
        list = new ArrayList<>();
        searchStatus = false;
        // The beep player is created once here and released in onDestroy.
        mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);
        // Volume keys change the music stream, the same stream that RSSI readings set.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mTagRealList = findViewById(R.id.search_list_view);
        SearchsList searchsList = findViewById(R.id.search_view);

        searchsList.setCommodityText(name);

        // Every row starts switched off, so nothing is searched until the user picks a row.
        for (int i = 0; i < epcs.size(); i++){
            SearchDisplayDto dto = new SearchDisplayDto();
            dto.setEpc(epcs.get(i));
            dto.setStatus(false);
            list.add(dto);
        }

        detailsAdapter = new SearchAdapter(mContext, list, false);

        detailsAdapter.setOnInnerItemOnClickListener(this);

        mTagRealList.setAdapter(detailsAdapter);
        mTagRealList.setOnItemClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        RFIDManager.getInstance().getHelper().registerReaderCall(mReaderCall);
        // The rounds stop reaching this screen while it is paused, so a running search starts
        // again here.
        if (searchStatus) {
            startInventory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RFIDManager.getInstance().getHelper().unregisterReaderCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Frees the player created in onCreate.
            mediaPlayer.release();
        }
    }

    /**
     * Asks the reader for one real-time inventory with repeat count 2. The sales screen uses 15.
     */
    public void startInventory() {
        byte nRepeat = (byte) (2);
        RFIDManager.getInstance().getHelper().realTimeInventory(nRepeat);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Other rows are not switched off here. Turning on a second row replaces selected and starts
     * another round, and turning off any row clears selected and stops the chain.
     */
    @Override
    public void itemClick(View view) {
        if (view.getId() == R.id.status_text) {
            // The row position is read from the clicked view's tag as an Integer.
            int position = (int) view.getTag();

            SearchDisplayDto dto = list.get(position);
            boolean status = dto.isStatus();

            dto.setStatus(!status);
            detailsAdapter.notifyDataSetChanged();

            // status is the value before the switch, so false means the row has just been switched
            // on.
            if (!status) {
                searchStatus = true;
                selected = dto.getEpc();
                startInventory();
            } else {
                selected = "";
                searchStatus = false;
            }
        }
    }
}
