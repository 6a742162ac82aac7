package com.privenex.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.Iterator;
import java.util.List;

public class UiTaskUtil {

    public static String PACKAGE_SETTINGS = "com.android.settings";
    public static String PACKAGE_SYSTEM = "com.android";




    /**
     * buttonId must be a full "package:id/name". Returns the first clickable match, or null when
     * there is none. Every other node, including later clickable ones, is recycled. The caller
     * owns the result.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo root, String buttonId)
    {

        AccessibilityNodeInfo matchedButton = null ;
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(buttonId);
        Iterator<AccessibilityNodeInfo> iterator = nodes.iterator();
        while(iterator.hasNext())
        {
            AccessibilityNodeInfo node = iterator.next();

            if(matchedButton==null && node.isClickable())
            {
                matchedButton = node;
            }
            else {
                node.recycle();
            }

        }


        return matchedButton;
    }

    /**
     * Text matching is by containment and ignores case, so several nodes can match. Only the first
     * clickable one is kept and the rest are recycled.
     */
    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo root, String buttonText)
    {

        AccessibilityNodeInfo matchedButton = null ;
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(buttonText);
        Iterator<AccessibilityNodeInfo> iterator = nodes.iterator();

        while(iterator.hasNext())
        {
            AccessibilityNodeInfo node = iterator.next();

            if(matchedButton==null && node.isClickable())
            {
                matchedButton = node;
            }
            else {
                node.recycle();
            }

        }
        return matchedButton;
    }


    /**
     * Only the first text match counts, and only its direct parent is tested for clickability. The
     * matched child itself is not recycled here.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo root, String childText)
    {

        AccessibilityNodeInfo matchedPanel = null ;
        AccessibilityNodeInfo clickedChild = null;

        List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByText(childText);
        Iterator<AccessibilityNodeInfo> iterator = list.iterator();
        while(iterator.hasNext())
        {
           AccessibilityNodeInfo node = iterator.next();

            if(clickedChild==null)
            {
                clickedChild = node;
            }
            else {
                node.recycle();
            }

        }

        if (clickedChild!=null)
        {
            AccessibilityNodeInfo parent = clickedChild.getParent();

            if(parent != null && parent.isClickable())
            {
                matchedPanel = parent;
            }
            else if(parent != null)
            {
                parent.recycle();
            }
        }


        return matchedPanel;

    }

    /**
     * key is a resource entry name inside packageName. The method returns null only when the
     * package is not installed. A key absent from the package leaves resource id 0, and getString
     * then throws Resources.NotFoundException to the caller.
     */
    public static String getString(String key, String packageName)
    {
        String string = null;
        Context context = UiTaskLib.getContext();
        try
        {
            Resources appRes = context.getPackageManager().getResourcesForApplication(packageName);
            int resId = appRes.getIdentifier(key, "string", packageName);
            string = appRes.getString(resId);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogHelper.logx(e);
        }

        return string;
    }



    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo node)
    {
        return traverseNode(0, node);
    }

    /**
     * Depth-first log dump with the root at level 0 and each child one level deeper. describeNode
     * never returns a node, so the result is always null and the whole tree gets visited.
     */
    public static AccessibilityNodeInfo traverseNode(int level, AccessibilityNodeInfo node)
    {
        if (node == null) {
            return null;
        }

        describeNode(level, node);

        if (node.getChildCount() > 0)
        {
            level++;
            for(int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo result = traverseNode(level, node.getChild(i));
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }


    public static void describeNode(int level, AccessibilityNodeInfo node) {

        LogHelper.log("describeNode level  "+level);


        LogHelper.log("child getClassName "+node.getClassName());

        LogHelper.log("child getViewIdResourceName "+node.getViewIdResourceName());


        LogHelper.log("child getText " + node.getText());

        LogHelper.log("isClickable " + node.isClickable());
        LogHelper.log("isEnabled " + node.isEnabled());
        LogHelper.log("isCheckable " + node.isCheckable());
        LogHelper.log("isChecked " + node.isChecked());

    }






}
