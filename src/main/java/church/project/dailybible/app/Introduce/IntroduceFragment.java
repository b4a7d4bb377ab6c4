/*
 * Shows one TextView holding the app name, a fixed description and a version label with
 * BuildConfig.VERSION_NAME, separated by blank lines.
 */
package church.project.dailybible.app.Introduce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import church.project.dailybible.BuildConfig;
import church.project.dailybible.R;

/**
 * What the app is, and its version.
 */
public class IntroduceFragment extends Fragment {

    /**
     * The arguments bundle is empty; it is set so the fragment can be recreated by the framework
     * through its no-argument constructor.
     */
    public static IntroduceFragment newInstance() {
        Bundle args = new Bundle();
        IntroduceFragment fragment = new IntroduceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must itself be a TextView, because it is cast and returned as the
        // whole fragment view.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_introduce, container, false);
        // Pairs of "\n" put a blank line between the name, the description and the version line.
        view.setText(getString(R.string.app_name) + "\n\n"
                + "M\u1ed7i ng\u00e0y m\u1ed9t b\u00e0i h\u1ecdc Kinh Th\u00e1nh: ph\u00e2n \u0111o\u1ea1n, c\u00e2u g\u1ed1c, "
                + "c\u00e2u h\u1ecfi suy g\u1eabm, b\u00e0i gi\u1ea3ng v\u00e0 l\u1eddi c\u1ea7u nguy\u1ec7n, "
                + "c\u00f9ng l\u1ecbch \u0111\u1ecdc Kinh Th\u00e1nh trong ba n\u0103m.\n\n"
                + "Phi\u00ean b\u1ea3n " + BuildConfig.VERSION_NAME);
        return view;
    }
}
