package com.obbebex.ite.model.common.api;

import java.util.List;

/**
 * The super interface for an tree item.
 *
 *
 */
public interface IteTreeItem {

    /**
     * @return the visible name
     */
    String getName();

    /**
     * @return a list with all child elements
     */
    List<? extends IteTreeItem> getChilds();

    /**
     * @return the parent element
     */
    IteTreeItem getParent();

    /**
     * Answers if the AbstractTreeItem has any children.
     *
     * @return <code>true</code> if the AbstractTreeItem has childrens; <code>false</code> otherwise.
     */
    boolean hasChilds();

    /**
     * @return <code>true</code> if the AbstractTreeItem is 'leaf' of the tree; <code>false</code> otherwise.
     *         <p>
     *         Note: <code>hasChilds()=false</code> <=> <code>isLeaf()=true</code>
     */
    boolean isLeaf();

}
