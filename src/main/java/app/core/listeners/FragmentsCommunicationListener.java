package app.core.listeners;

/**
 * What the pages ask of the activity that hosts them.
 */
public interface FragmentsCommunicationListener {
    /**
     * Every method returns void. A page asks the host for something and does not wait for a
     * result.
     */
    void startImageDetection();
    void openNavigationDrawer();
    void lockOrUnLockDrawer(boolean lock);
    void onFragmentsCommunication();
    void switchToHomeFragment();
    void updateFragmentsListener();
}
