/*
 * Stand-in for the framework class ilog.views.graphlayout.labellayout.IlvLabelLayoutReport,
 * which can't be had here. Its callers in this project only pass it on: the report that a
 * label layout returns at the end of a run.
 */
package ilog.views.graphlayout.labellayout;

public class IlvLabelLayoutReport {
}
