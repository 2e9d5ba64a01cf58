/*
 * A callback through which a view re-reads and re-applies its current colors.
 */
package com.fennenor.app.ui.view;

public interface ContainerAwareView {

    void onContainerUpdated();

}
