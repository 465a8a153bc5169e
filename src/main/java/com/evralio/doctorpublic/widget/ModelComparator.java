/*
 * Orders ExampleModel items by their sortLetters text, with every "#" item placed after all
 * lettered ones. Items with the same letters compare equal.
 */
package com.evralio.doctorpublic.widget;

import com.evralio.doctorpublic.bean.ExampleModel;

import java.util.Comparator;

/**
 * 按拼音首字母（sortLetters）排序，"#" 排在最后
 */
public class ModelComparator implements Comparator<ExampleModel> {

    @Override
    public int compare(ExampleModel o1, ExampleModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // Two "#" items are equal, so a stable sort keeps their original order.
        if (other1 && other2) {
            return 0;
        } else if (other1) {
            return 1;
        } else if (other2) {
            return -1;
        }
        // String.compareTo orders by UTF-16 code units, and a null sortLetters here throws
        // NullPointerException.
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
