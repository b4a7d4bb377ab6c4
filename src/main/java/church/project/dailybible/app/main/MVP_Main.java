/*
 * Declares the main screen's MVP roles. The activity supplies contexts, builds the drawer and
 * reports taps. The presenter handles a chosen drawer position, and the model supplies the
 * drawer's items.
 */
package church.project.dailybible.app.main;

import android.content.Context;

import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

/**
 * The main screen's MVP contract: the activity, the presenter and the model of the drawer.
 */
public interface MVP_Main {

    interface RequiredViewOps {
        Context getAppContext();

        Context getActivityContext();

        void setCurrentNavigateTitle(String title);

        /**
         * Takes the items the model returns; NavigateRecycleViewAdapter shows them below its
         * header.
         */
        void createDrawerLayout(ArrayList<NavigateItem> mNavigateArray);

        void loadDefaultFragment();

        /**
         * position is the index in the item list with the header not counted, as
         * NavigateRecycleViewAdapter reports it.
         */
        void onSelectDrawerItem(int position);
    }

    interface ProvidedPresenterOps {
        void onDrawerListItemSelected(int position);
    }

    interface RequiredPresenterOps {
        Context getAppContext();

        Context getActivityContext();
    }

    interface ProvidedModelOps {
        ArrayList<NavigateItem> getDataForNavigateList();
    }
}
