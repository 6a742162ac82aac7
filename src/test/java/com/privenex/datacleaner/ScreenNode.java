/*
 * Builds small node trees and searches them the way a window's root node is searched. window makes
 * a root holding the given nodes, button makes a clickable node with an id and text, and both find
 * methods walk the tree depth first, below the node they are called on.
 */
package com.privenex.datacleaner;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an imitated Settings window that can be searched by view id and text as a device's
 * window can.
 */
public class ScreenNode extends AccessibilityNodeInfo {
    /**
     * Filled only by window; a node made by button has no children.
     */
    private final List<ScreenNode> mChildren = new ArrayList<>();

    public static ScreenNode window(ScreenNode... children) {
        ScreenNode root = new ScreenNode();
        for (ScreenNode child : children) {
            root.mChildren.add(child);
        }
        return root;
    }

    public static ScreenNode button(String viewId, String text, boolean enabled) {
        ScreenNode node = new ScreenNode();
        node.setViewIdResourceName(viewId);
        node.setText(text);
        node.setClickable(true);
        node.setEnabled(enabled);
        return node;
    }

    @Override
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(found, viewId, null);
        return found;
    }

    @Override
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        // Text search ignores case and matches substrings; the node searched from is never tested
        // itself, only its descendants.
        collect(found, null, text.toLowerCase());
        return found;
    }

    private void collect(List<AccessibilityNodeInfo> found, String viewId, String text) {
        for (ScreenNode child : mChildren) {
            // A non-null viewId selects exact id matching; otherwise the text is matched, skipping
            // nodes that have no text.
            if (viewId != null ? viewId.equals(child.getViewIdResourceName())
                    : child.getText() != null && child.getText().toString().toLowerCase().contains(text)) {
                found.add(child);
            }
            child.collect(found, viewId, text);
        }
    }
}
