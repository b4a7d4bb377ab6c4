/*
 * Connects the main activity to its model. Attaching a model with setModel immediately pulls the
 * navigation items, asks the view to build the drawer, and shows the default fragment. Drawer
 * selections then come through onDrawerListItemSelected, which maps each position to opening a
 * fragment, a toast, a feedback email or app sharing. setModel must run before any selection,
 * because the title lookup reads the list that loadData fills.
 */
package church.project.dailybible.app.main;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import church.project.dailybible.app.Introduce.IntroduceFragment;
import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.model.NavigateItem;
import church.project.dailybible.utils.Utilities;

import java.util.ArrayList;

public class MainPresenter implements MVP_Main.ProvidedPresenterOps, MVP_Main.RequiredPresenterOps {

    private MVP_Main.RequiredViewOps   mView;

    private MVP_Main.ProvidedModelOps  mModel;

    private ArrayList<NavigateItem> mNavigateArray;

    /**
     * Constructor for this class.
     */
    public MainPresenter(MVP_Main.RequiredViewOps view) {
        mView = view;
    }

    /**
     * Set the Model and load the navigation data from it.
     */
    public void setModel(MVP_Main.ProvidedModelOps model) {
        mModel = model;
        // Loading inside setModel means the view is fully set up as soon as the model is attached,
        // with no separate start call.
        loadData();
    }

    /**
     * Get the navigation items from the Model, build the drawer in the View
     * and show the default fragment.
     */
    private void loadData() {

        mNavigateArray = mModel.getDataForNavigateList();
        mView.createDrawerLayout(mNavigateArray);
        mView.loadDefaultFragment();
    }

    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }


    /*
    *
    * DrawerLayout selection translate
    *
    * */

    @Override
    public void onDrawerListItemSelected(int position) {

        // A placeholder that is replaced only for positions 0 and 4, the positions that change the
        // page.
        Fragment fragment = new Fragment();

        switch (position) {
            case 0:
                fragment = LectureFragment.newInstance();
                Utilities.replaceFragment(fragment, getActivityContext());
                break;
            case 1:
                Toast.makeText(getActivityContext(), "Tính năng đang phát triển.", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The subject carries the device manufacturer and model, so feedback emails
                // identify the device.
                String subject = "Học Biết Chúa Mỗi Ngày - Android: Góp ý và báo lỗi" +
                                " - From " + Build.MANUFACTURER + " " + Build.MODEL;
                Utilities.sendEmail(getActivityContext(), "feedback@mail.example", subject);
                break;
            case 3:
                // Sharing runs only with a connection; otherwise a toast explains why nothing
                // happens.
                if (Utilities.hasConnection(getActivityContext())) {
                    Utilities.shareMyApp(getActivityContext());
                } else {
                    Toast.makeText(getActivityContext(), "Vui lòng kết nối Internet để sử dụng tính năng này.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                fragment = IntroduceFragment.newInstance();
                Utilities.replaceFragment(fragment, getActivityContext());
                break;
            default:
                break;
        }
        // Only the items that show a page of their own change the title.
        if (position == 0 || position == 4) {
            // Requires the navigation list to hold at least five items in drawer order. For
            // example, position 4 takes its title from mNavigateArray.get(4).
            mView.setCurrentNavigateTitle(mNavigateArray.get(position).getName());
        }
    }
}
