package net.galdaza.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a tree holding a value and an ordered list of children with distinct values; used
 * for lists of servers, networks, stations, locations and channels.
 */
public class AJLTreeNode<T> {

    protected T data;
    protected AJLTreeNode<T> parent = null;
    protected List<AJLTreeNode<T>> children = new ArrayList<AJLTreeNode<T>>();

    public AJLTreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public AJLTreeNode<T> getParent() {
        return parent;
    }

    /** The children in the order they were added (unmodifiable). */
    public List<AJLTreeNode<T>> getChildren() {
        // The view cannot be changed, so children can only be added through addChild.
        return Collections.unmodifiableList(children);
    }

    /** The child holding the value, or null. */
    public AJLTreeNode<T> getChild(T value) {
        for (AJLTreeNode<T> child : children) {
            // A null value matches a child holding null; any other value is compared with equals.
            if (value == null ? child.data == null : value.equals(child.data)) {
                return child;
            }
        }
        return null;
    }

    /** Adds a child holding the value unless one exists; returns that child. */
    public AJLTreeNode<T> addChild(T value) {
        // Reusing an existing child keeps sibling values distinct, so a path of values leads to at
        // most one node.
        AJLTreeNode<T> child = getChild(value);
        if (child == null) {
            child = new AJLTreeNode<T>(value);
            // The parent is set only here, so nodes built through addChild always point back to
            // their parent.
            child.parent = this;
            children.add(child);
        }
        return child;
    }

    /**
     * The node reached from this one by following the values of the path, child by child (an
     * empty path gives this node); null when a value of the path is not found.
     */
    public AJLTreeNode<T> findChildNode(List<T> path) {
        AJLTreeNode<T> node = this;
        for (T value : path) {
            node = node.getChild(value);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public String toString() {
        return String.valueOf(data);
    }

}
