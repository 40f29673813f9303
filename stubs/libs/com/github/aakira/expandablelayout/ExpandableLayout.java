// Stand-in for aakira ExpandableLayout (com.github.aakira.expandablelayout), which no registry
// here serves: only what this project calls, written from its callers. As in that library, an
// interface that the expandable layouts implement (here only ExpandableWeightLayout).
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {
    /** Collapses if expanded, else expands. */
    void toggle();

    void collapse();
}
