/*
 * Base class for fragments that show short toasts; displayToast drops the message when the
 * fragment has no activity attached.
 */
package app.core.main.favorites;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FavoritesBaseFragment extends Fragment {

    protected void displayToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
