/*
 * Drawer fragment with a camera button and a language button whose clicks close the drawer and
 * then notify the host activity through CameraDrawerCallbacks, which the activity must implement.
 * The host calls setUpDrawerToggle with the container id, its DrawerLayout and its toolbar; this
 * stores the layout, builds the toggle, opens the drawer for a user who has not learned it yet,
 * and registers the toggle as drawer listener. The toggle then drives the options menu: the global
 * menu is inflated only while the drawer is open, and menu presses go to the toggle first.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.LayoutIds;
import app.core.MenuIds;
import app.core.ViewIds;
import app.core.main.settings.Settings;

/**
 * Fragment that manages the drawer interactions.
 */
public class CameraDrawerFragment extends BaseDrawerFragment {

    /**
     * Set in onAttach and cleared in onDetach; the click handlers call it, so they rely on the
     * fragment being attached.
     */
    private CameraDrawerCallbacks callbacks;

    public interface CameraDrawerCallbacks {
        void onCameraDrawerClick();
        void onShowKeyboardList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails when the host activity does not implement the interface, and the failure
        // is rethrown with a clearer message.
        try{
            callbacks = (CameraDrawerCallbacks) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement CamerDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // drawerToggle is only assigned in setUpDrawerToggle, so a configuration change before
        // that call throws a NullPointerException.
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // drawerLayout is null until setUpDrawerToggle runs; the global menu appears only while
        // the drawer is open.
        if(drawerLayout != null && isDrawerOpen()){
            inflater.inflate(MenuIds.global_menu,menu);
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned root becomes the fragment's
        // view.
        RelativeLayout root = (RelativeLayout) inflater.inflate(LayoutIds.camera_drawer, container,false);

        cameraButton = (ImageButton) root.findViewById(ViewIds.imageView);
        languageButton = (ImageButton) root.findViewById(ViewIds.language_changer);

        // Backgrounds and icons come from the shared Settings instance rather than from the
        // layout.
        cameraButton.setBackground(Settings.sharedInstance().buttonBackground);
        cameraButton.setImageResource(Settings.sharedInstance().cameraIcon);
        languageButton.setBackground(Settings.sharedInstance().buttonBackground);
        languageButton.setImageResource(Settings.sharedInstance().languageIcon);

        cameraButton.setOnClickListener(view -> onCameraClicked(view));

        languageButton.setOnClickListener(view -> onKeyboardClicked(view));

        // A tap on the drawer's empty area just closes it.
        root.setOnClickListener(view -> onDrawerLayoutClicked(view));

        return root;
    }

    private void onCameraClicked(View view) {
        // Closes the drawer first, then hands the camera action to the host.
        closeDrawer();
        callbacks.onCameraDrawerClick();
    }

    private void onKeyboardClicked(View view) {
        closeDrawer();
        callbacks.onShowKeyboardList();
    }

    private void onDrawerLayoutClicked(View view) {
        closeDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not hold it.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle consumes the toolbar's drawer-button press; any other item falls through to
        // default handling.
        if(drawerToggle.onOptionsItemSelected(menuItem)){
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public ActionBarDrawerToggle setUpDrawerToggle(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Must come before setUpToggle, which builds the toggle on the drawerLayout field.
        setFragmentContainerView(fragmentId, drawerLayout);
        drawerToggle = setUpToggle(toolbar);
        // On first use nothing is stored under camera_drawer_learned, the flag is false, and the
        // drawer opens so the user sees it.
        if (!cameraDrawerLearned && !drawerOpenedOnce) {
            this.drawerLayout.openDrawer(drawerView);
        }
        // Posting defers syncState until after the layout pass, so the toolbar icon matches the
        // drawer's actual state.
        this.drawerLayout.post(() -> syncDrawerState());
        this.drawerLayout.addDrawerListener(drawerToggle);
        return drawerToggle;
    }

    private void syncDrawerState(){
        drawerToggle.syncState();
    }

    /**
     * Marks the camera drawer as learned without it being opened, under the same key as the toggle
     * callback, so later setups skip the automatic open.
     */
    public void userLearnedDrawer(){
        cameraDrawerLearned = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putBoolean("camera_drawer_learned", true).apply();
    }
}
