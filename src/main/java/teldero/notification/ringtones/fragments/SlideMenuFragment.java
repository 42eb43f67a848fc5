/*
 * Builds the navigation drawer's menu and launches the chosen screen. newInstance stores the host
 * screen's ID and the drawer. The ID survives recreation through onSaveInstanceState and onCreate,
 * and onCreateView looks the drawer up again if it is lost. A tap on the current screen's entry
 * only closes the drawer; any other tap closes it and starts the entry's activity 400 ms later on
 * the main thread.
 */
package teldero.notification.ringtones.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.activity.CreateRingtones;
import teldero.notification.ringtones.activity.DownloadsActivity;
import teldero.notification.ringtones.activity.FavoriteActivity;
import teldero.notification.ringtones.activity.HomeActivity;
import teldero.notification.ringtones.activity.ProfileActivity;
import teldero.notification.ringtones.activity.UploadListActivity;
import teldero.notification.ringtones.adapters.AdapterSlideMenu;
import teldero.notification.ringtones.struct.MenuStruct;

public class SlideMenuFragment extends Fragment {

    /**
     * Menu entry IDs, compared with the host screen's ID to find the current entry; ID_SETTINGS
     * has no entry in the list built in onCreateView.
     */
    public static final int ID_HOME = 0;
    public static final int ID_DOWNLOADS = 1;
    public static final int ID_FAVORITES = 2;
    public static final int ID_PROFILE = 3;
    public static final int ID_UPLOAD = 4;
    public static final int ID_CREATE = 5;
    public static final int ID_SETTINGS = 6;

    private static final String KEY_CONTENT_ID = "ID";

    private DrawerLayout mDrawerLayout;
    /**
     * ID of the screen hosting this menu, set only by newInstance or restored state; otherwise it
     * stays 0, which equals ID_HOME.
     */
    private int ID;
    public AdapterSlideMenu mAdapter;
    public ListView menu;

    /**
     * id is the ID of the screen that hosts this menu. The adapter receives it as well.
     */
    public static SlideMenuFragment newInstance(int id, DrawerLayout drawerLayout) {
        SlideMenuFragment slideMenuFragment = new SlideMenuFragment();
        // These fields are set directly rather than through arguments, so they are lost on
        // recreation unless restored elsewhere in this class.
        slideMenuFragment.ID = id;
        slideMenuFragment.mDrawerLayout = drawerLayout;
        return slideMenuFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the fragment with the no-arg constructor, so the ID comes back from
        // the saved state.
        if (savedInstanceState != null) {
            ID = savedInstanceState.getInt(KEY_CONTENT_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT_ID, ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_menu, container, false);
        // A recreated fragment finds the drawer in the hosting activity.
        if (mDrawerLayout == null)
            mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        // List positions equal entry indexes, which the click listener relies on. The list is
        // final so the listener and the delayed Runnable can read it.
        final List<MenuStruct> list = new ArrayList<>();
        list.add(new MenuStruct(ID_HOME, getString(R.string.home), R.drawable.ic_menu_home, HomeActivity.class));
        list.add(new MenuStruct(ID_DOWNLOADS, getString(R.string.downloads), R.drawable.ic_menu_downloads, DownloadsActivity.class));
        list.add(new MenuStruct(ID_FAVORITES, getString(R.string.favorites), R.drawable.ic_menu_favorites, FavoriteActivity.class));
        list.add(new MenuStruct(ID_PROFILE, getString(R.string.profile), R.drawable.ic_menu_profile, ProfileActivity.class));
        list.add(new MenuStruct(ID_UPLOAD, getString(R.string.upload), R.drawable.ic_menu_upload, UploadListActivity.class));
        list.add(new MenuStruct(ID_CREATE, getString(R.string.create), R.drawable.ic_menu_create, CreateRingtones.class));

        mAdapter = new AdapterSlideMenu(getActivity(), list, ID);

        menu = (ListView) view.findViewById(R.id.SLIDE_MENU);
        menu.setAdapter(mAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Selecting the current screen starts nothing.
                if (list.get(position).ID == ID) {
                    mDrawerLayout.closeDrawers();
                    return;
                }

                // Open the selected screen after the drawer has started closing
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every entry built above has a class, so the toast branch is taken only
                        // for entries made with the three-argument MenuStruct constructor.
                        if (list.get(position).cls != null) {
                            Intent intent = new Intent(getActivity(), list.get(position).cls);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // CLEAR_TOP finishes the activities above an existing instance of the
                            // target and brings that instance forward; NO_ANIMATION suppresses the
                            // transition.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else
                            Toast.makeText(getActivity(), "Â ðàçðàáîòêå", Toast.LENGTH_SHORT).show();
                    }

                }, 400);
                try {
                    // Errors from closing the drawer are swallowed, and the navigation already
                    // posted still runs.
                    mDrawerLayout.closeDrawers();
                } catch (Throwable e) {
                }
            }
        });

        return view;
    }
}
