/*
 * Returns a new list of five NavigateItems with fixed labels on each call; a tapped item's list
 * index is the position the drawer reports.
 */
package church.project.dailybible.app.main;

import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

/**
 * The drawer's items, in the order MainPresenter reads their positions.
 */
public class MainModel implements MVP_Main.ProvidedModelOps {

    private MVP_Main.RequiredPresenterOps mPresenter;

    public MainModel(MVP_Main.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public ArrayList<NavigateItem> getDataForNavigateList() {
        // A new list is built on every call, so a caller may change it without affecting later
        // calls.
        ArrayList<NavigateItem> items = new ArrayList<>();
        // Index 0 here appears at adapter position 1, below the drawer header.
        items.add(new NavigateItem("B\u00e0i h\u1ecdc h\u1eb1ng ng\u00e0y"));
        items.add(new NavigateItem("T\u00ednh n\u0103ng m\u1edbi"));
        items.add(new NavigateItem("G\u00f3p \u00fd v\u00e0 b\u00e1o l\u1ed7i"));
        items.add(new NavigateItem("Chia s\u1ebb \u1ee9ng d\u1ee5ng"));
        items.add(new NavigateItem("Gi\u1edbi thi\u1ec7u"));
        return items;
    }
}
