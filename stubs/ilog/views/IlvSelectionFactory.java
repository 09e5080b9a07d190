/*
 * Stand-in for the framework interface ilog.views.IlvSelectionFactory, which can't be had here.
 * Written from its callers in this project: makes the selection object of a selected graphic.
 */
package ilog.views;

public interface IlvSelectionFactory {
    /** The selection object drawn over <code>graphic</code> while it is selected. */
    IlvSelection makeSelection(IlvGraphic graphic);
}
