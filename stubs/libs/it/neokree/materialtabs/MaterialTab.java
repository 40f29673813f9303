// Stand-in for neokree MaterialTabs (it.neokree.materialtabs), which no registry here serves:
// only what this project uses. The project names this type only as the parameter of its
// MaterialTabListener methods and never makes a tab, so it holds nothing.
package it.neokree.materialtabs;

public class MaterialTab {
}
