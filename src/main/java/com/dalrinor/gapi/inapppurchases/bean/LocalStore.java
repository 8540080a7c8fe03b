/*
 * Picks VirtualItem entries out of a nested tree: a list of VirtualItems groups, each with
 * categories, each holding items. The two random pickers read the first category of group 0 or
 * group 1. getRandomAviary follows a slash-separated path string, or uses the first item of group
 * 2's first category when given null.
 */
package com.dalrinor.gapi.inapppurchases.bean;

import java.util.ArrayList;
import java.util.Random;

public class LocalStore
{
    ArrayList<VirtualItems> virtualItems = new ArrayList<VirtualItems>(1);

    public ArrayList<VirtualItems> getVirtualItems()
    {
        return virtualItems;
    }

    public void setVirtualItems(ArrayList<VirtualItems> virtualItems)
    {
        this.virtualItems = virtualItems;
    }

    public VirtualItem getRandomBird()
    {
        int choice = 0;
        int size = getVirtualItems().get(0).getCategories().get(0).getVirtualItems().size();
        Random random = new Random();
        // Math.abs keeps the index non-negative before the modulo, so nextInt() = -7 and size 3
        // give 7 % 3 = 1; an empty category makes size 0 and the modulo throws
        // ArithmeticException.
        choice = Math.abs(random.nextInt()) % size;
        return getVirtualItems().get(0).getCategories().get(0).getVirtualItems().get(choice);
    }

    public VirtualItem getRandomDecoration()
    {
        int choice = 0;
        int size = getVirtualItems().get(1).getCategories().get(0).getVirtualItems().size();
        Random random = new Random();
        choice = Math.abs(random.nextInt()) % size;
        return getVirtualItems().get(1).getCategories().get(0).getVirtualItems().get(choice);
    }

    public VirtualItem getRandomAviary(String aviaryBackgroundId)
    {
        VirtualItem localVI = null;
        if (aviaryBackgroundId != null)
        {            
            // The split yields at most three parts; the group index is used as given while
            // category and item are one-based, so "2/1/3" selects group 2, category 0, item 2.
            String[] parts = aviaryBackgroundId.split("/", 3);
            int cOne = Integer.parseInt(parts[0]);
            int cTwo = Integer.parseInt(parts[1]);
            int cThree = Integer.parseInt(parts[2]);
            localVI = getVirtualItems().get(cOne).getCategories().get(cTwo-1).getVirtualItems().get(cThree-1);
        }
        else
        {
            localVI = getVirtualItems().get(2).getCategories().get(0).getVirtualItems().get(0);
        }
        return localVI;
    }
}
