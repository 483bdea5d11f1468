/*
 * Holds the shared drawer state for a drawer fragment: the DrawerLayout and the drawer view it
 * controls, the two buttons a subclass inflates, and two "learned" flags read from default shared
 * preferences in onCreate. A subclass must call setFragmentContainerView before openDrawer,
 * closeDrawer or the lock-mode setters, because those use drawerLayout directly; only isDrawerOpen
 * copes with a missing layout. setUpToggle builds an ActionBarDrawerToggle whose open callback
 * marks the opened drawer as learned, in memory and in preferences, and whose open and close
 * callbacks rebuild the activity's options menu.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.StringIds;
import app.core.ViewIds;

/**
 * Base drawer fragment that manages the drawer interactions.
 */
public class BaseDrawerFragment extends Fragment {

    protected ImageButton cameraButton;
    protected ImageButton languageButton;
    protected DrawerLayout drawerLayout;
    /**
     * Checked together with cameraDrawerLearned before the drawer is opened automatically during
     * setup.
     */
    protected boolean drawerOpenedOnce;
    /**
     * True once the camera drawer has been opened; loaded in onCreate and set by the toggle's open
     * callback under the same preference key.
     */
    protected boolean cameraDrawerLearned;
    protected boolean navigationDrawerLearned;
    protected ActionBarDrawerToggle drawerToggle;
    protected View drawerView;

    /**
     * Passes the lock mode straight to the DrawerLayout, so setFragmentContainerView must have run
     * first.
     */
    void setDrawerLockMode(int lockMode){
        drawerLayout.setDrawerLockMode(lockMode);
    }

    void applyDrawerLockMode(int lockMode){
        drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * Closes every drawer in the layout, but only when drawerView itself is open.
     */
    public void closeDrawer() {
        if(isDrawerOpen()) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Returns false before setFragmentContainerView has stored a layout.
     */
    public boolean isDrawerOpen() {
        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false when nothing is stored, so a fresh install treats both
        // drawers as unlearned.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        cameraDrawerLearned = sp.getBoolean("camera_drawer_learned", false);
        navigationDrawerLearned = sp.getBoolean("navigation_drawer_learned", false);
    }

    /**
     * Opens the left-gravity drawer, which is not looked up through drawerView.
     */
    public void openDrawer() {
        if (!isDrawerOpen()) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    protected void setFragmentContainerView(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the id up in the activity's view tree, not this fragment's, so the container must
        // be part of the activity layout.
        this.drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    public ActionBarDrawerToggle setUpToggle(Toolbar toolbar) {
        return new ActionBarDrawerToggle(getActivity(),drawerLayout,toolbar,StringIds.navigation_drawer_open,StringIds.navigation_drawer_close){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would return null.
                if(!isAdded()){return;}
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if(!isAdded()){return;}
                int id = drawerView.getId();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Matches the opened drawer by its view id to decide which flag to update; other
                // ids update neither flag.
                if(id == ViewIds.camera_drawer_fragment_container){
                    if(!cameraDrawerLearned){
                        cameraDrawerLearned = true;
                        // Writes only on the first open, so later opens cause no preference
                        // writes.
                        sp.edit().putBoolean("camera_drawer_learned", true).apply();
                    }
                }
                else if(id == ViewIds.navigation_drawer_fragment_container){
                    if(!navigationDrawerLearned){
                        navigationDrawerLearned = true;
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                }
                // Clears any animation on the language button once a drawer has been opened.
                if(languageButton != null) {
                        languageButton.setAnimation(null);
                }
                // Rebuilds the menu so onCreateOptionsMenu sees the new open state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
    }
}
