// Stand-in for neokree MaterialTabs (it.neokree.materialtabs), which no registry here serves:
// only what this project uses.
package it.neokree.materialtabs;

/** Told when a tab is selected, selected again, or left. */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
