/*
 * Shows this device's uploaded ringtones in a list that loads more pages as the user scrolls.
 * onCreateView wires the upload button, item clicks and a scroll listener, then requests the first
 * page. addList runs an AsyncTask that fetches a range through Utils.getUploadRingtones on a
 * background thread and appends it to ringtoneList and the adapter on the UI thread. The scroll
 * listener and the task share isUpdate, curPage and start, so only one page loads at a time and
 * each page begins where the last one ended.
 */
package teldero.notification.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.activity.UploadListActivity;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class ProfileRingtoneFragment extends Fragment{

    private        ListView       listRingtones;
    private        Button         btnUpload;
    private        View           footer;
    /**
     * Every loaded ringtone in display order; the adapter only receives array copies of it, so it
     * must be copied again after each change.
     */
    private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();
    /**
     * True while a page request is pending; the scroll listener checks it so it does not start a
     * second load.
     */
    private boolean isUpdate;
    private int start = 0;
    private int num = 10;
    /**
     * Starts at -1 so the first increment in onPreExecute yields page 0 at offset 0.
     */
    private int curPage = -1;
    /**
     * How many rows from the end, footer included, the visible area may reach before the next page
     * is requested.
     */
    private int threshold = 2;
    private AdapterRingtones adapterRingtones;


    public static ProfileRingtoneFragment newInstance(){
        return new ProfileRingtoneFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_ringtone, container, false);

        listRingtones = (ListView) view.findViewById(R.id.RINGTONES_LIST);
        btnUpload = (Button) view.findViewById(R.id.RINGTONES_UPLOAD);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                final Intent openUpload = new Intent(getActivity(), UploadListActivity.class);
                startActivity(openUpload);
            }
        });

        listRingtones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Subtracting the header rows turns the list position into an index in
                // ringtoneList; the footer is added unselectable, so a click never lands past the
                // data.
                int pos = position - listRingtones.getHeaderViewsCount();
                Intent intent = new Intent(getActivity(), RingtoneViewActivity.class);
                // The record travels as a Parcelable extra, which relies on RingtonesStuct's
                // parcel methods.
                intent.putExtra("item", ringtoneList.get(pos));
                startActivity(intent);
            }
        });

        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
        // The footer is not selectable and stays until a short page is treated as the end of the
        // data.
        listRingtones.addFooterView(footer, null, false);
        listRingtones.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                // The count includes the footer row. For example, with 20 items plus the footer
                // getCount is 21, so first 14 plus 6 children gives 20, which is at least 19 and
                // triggers a load.
                int adapt = listRingtones.getCount();
                // Load the next page once scrolling stops near the end of the list
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (first + count) >= adapt - threshold &&
                        !isUpdate){
                    isUpdate = true;
                    addList();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });

        // The adapter starts with an empty array, and rows arrive later through updateList.
        adapterRingtones = new AdapterRingtones(getActivity(),
                                                ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
        listRingtones.setAdapter(adapterRingtones);

        // The flag is cleared before the first request, and onPreExecute sets it again at once.
        isUpdate = false;
        addList();

        return view;
    }

    @SuppressLint("NewApi") private void addList() {
        AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task =
                new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {
                    @Override protected void onPreExecute() {
                        isUpdate = true;
                        // Trace: the first call moves curPage from -1 to 0 and sets start to 0,
                        // fetching 20. doInBackground then bumps curPage to 1, so the second call
                        // moves it to 2 with start 20 and fetches 10. The third call gives start
                        // 30.
                        curPage++;
                        start = num * curPage;
                        super.onPreExecute();
                    }

                    @Override protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) {
                        // Returns null when the fragment is detached, and onPostExecute then skips
                        // both appending and footer removal.
                        if (getActivity() == null)
                            return null;


                        String device_id =
                                Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The first page loads twice as many items
                        RingtonesStuct[] tones = Utils.getUploadRingtones(start,
                                                                          curPage == 0 ? num * 2 : num,
                                                                          device_id,
                                                                          getActivity());
                        // The extra increment makes up for the double-size first page, so the next
                        // offset lands after all 20 items.
                        if (curPage == 0)
                            curPage++;
                        return tones;
                    }

                    @Override protected void onPostExecute(RingtonesStuct[] result) {
                        super.onPostExecute(result);
                        // Returns here when the host is gone or finishing, and in that case
                        // isUpdate is not cleared.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        if(result != null) {
                            for(int i = 0; i < result.length; i++) {
                                ringtoneList.add(result[i]);
                            }

                            if (adapterRingtones == null) {
                                adapterRingtones = new AdapterRingtones(getActivity(),
                                                                        ringtoneList.toArray(new RingtonesStuct[ringtoneList
                                                                                                        .size()]), false);
                                listRingtones.setAdapter(adapterRingtones);
                            } else
                                adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
                        }


                        // A page shorter than requested (20 at offset 0, otherwise 10) is taken as
                        // the end of the data, so the loading footer is dropped; a null result
                        // keeps the footer.
                        if (result != null && result.length < (start == 0 ? num * 2 : num)) {
                            try {
                                // Any exception from the removal is ignored.
                                listRingtones.removeFooterView(footer);
                            } catch (Exception e) {
                            }
                        }

                        isUpdate = false;
                    }
                };

        // From Honeycomb on, plain execute runs tasks one at a time in a single queue, so the
        // thread pool executor lets this fetch run alongside other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}
