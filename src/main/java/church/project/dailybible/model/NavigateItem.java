package church.project.dailybible.model;

/**
 * One entry of the navigation drawer.
 */
public class NavigateItem {
    private String name;

    public NavigateItem(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
